/*
 * Keeps a promised battery time as a total plus the moment it was set, both held in statics and
 * mirrored in preferences. init must run before getRemainingTime, else the statics start at 0 and
 * nothing is promised. The saved hours and minutes are separate and are only stored and read back.
 */
package mobi.lorbevik.battery.manager;

import android.content.Context;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.util.PrefsUtil;

/**
 * The battery time that an optimization promised: the total in minutes counts down from the moment
 * it was set. Also keeps the hours and minutes the result page shows on a later visit.
 */
public class RemainingTimeCalculator {
    private static int totalMinutes;
    private static long setAt;

    /** Loads the last total, so the count-down goes on after a restart. */
    public static void init(Context context) {
        totalMinutes = PrefsUtil.getInt(context, "remaining_total_minutes", 0);
        setAt = PrefsUtil.getLong(context, "remaining_total_set_at", 0);
    }

    public static int getTotalMinutes() {
        return totalMinutes;
    }

    public static void setTotalMinutes(int minutes) {
        totalMinutes = minutes;
        // Every new total restarts the count-down from now.
        setAt = System.currentTimeMillis();
        PrefsUtil.putInt(MyApp.getAppContext(), "remaining_total_minutes", totalMinutes);
        PrefsUtil.putLong(MyApp.getAppContext(), "remaining_total_set_at", setAt);
    }

    /** Minutes left of the total, 0 once it has run out or was never set. */
    public static int getRemainingTime() {
        // Whole minutes, rounded down: a total of 300 set 90.5 minutes ago has 90 passed and
        // leaves 210.
        int passed = (int) ((System.currentTimeMillis() - setAt) / 60000);
        // Math.max keeps the result at 0 once the passed minutes exceed the total, as they do when
        // setAt was never set and is 0.
        return Math.max(0, totalMinutes - passed);
    }

    public static void saveTime(Context context, int hours, int minutes) {
        PrefsUtil.putInt(context, "remaining_saved_hours", hours);
        PrefsUtil.putInt(context, "remaining_saved_minutes", minutes);
    }

    /** Like saveTime, with the minutes over 59 carried into the hours. */
    public static void saveRemainingTime(Context context, int hours, int minutes) {
        // 1 hour and 130 minutes is stored as 3 hours and 10 minutes.
        saveTime(context, hours + minutes / 60, minutes % 60);
    }

    public static int getSavedHours(Context context) {
        return PrefsUtil.getInt(context, "remaining_saved_hours", 0);
    }

    public static int getSavedMinutes(Context context) {
        return PrefsUtil.getInt(context, "remaining_saved_minutes", 0);
    }
}
