/*
 * Builds per-day table names as "table" followed by the device's local date in yyyyMMdd form, for
 * today, yesterday or two days ago.
 */
package mobi.lorbevik.battery.appcons.db;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import mobi.lorbevik.battery.util.DebugLog;

public class StatTimeManager {
    public static String getTodayTableName() {
        // Locale.US keeps the digits ASCII, so the name is a plain SQL identifier whatever the
        // device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String str = sdf.format(Calendar.getInstance().getTime());
        DebugLog.logInfo("StatTimeManager", "日期 " + str);
        return "table" + str;
    }

    public static String getYesterdayTableName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        Calendar calendar = Calendar.getInstance();
        // Calendar.add carries across month and year ends, so the day before the first of a month
        // yields the previous month's last day.
        calendar.add(Calendar.DATE, -1);
        String str = sdf.format(calendar.getTime());
        DebugLog.logInfo("StatTimeManager", "日期 " + str);
        return "table" + str;
    }


    public static String getTwoDaysAgoTableName() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);

        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -2);

        String str = sdf.format(calendar.getTime());
        DebugLog.logInfo("StatTimeManager", "日期 " + str);
        return "table" + str;
    }
}
