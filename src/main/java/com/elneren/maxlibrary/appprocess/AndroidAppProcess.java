package com.elneren.maxlibrary.appprocess;

import android.os.Process;

import java.io.IOException;

/**
 * A running process of an installed app: its uid is an application uid and its command line is
 * the package name, with a ":suffix" for the app's extra processes.
 */
public class AndroidAppProcess extends AndroidProcess {

    public AndroidAppProcess(int pid) throws IOException, NotAppProcessException {
        super(pid);
        if (getStatus().getUid() < Process.FIRST_APPLICATION_UID || cmdline.startsWith("/")
                || !cmdline.contains(".")) {
            throw new NotAppProcessException(pid);
        }
    }

    /**
     * The command line up to its first ":", e.g. "com.example.app:push" gives "com.example.app".
     */
    public String getPackageName() {
        return cmdline.split(":")[0];
    }

    public static final class NotAppProcessException extends Exception {
        public NotAppProcessException(int pid) {
            super("not an app process: " + pid);
        }
    }
}
