package com.google.android.gms.fc.core.common;

import android.content.SharedPreferences;

import mobi.lorbevik.battery.util.FrequencyStore;

/**
 * Remembers when an action last ran and how often it ran that day, in the given prefs. setTime
 * records one run.
 */
public class CounterPref extends FrequencyStore {

    public CounterPref(SharedPreferences prefs, String keyName) {
        super(prefs, keyName);
    }

    public long getTime() {
        return getLastTime();
    }

    public void setTime(long time) {
        setLastTime(time);
    }
}
