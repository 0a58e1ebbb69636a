package com.google.android.gms.cleaner.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The cleaner's own prefs: the user's auto-clean switch and the last clean time. */
public class CleanerPrefs {
    private static final String FILE = "cleaner_prefs";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_LAST_CLEAN_TIME = "last_clean_time";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static boolean isEnabled(Context context) {
        return prefs(context).getBoolean(KEY_ENABLED, false);
    }

    public static void setEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_ENABLED, enabled).apply();
    }

    public static long getLastCleanTime(Context context) {
        return prefs(context).getLong(KEY_LAST_CLEAN_TIME, 0L);
    }

    public static void setLastCleanTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_CLEAN_TIME, time).apply();
    }
}
