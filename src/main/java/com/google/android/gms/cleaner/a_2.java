package com.google.android.gms.cleaner;

import com.google.android.gms.cleaner.prefs.CleanerPrefs;

/** The auto-clean switch (GuideActivity's cleaner box). */
public class a_2 {
    public static void a(boolean enabled) {
        CleanerPrefs.setEnabled(CleanerManager.getContext(), enabled);
    }
}
