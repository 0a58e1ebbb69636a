/*
 * Handles the delete and tap broadcasts of pushed notifications through the shared show manager. A
 * dismissal reports the time shown since the start time carried in the intent and drops the id
 * from the show list. A tap reports the time shown; for ids 11 to 13 only, it also cancels the
 * push, opens the matching feature and logs a click event.
 */
package mobi.lorbevik.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.manager.notification.NotificationCreateManager;
import mobi.lorbevik.battery.manager.notification.NotificationRender;
import mobi.lorbevik.battery.manager.notification.NotificationShowManager;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push11Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push12Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push13Notification;
import mobi.lorbevik.battery.util.ActivityLauncher;

/**
 * The broadcasts of the pushed notifications: a dismissed one reports how long it was shown and
 * leaves the list; a tap on 11, 12 or 13 opens junk clean, CPU cool or phone boost.
 */
public class NotificationActionReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 when the extra is missing, which matches no handled tap.
        int id = intent.getIntExtra("id", 0);
        NotificationShowManager showManager = NotificationCreateManager.getInstance().getNotificationShowManager();
        if (NotificationRender.DELETE_INTENT_ACTION.equals(intent.getAction())) {
            // A missing start time is passed as 0.
            showManager.analysisDuration(id, intent.getLongExtra("start_time", 0L));
            showManager.deleteNotificationIfExist(id);
        } else if (NotificationRender.GOTO_INTENT_ACTION.equals(intent.getAction())) {
            showManager.analysisDuration(id);
            switch (id) {
                case 11:
                    // Cancelled before the feature opens.
                    showManager.cancelNotification(new Push11Notification(), true);
                    ActivityLauncher.startJunkCleanSilently(5);
                    break;
                case 12:
                    showManager.cancelNotification(new Push12Notification(), true);
                    ActivityLauncher.startCpuCoolFunctionSilently(5);
                    break;
                case 13:
                    showManager.cancelNotification(new Push13Notification(), true);
                    ActivityLauncher.showPhoneBoostLoading(5);
                    break;
                default:
                    // Other ids still have their duration reported above, but open no feature and
                    // log no click event.
                    return;
            }
            EventReporter.logEvent("NotiPush" + id + "Click", null, null);
        }
    }
}
