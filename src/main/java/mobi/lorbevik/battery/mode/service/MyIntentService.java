/*
 * Runs on the IntentService's worker thread when the clean alarm fires and ends the background
 * processes of installed non-system apps except this one; every other intent is ignored.
 */
package mobi.lorbevik.battery.mode.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

/**
 * Target of the power-save mode's repeating clean alarm (DeviceSettingsHelper.scheduleCleanAlarm):
 * each clean ends the background processes of the installed non-system apps other than this one.
 */
public class MyIntentService extends IntentService {
    public static final String ACTION_CLEAN = "mobi.lorbevik.battery.mode.action.clean";

    public MyIntentService() {
        super("MyIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A redelivered null intent or any other action does nothing.
        if (intent == null || !ACTION_CLEAN.equals(intent.getAction())) {
            return;
        }
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ApplicationInfo app : getPackageManager().getInstalledApplications(0)) {
            // Checks FLAG_SYSTEM only; this app is skipped so the clean does not end its own
            // process.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) == 0 && !app.packageName.equals(getPackageName())) {
                // killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and does
                // not stop apps in the foreground.
                am.killBackgroundProcesses(app.packageName);
            }
        }
    }
}
