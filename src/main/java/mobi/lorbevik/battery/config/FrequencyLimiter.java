/*
 * Decides whether an action keyed by LimitKey may run, based on a stored count and the last time
 * it ran. The store is a FrequencyStore opened under the DOWNLOAD_CONFIG name, and every switch
 * maps only that key to it. isLimited reads the count and last time and does not change them;
 * callers record a new time through setLastTime.
 */
package mobi.lorbevik.battery.config;

import android.content.Context;

import java.util.Date;

import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.FrequencyStore;

public class FrequencyLimiter {
    private static FrequencyLimiter instance;
    private final Context appContext;
    private FrequencyStore store;

    /**
     * The first context passed in decides which application context the single instance keeps.
     */
    public static FrequencyLimiter getInstance(Context context) {
        if (null == instance) {
            instance = new FrequencyLimiter(context);
        }
        return instance;
    }

    public FrequencyLimiter(Context context) {
        this.appContext = context.getApplicationContext();
        this.store = new FrequencyStore(this.appContext, LimitKey.DOWNLOAD_CONFIG.name());
    }

    /**
     * Keys not listed in the switch return 0.
     */
    public int getCount(LimitKey key) {
        int count = 0;
        switch (key) {
            case DOWNLOAD_CONFIG:
                count = store.getCount();
                break;
        }
        return count;
    }

    /**
     * Keys not listed in the switch return 0, so isLimited then measures the interval from the
     * epoch.
     */
    public long getLastTime(LimitKey key) {
        long time = 0;
        switch (key) {
            case DOWNLOAD_CONFIG:
                time = store.getLastTime();
                break;
        }
        return time;
    }

    public void setLastTime(LimitKey key, long time) {
        switch (key) {
            case DOWNLOAD_CONFIG:
                store.setLastTime(time);
                break;
        }
    }

    // Limited when the count exceeds maxCount or less than minInterval ms passed since the last time
    public boolean isLimited(LimitKey key, long minInterval, int maxCount) {
        boolean result = true;
        int count = getCount(key);
        // The check is strictly greater, so a count equal to maxCount still passes to the time
        // check.
        if (count > maxCount) {
            DebugLog.logError("YBPref", "超过最大次数了" + key.name() + "," + count + "," + maxCount);
        } else {
            long now = System.currentTimeMillis();
            long last = getLastTime(key);
            // With minInterval at 3600000, a last time 10 minutes ago is limited and one 61 minutes ago
            // is not.
            if (now - last < minInterval) {
                DebugLog.logError("YBPref", "时间太短  " + key.name() + "," + new Date(now).toGMTString() + "," + new Date(last).toGMTString());
            } else {
                result = false;
            }
        }
        return result;
    }

    public static enum LimitKey {
        DOWNLOAD_CONFIG
    }
}
