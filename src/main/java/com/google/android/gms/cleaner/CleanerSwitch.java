package com.google.android.gms.cleaner;

import com.google.android.gms.cleaner.prefs.CleanerPrefs;

/** The auto-clean switch (GuideActivity's cleaner box). */
public class CleanerSwitch {
    public static void setEnabled(boolean enabled) {
        CleanerPrefs.setEnabled(CleanerManager.getContext(), enabled);
    }
}
