package com.google.android.gms.fc.core.common;

import android.util.Log;

/**
 * The SDK's logcat output, written only while logging is switched on (ChargePrefs.setLoggable).
 */
public class FcLog {
    private static final String TAG = "FastCharge";
    public static boolean loggable = false;

    public static void debug(String msg) {
        if (loggable) Log.d(TAG, msg);
    }

    public static void debug(String format, Object... args) {
        if (loggable) Log.d(TAG, String.format(format, args));
    }

    public static void error(String msg) {
        if (loggable) Log.e(TAG, String.valueOf(msg));
    }

    public static void error(String format, Object... args) {
        if (loggable) Log.e(TAG, String.format(format, args));
    }

    public static void verbose(String msg) {
        if (loggable) Log.v(TAG, msg);
    }

    public static void verbose(String format, Object... args) {
        if (loggable) Log.v(TAG, String.format(format, args));
    }

    public static void info(String msg) {
        if (loggable) Log.i(TAG, msg);
    }
}
