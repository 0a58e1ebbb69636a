/*
 * Tracks how often each numbered push was shown today and how many days the app has been
 * installed, for the notification logic. Each counter lives in one preference string per push id,
 * joined from a date and a count. showTimesNowDate reads it back against today's date, so counts
 * reset on their own when the day changes, without anything clearing them. The numbered methods
 * only pass their id to the two shared helpers, and the single instance holds no state.
 */
package mobi.lorbevik.battery.manager.notification;

import android.content.Context;
import android.support.v4.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.util.PrefsUtil;

/**
 * Notification bookkeeping: per push, today's show count, kept in pref "notification_push&lt;N&gt;_times"
 * as "date_count" (a count saved on another date reads as 0), and the days since install.
 */
public class NotiUtil {
    private static final NotiUtil sInstance = new NotiUtil();

    public static NotiUtil getInstance() {
        return sInstance;
    }

    /** Reports whether the user lets this app post notifications. */
    public void sendSystemStatusEvent() {
        // Reads the current system setting on each call; nothing is cached.
        boolean enabled = NotificationManagerCompat.from(MyApp.getAppContext()).areNotificationsEnabled();
        EventReporter.logEvent("SystemNotificationStatus", enabled ? "on" : "off", null);
    }

    public int push1ShowTimesNowDate() {
        return showTimesNowDate(1);
    }

    /**
     * A date other than the one getNowDate returns makes this count read as 0 today.
     */
    public void putStringPush1(String date, int times) {
        putTimes(1, date, times);
    }

    public int push2ShowTimesNowDate() {
        return showTimesNowDate(2);
    }

    public void putStringPush2(String date, int times) {
        putTimes(2, date, times);
    }

    public int push3ShowTimesNowDate() {
        return showTimesNowDate(3);
    }

    public void putStringPush3(String date, int times) {
        putTimes(3, date, times);
    }

    public int push4ShowTimesNowDate() {
        return showTimesNowDate(4);
    }

    public void putStringPush4(String date, int times) {
        putTimes(4, date, times);
    }

    public int push5ShowTimesNowDate() {
        return showTimesNowDate(5);
    }

    public void putStringPush5(String date, int times) {
        putTimes(5, date, times);
    }

    public int push6ShowTimesNowDate() {
        return showTimesNowDate(6);
    }

    public void putStringPush6(String date, int times) {
        putTimes(6, date, times);
    }

    public int push7ShowTimesNowDate() {
        return showTimesNowDate(7);
    }

    public void putStringPush7(String date, int times) {
        putTimes(7, date, times);
    }

    public int push8ShowTimesNowDate() {
        return showTimesNowDate(8);
    }

    public void putStringPush8(String date, int times) {
        putTimes(8, date, times);
    }

    public int push9ShowTimesNowDate() {
        return showTimesNowDate(9);
    }

    public void putStringPush9(String date, int times) {
        putTimes(9, date, times);
    }

    public int push10ShowTimesNowDate() {
        return showTimesNowDate(10);
    }

    public void putStringPush10(String date, int times) {
        putTimes(10, date, times);
    }

    public int push11ShowTimesNowDate() {
        return showTimesNowDate(11);
    }

    public void putStringPush11(String date, int times) {
        putTimes(11, date, times);
    }

    public int push12ShowTimesNowDate() {
        return showTimesNowDate(12);
    }

    public void putStringPush12(String date, int times) {
        putTimes(12, date, times);
    }

    public int push13ShowTimesNowDate() {
        return showTimesNowDate(13);
    }

    public void putStringPush13(String date, int times) {
        putTimes(13, date, times);
    }

    int showTimesNowDate(int id) {
        // A missing value reads as empty, which never starts with the prefix, so it gives 0.
        String saved = PrefsUtil.getString(MyApp.getAppContext(), "notification_push" + id + "_times", "");
        // The underscore in the prefix limits the match to today's date followed by the count.
        String prefix = getNowDate() + "_";
        if (!saved.startsWith(prefix)) {
            return 0;
        }
        try {
            // A malformed count after the date also gives 0 instead of throwing.
            return Integer.parseInt(saved.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void putTimes(int id, String date, int times) {
        // Overwrites the whole value, so one string holds only the latest date's count.
        PrefsUtil.putString(MyApp.getAppContext(), "notification_push" + id + "_times", date + "_" + times);
    }

    /** Today as yyyy-MM-dd, the date the counters are kept under. */
    public String getNowDate() {
        // A new formatter on each call; Locale.US keeps the digits, and so the stored value, the
        // same whatever the device language.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The install day counts as day 1; 0 when the install time is unknown. */
    public int getInstallDate() {
        Context context = MyApp.getAppContext();
        try {
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
            if (installed <= 0) {
                return 0;
            }
            // Whole days since install plus 1: an install 36 hours ago gives 1 + 1 = 2.
            return (int) ((System.currentTimeMillis() - installed) / (24L * 3600 * 1000)) + 1;
        } catch (Exception e) {
            return 0;
        }
    }
}
