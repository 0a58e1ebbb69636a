/*
 * Static calls that write to logcat under the tag DefenderSDK at debug, info or error level. The
 * DEBUG flag is not read here, so every message is logged.
 */
package mobi.rendalia.defender.lib.utils;

import android.util.Log;

/**
 * The module's logcat wrapper.
 */
public class DefenderLog {
    public static final String TAG = "DefenderSDK";
    public static boolean DEBUG = false;

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void i(String format, Object... args) {
        // Formats with String.format in the default locale before logging; a format with more
        // specifiers than arguments throws.
        Log.i(TAG, String.format(format, args));
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
