package com.google.android.gms.cleaner.config;

/** Bit flags telling when the close button shows. */
public class VisibilityFlags {
    public static final int SHOW_DURING_ENTER = 1;
    public static final int HIDE_AFTER_ENTER = 2;
}
