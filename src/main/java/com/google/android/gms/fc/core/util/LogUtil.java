/*
 * Forwards each message unchanged to FcLog, at debug or error level.
 */
package com.google.android.gms.fc.core.util;

import com.google.android.gms.fc.core.common.FcLog;

/** Short log calls, through the SDK's switchable log. */
public class LogUtil {
    public static void d(String msg) {
        FcLog.debug(msg);
    }

    public static void e(String msg) {
        FcLog.error(msg);
    }
}
