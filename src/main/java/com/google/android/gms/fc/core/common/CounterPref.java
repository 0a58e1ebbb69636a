package com.google.android.gms.fc.core.common;

import android.content.SharedPreferences;
import android.text.format.DateUtils;

import java.util.TimeZone;

/**
 * Remembers when an action last ran and how often it ran that day. setTime records one run.
 */
public class CounterPref {
    private final SharedPreferences prefs;
    private final String keyName;

    public CounterPref(SharedPreferences prefs, String keyName) {
        this.prefs = prefs;
        this.keyName = keyName;
    }

    /** The runs recorded on the day of the last run, or 0 once that day is over. */
    public int getCount() {
        return day(getTime()) == day(System.currentTimeMillis()) ? prefs.getInt(keyName + "_count", 0) : 0;
    }

    public long getTime() {
        return prefs.getLong(keyName + "_time", 0L);
    }

    public void setTime(long time) {
        prefs.edit().putInt(keyName + "_count", getCount() + 1).putLong(keyName + "_time", time).commit();
    }

    private static long day(long time) {
        return (time + TimeZone.getDefault().getOffset(time)) / DateUtils.DAY_IN_MILLIS;
    }
}
