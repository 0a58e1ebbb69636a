package mobi.lorbevik.battery.manager.notification;

import android.support.v4.app.NotificationManagerCompat;

import com.stat.analytics.StatAnalytics;

import mobi.lorbevik.battery.MyApp;

/** Notification bookkeeping. */
public class NotiUtil {
    private static final NotiUtil sInstance = new NotiUtil();

    public static NotiUtil getInstance() {
        return sInstance;
    }

    /** Reports whether the user lets this app post notifications. */
    public void sendSystemStatusEvent() {
        boolean enabled = NotificationManagerCompat.from(MyApp.getAppContext()).areNotificationsEnabled();
        StatAnalytics.getInstance(MyApp.getAppContext())
                .sendEvent(null, "SystemNotificationStatus", enabled ? "on" : "off", null, "", null);
    }
}
