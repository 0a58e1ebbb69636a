package com.elneren.maxlibrary.util;

import android.util.Log;

/** The SDK's log. */
public class SdkLogger {
    private static final String TAG = "maxsdk";

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
