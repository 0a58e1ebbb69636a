package com.google.android.gms.cleaner.util;

import android.graphics.Typeface;

/** The faces of the view's numbers and labels: the system's light and regular sans-serif. */
public class FontUtils {
    public static Typeface getNumberTypeface() {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getTextTypeface() {
        return Typeface.create("sans-serif", Typeface.NORMAL);
    }
}
