package com.google.android.gms.cleaner;

import com.google.android.gms.cleaner.config.CleanConfigInfo;

/** Reads the view's settings from its config, or the defaults when there is none. */
public class CleanerSettings {
    private static final CleanConfigInfo DEFAULTS = new CleanConfigInfo();

    private static CleanConfigInfo orDefaults(CleanConfigInfo config) {
        return config != null ? config : DEFAULTS;
    }

    public static long getAutoCloseDelay(CleanConfigInfo config) {
        return orDefaults(config).autoCloseDelay;
    }

    public static boolean isIconVisible(CleanConfigInfo config) {
        return orDefaults(config).iconVisible;
    }

    public static boolean isTitleVisible(CleanConfigInfo config) {
        return orDefaults(config).titleVisible;
    }

    public static int getAutoCloseFlags(CleanConfigInfo config) {
        return orDefaults(config).autoCloseFlags;
    }

    public static int getCloseButtonFlags(CleanConfigInfo config) {
        return orDefaults(config).closeButtonFlags;
    }

    public static int getClickAreaFlags(CleanConfigInfo config) {
        return orDefaults(config).clickAreaFlags;
    }
}
