/*
 * Lists running app processes by walking the numeric directories under /proc and building an
 * AndroidAppProcess for each. Entries that are not app processes or cannot be read are skipped, so
 * the returned list holds only successfully parsed apps. Its two logging helpers print only when
 * debugEnabled, which defaults to false, is set.
 */
package com.elneren.maxlibrary.appprocess;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AndroidProcessScanner {

    private static boolean debugEnabled;

    /**
     * String.format runs only when arguments are given, so a message containing "%" with no
     * arguments is logged unchanged.
     */
    public static void logDebug(String msg, Object ... args) {
        if (debugEnabled) {
            if (args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.d("AndroidProcesses", msg);
        }
    }

    public static void logDebugWithThrowable(Throwable t, String msg, Object ... args) {
        if (debugEnabled) {
            if (args.length != 0) {
                msg = String.format(msg, args);
            }
            Log.d("AndroidProcesses", msg, t);
        }
    }

    public static List<AndroidAppProcess> getRunningAppProcesses() {
        List<AndroidAppProcess> result = new ArrayList();
        // Directory names such as "self" fail parseInt and are skipped; only numeric names are
        // treated as pids.
        for (File f : new File("/proc").listFiles()) {
            if (f.isDirectory()) {
                int pid = -1;
                try {
                    pid = Integer.parseInt(f.getName());
                } catch (NumberFormatException e) {
                    continue;
                }

                try {
                    result.add(new AndroidAppProcess(pid));
                } catch (AndroidAppProcess.NotAppProcessException e) {
                    continue;
                } catch (IOException e) {
                    logDebugWithThrowable(e, "Error reading from /proc/%d.", pid);
                }
            }
        }

        return result;
    }

}
