/*
 * Publishes itself in a static field while the system keeps it connected, so NotiAggregate can
 * reach it. On disconnect it clears the field only if the field still holds this instance. On
 * connection it asks NotiAggregate.markOpened whether this is the first connection since the last
 * permission request, and broadcasts only then. clearOtherApps cancels each clearable active
 * notification not posted by this package and logs the app label from AppManager.
 */
package org.norralor.notiaggregatelib.service;

import android.content.Intent;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import org.norralor.notiaggregatelib.NotiAggregate;
import org.norralor.notiaggregatelib.mgr.AppManager;
import org.norralor.notiaggregatelib.util.LogUtil;

/**
 * The module's notification listener. The system binds it once the user grants notification
 * access; the first connection after a grant broadcasts "Notification_Aggregate_open".
 */
public class NotiListenerService extends NotificationListenerService {
    private static final String TAG = "NotiListenerService";
    /**
     * Null before the first connection and after this instance disconnects; NotiAggregate reads it
     * from its TaskDispatcher task.
     */
    private static NotiListenerService connected;

    public static NotiListenerService getConnected() {
        return connected;
    }

    @Override
    public void onListenerConnected() {
        super.onListenerConnected();
        connected = this;
        LogUtil.d(TAG, "connected");
        if (NotiAggregate.markOpened(this)) {
            // setPackage keeps the broadcast inside this app.
            sendBroadcast(new Intent("Notification_Aggregate_open").setPackage(getPackageName()));
        }
    }

    @Override
    public void onListenerDisconnected() {
        super.onListenerDisconnected();
        if (connected == this) connected = null;
    }

    /** Cancels the clearable notifications of other apps and returns how many there were. */
    public int clearOtherApps() {
        StatusBarNotification[] active = getActiveNotifications();
        int count = 0;
        // A null array, which the framework can return when the listener is not connected, yields
        // a count of 0.
        if (active == null) return count;
        for (StatusBarNotification sbn : active) {
            // Ongoing notifications fail isClearable, and this app's own are skipped. Cancelling
            // by key needs API 21, which canUseSDK requires.
            if (sbn.isClearable() && !getPackageName().equals(sbn.getPackageName())) {
                cancelNotification(sbn.getKey());
                LogUtil.d(TAG, "cleared: " + AppManager.getInstance().getAppName(this, sbn.getPackageName()));
                count++;
            }
        }
        return count;
    }
}
