/*
 * Turns each battery update into at most one push, chosen by a fixed priority chain, and also
 * reacts to plugging and unplugging. The fast-drain check keeps a baseline level and time in the
 * single instance between updates, so updates must arrive through this instance in order. Every
 * push passes through show, which applies the normal-notification switch and a one-day gap per id
 * kept in preferences before handing it to the show manager. The resident notification follows its
 * own switch and is refreshed on every update, plugged in or not.
 */
package mobi.lorbevik.battery.manager.notification;

import android.content.Context;

import dotc.phoneboost.PhoneBoostLauncher;
import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.config.ConfigPrefs;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.manager.notification.notificationbean.FindPowerIssuesNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.LowPower20Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.LowPower35Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.NotificationParent;
import mobi.lorbevik.battery.manager.notification.notificationbean.PowerDrainedTooFastNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push10Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push11Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push12Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push13Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push7Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push8Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push9Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.SuggestCleanNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.SuggestStopNotification;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.util.SystemGuardUtil;

/**
 * Decides from the battery state which notifications to post, and holds the two notification
 * switches of the settings. Owns the NotificationShowManager, whose handler needs the main thread:
 * MyApp creates this on start.
 * <p>
 * Pushes while on battery: 4 at 20% or less (once until the next charge), 3 at 35% or less, 6 when
 * the level fell 5 points within 30 minutes, 2 at 50% or less, 5 when the last check found
 * problems, 1 / 7 when the app was not opened for a day / three days, 10 while notification
 * cleaning is off, 11 / 12 when junk clean / CPU cool was not used for a day, 13 at 80% memory
 * use. Plugging in clears 3 and 4 and posts 9; unplugging posts 8. Each type at most once a day,
 * within the show manager's caps.
 */
public class NotificationCreateManager {
    private static final long HOUR = 3600 * 1000L;
    private static final long DAY = 24 * HOUR;

    private static NotificationCreateManager sInstance;

    private final NotificationShowManager showManager;
    private final NotiUtil notiUtil = NotiUtil.getInstance();
    /**
     * -1 means no baseline; any level is above it, so the next unplugged update starts a fresh
     * one.
     */
    private int drainStartPercent = -1;
    /**
     * When the baseline was taken, in wall-clock milliseconds.
     */
    private long drainStartTime;

    private NotificationCreateManager() {
        showManager = new NotificationShowManager();
    }

    /**
     * synchronized so two first callers cannot create two show managers.
     */
    public static synchronized NotificationCreateManager getInstance() {
        if (sInstance == null) {
            sInstance = new NotificationCreateManager();
        }
        return sInstance;
    }

    public NotificationShowManager getNotificationShowManager() {
        return showManager;
    }

    public void handleBatteryInfoChange(BatteryInfo info) {
        Context context = MyApp.getAppContext();
        if (isAllowPopResidentNotification()) {
            // Runs before the plugged check so the resident notification also updates while
            // charging.
            showManager.showResidentNotification(info);
        }
        if (info.getPlugged() != 0) {
            // Charging clears the baseline, and no push of the chain is posted while plugged in.
            drainStartPercent = -1;
            return;
        }
        int percent = info.getPercent();
        long now = System.currentTimeMillis();
        boolean drainedFast = false;
        // No last-use time yet (the first start) is not idleness.
        boolean used = PrefsUtil.getLong(context, "notification_last_use_time", 0L) != 0;
        // A rise above the baseline, or a baseline older than 30 minutes, starts over at the
        // current level, so only drops within one window count.
        if (drainStartPercent < percent || now - drainStartTime > 30 * 60 * 1000L) {
            drainStartPercent = percent;
            drainStartTime = now;
        } else if (drainStartPercent - percent >= 5) {
            drainedFast = true;
            drainStartPercent = percent;
            drainStartTime = now;
        }
        // Only the first matching branch posts, in this order. With the 20% flag off, a level of
        // 15 skips both low-power branches, then falls to the fast-drain check and then to
        // SuggestStop, since 15 is at most 50.
        if (percent <= 20 && PrefsUtil.getBoolean(context, "notification_low_power_20_can_show", true)) {
            show(new LowPower20Notification());
        } else if (percent <= 35 && percent > 20) {
            show(new LowPower35Notification());
        } else if (drainedFast) {
            show(new PowerDrainedTooFastNotification());
        } else if (percent <= 50) {
            show(new SuggestStopNotification());
        } else if (MyApp.getState() == 1) {
            show(new FindPowerIssuesNotification());
        } else if (used && idleFor("notification_last_use_time", 3 * DAY)) {
            show(new Push7Notification());
        } else if (used && idleFor("notification_last_use_time", DAY)) {
            show(new SuggestCleanNotification());
        } else if (SystemGuardUtil.shouldOpenNotiAggregate()) {
            show(new Push10Notification());
        } else if (idleFor("notification_last_use_junk_clean_time", DAY)) {
            show(new Push11Notification());
        } else if (idleFor("LAST_TIME_CPU_COOL_FUNCTION", DAY)) {
            show(new Push12Notification());
        } else if (PhoneBoostLauncher.getMemoryUsage() >= 80) {
            show(new Push13Notification());
        }
    }

    public void handlePowerConnect() {
        // Re-arms the 20% push for the next discharge.
        PrefsUtil.putBoolean(MyApp.getAppContext(), "notification_low_power_20_can_show", true);
        for (NotificationParent lowPower : new NotificationParent[]{new LowPower35Notification(), new LowPower20Notification()}) {
            // The shown duration is reported before cancel removes each low-power push.
            showManager.analysisDuration(lowPower.getId());
            showManager.cancelNotification(lowPower, true);
        }
        show(new Push9Notification());
    }

    public void handlePowerDisconnect() {
        show(new Push8Notification());
    }

    /** Posts the push unless switched off, already shown, or shown within the last day. */
    private void show(NotificationParent notification) {
        // One already in the show manager's list is dropped there (same id, same priority).
        if (!isAllowPopNormalNotification()
                || !idleFor("notification_push_lately_time_show" + notification.getId(), DAY)) {
            // Leaves when notifications are switched off or this id's last-shown time is under a
            // day old.
            return;
        }
        // Passes today's date and today's show count for the id along with the push.
        showManager.showNormalNotification(notification,
                new Object[]{notiUtil.getNowDate(), notiUtil.showTimesNowDate(notification.getId())});
    }

    private boolean idleFor(String lastTimeKey, long period) {
        // A missing key reads as 0, so any period counts as passed.
        return System.currentTimeMillis() - PrefsUtil.getLong(MyApp.getAppContext(), lastTimeKey, 0L) >= period;
    }

    public boolean isAllowPopNormalNotification() {
        return ConfigPrefs.isNormalNotificationAllowed(MyApp.getAppContext());
    }

    public void setAllowPopNormalNotification(Context context, boolean allow) {
        ConfigPrefs.setNormalNotificationAllowed(context, allow);
    }

    public boolean isAllowPopResidentNotification() {
        return ConfigPrefs.isResidentNotificationAllowed(MyApp.getAppContext());
    }

    /** Shows the resident notification at once when switched on, and takes it away when off. */
    public void setAllowPopResidentNotification(Context context, boolean allow) {
        ConfigPrefs.setResidentNotificationAllowed(context, allow);
        if (allow) {
            showManager.showResidentNotification(MyApp.getBatteryInfo());
        } else {
            // Cancelled by id directly on the show manager's system notification manager.
            showManager.notificationManager.cancel(100);
        }
    }
}
