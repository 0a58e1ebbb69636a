/*
 * Static helpers plus two process-wide flags shared with AppKillService. running gates whether the
 * service clicks anything, and pendingEnable tells it to reopen the asking screen once it
 * connects. The flags live only in memory, so they are false again whenever the process starts.
 */
package mobi.lorbevik.battery.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import mobi.lorbevik.battery.service.AppKillService;

/**
 * The accessibility side of the super power save: whether AppKillService is on, the screens it
 * works on, and the flags it reads (a run in progress, the user sent to turn it on).
 */
public class ForceStopHelper {
    private static boolean running;
    private static boolean pendingEnable;

    /** True when AppKillService is among the enabled accessibility services. */
    public static boolean isServiceEnabled(Context context) {
        // The setting holds flattened component names separated by colons.
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        ComponentName service = new ComponentName(context, AppKillService.class);
        for (String entry : enabled.split(":")) {
            // Each entry is parsed and compared as a component, so both the short and the full
            // flattened forms match. An entry that does not parse gives null and never matches.
            if (service.equals(ComponentName.unflattenFromString(entry))) {
                return true;
            }
        }
        return false;
    }

    public static void openServiceSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS), requestCode);
    }

    /** The app's details page, where AppKillService presses Force stop. */
    public static void openAppDetails(Activity activity, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        // The fixed request code 1024 reaches the calling activity's onActivityResult when the
        // details page returns.
        activity.startActivityForResult(intent, 1024);
    }

    public static void setPendingEnable(boolean pending) {
        pendingEnable = pending;
    }

    public static boolean isPendingEnable() {
        return pendingEnable;
    }

    public static void setRunning(boolean run) {
        running = run;
    }

    public static boolean isRunning() {
        return running;
    }
}
