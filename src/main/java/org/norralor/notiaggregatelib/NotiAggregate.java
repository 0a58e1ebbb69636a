/*
 * Static entry points around NotiListenerService. isOpen needs both API 21 and granted listener
 * access. requestPermission clears the opened flag in the private noti_aggregate preferences and
 * opens the access settings. markOpened then sets the flag once, so the service broadcasts only on
 * its first connection after each request. startAggregate and startAggregateAndExtra hand the
 * clearing to TaskDispatcher, then post back to the main thread to start the named activity with
 * the count.
 */
package org.norralor.notiaggregatelib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationManagerCompat;

import org.norralor.notiaggregatelib.mgr.TaskDispatcher;
import org.norralor.notiaggregatelib.service.NotiListenerService;
import org.norralor.notiaggregatelib.util.LogUtil;

/**
 * The notification cleaner: asks for notification access, clears other apps' notifications
 * through NotiListenerService and starts the caller's result screen with their count
 * ("listSize").
 */
public class NotiAggregate {
    private static final String TAG = "NotiAggregate";
    private static final String PREFS = "noti_aggregate";
    private static final String KEY_OPENED = "opened";

    /** The listener calls it needs (connection, cancel by key) came with API 21. */
    public static boolean canUseSDK(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /** Whether the user has granted this app notification access. */
    public static boolean checkPermission(Context context) {
        // Checks the system's list of packages with enabled notification listeners, so the result
        // turns false as soon as access is revoked.
        return NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
    }

    public static boolean isOpen(Context context) {
        return canUseSDK(context) && checkPermission(context);
    }

    /** Opens the system's notification-access settings; the next grant broadcasts again. */
    public static void requestPermission(Activity activity) {
        // Cleared before the settings screen opens, so the next listener connection counts as the
        // first.
        prefs(activity).edit().putBoolean(KEY_OPENED, false).apply();
        activity.startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
    }

    public static void startAggregate(Context context, String activityClassName) {
        aggregate(context, activityClassName, null);
    }

    public static void startAggregateAndExtra(Activity activity, String activityClassName, String label) {
        aggregate(activity, activityClassName, label);
    }

    /** Records the first connection after a grant; true when the open broadcast is due. */
    public static boolean markOpened(Context context) {
        SharedPreferences prefs = prefs(context);
        // Check-then-set: once the flag is true, every call returns false until requestPermission
        // clears it, so repeated connections broadcast only once.
        if (prefs.getBoolean(KEY_OPENED, false)) return false;
        prefs.edit().putBoolean(KEY_OPENED, true).apply();
        return true;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void aggregate(Context context, final String activityClassName, final String label) {
        // The application context is kept because the caller may be gone when the posted task
        // runs. Starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
        final Context app = context.getApplicationContext();
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                NotiListenerService service = NotiListenerService.getConnected();
                // With no connected service, for example when access was never granted, nothing is
                // cleared and the screen still opens with a count of 0.
                final int count = service == null ? 0 : service.clearOtherApps();
                LogUtil.d(TAG, "cleared " + count);
                // The activity starts on the main thread only after clearing has finished, so the
                // count it gets is final.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // setClassName uses this app's own package, so activityClassName must name
                        // one of its activities; an unknown name makes startActivity throw
                        // ActivityNotFoundException.
                        Intent intent = new Intent().setClassName(app, activityClassName)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtra("listSize", count);
                        // Only startAggregateAndExtra supplies a label; startAggregate passes
                        // null, and the extra is left out.
                        if (label != null) intent.putExtra("label", label);
                        app.startActivity(intent);
                    }
                });
            }
        });
    }
}
