package com.google.android.gms.fc.core.log;

import android.content.Context;

import com.stat.analytics.StatAnalytics;

/**
 * Sends the SDK's events to the analytics service under the category "fastcharge": UI events
 * always, logic events only at LogLevel.ALL. The config's eid goes with each event.
 */
public class Logger {
    private static final String CATEGORY = "fastcharge";
    public static String extraInfo;
    public static LogLevel logLevel = LogLevel.ALL;
    /** Set by FastChargeManager.init; nothing is sent before. */
    public static Context context;

    public static void logUi(String key, String value) {
        send(key, value);
    }

    public static void logLogicIfVerbose(String key, String value) {
        if (logLevel == LogLevel.ALL) {
            send(key, value);
        }
    }

    private static void send(String key, String value) {
        if (context != null) {
            StatAnalytics.getInstance(context).sendEvent(CATEGORY, key, value, null, extraInfo, null);
        }
    }
}
