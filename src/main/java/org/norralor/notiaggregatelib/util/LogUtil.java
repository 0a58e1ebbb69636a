/*
 * Writes one debug line under the caller's tag; String.valueOf turns a null message into "null".
 */
package org.norralor.notiaggregatelib.util;

import android.util.Log;

/**
 * The notification module's log.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
