/*
 * Keeps two SharedPreferences entries per name, <name>_count and <name>_last_time. getCount
 * compares local calendar days derived from epoch milliseconds, so the count reads as 0 after
 * local midnight without any write.
 */
package mobi.lorbevik.battery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.TimeZone;

/**
 * Remembers when an action named by the key last ran and how often it ran that day. setLastTime
 * records one run, so FrequencyLimiter's count limits the runs of a day.
 */
public class FrequencyStore {
    private final SharedPreferences prefs;
    private final String name;

    public FrequencyStore(Context context, String name) {
        this(context.getSharedPreferences("frequency_store", Context.MODE_PRIVATE), name);
    }

    public FrequencyStore(SharedPreferences prefs, String name) {
        this.prefs = prefs;
        this.name = name;
    }

    /** The runs recorded on the day of the last run, or 0 once that day is over. */
    public int getCount() {
        return day(getLastTime()) == day(System.currentTimeMillis()) ? prefs.getInt(name + "_count", 0) : 0;
    }

    public long getLastTime() {
        return prefs.getLong(name + "_last_time", 0L);
    }

    private static long day(long time) {
        // Adds the zone offset before dividing, so days break at local midnight. Example: at
        // UTC+2, 23:00 UTC is 01:00 local and already falls on the next day.
        return (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS;
    }

    public void setLastTime(long time) {
        // Reads the count before storing the new time, so the first run of a new day records 1.
        prefs.edit().putInt(name + "_count", getCount() + 1).putLong(name + "_last_time", time).apply();
    }
}
