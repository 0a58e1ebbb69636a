/*
 * A static wrapper over android.util.Log with one process-wide switch, set through enableDebug.
 * The switch starts off, so only errors are logged until it is turned on.
 */
package mobi.lorbevik.battery.util;

import android.text.TextUtils;
import android.util.Log;

/**
 * The app's log. Info and debug lines are written only while debugging is switched on (see
 * DoorReceiver); errors always are.
 */
public class DebugLog {
    private static boolean debug = false;

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public static void logInfo(String tag, String msg) {
        if (debug) {
            // String.valueOf turns a null message into "null" rather than passing null on.
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void logDebug(String tag, Object msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /** The first value is the tag, the rest are joined into the message. */
    public static void logValues(String... values) {
        if (debug && values.length > 0) {
            // Example: ("Tag", "a", "b") logs "a b" under "Tag". A lone tag logs an empty message,
            // and no values logs nothing.
            String msg = values.length > 1 ? TextUtils.join(" ", java.util.Arrays.copyOfRange(values, 1, values.length)) : "";
            Log.d(values[0], msg);
        }
    }
}
