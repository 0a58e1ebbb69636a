package com.google.android.gms.cleaner.common;

import com.google.android.gms.cleaner.config.CleanConfigInfo;
import com.google.android.gms.cleaner.config.ThresholdConfig;

public class ConfigMatcher {
    public static boolean hasFlag(int flags, int flag) {
        return (flags & flag) != 0;
    }

    /** A short text of the config for logs and events. */
    public static String describe(CleanConfigInfo config) {
        if (config == null) {
            return "null";
        }
        ThresholdConfig t = config.getThresholdConfig();
        return "autoClose:" + config.autoCloseFlags + "/" + config.autoCloseDelay
                + " close:" + config.closeButtonFlags + " clickArea:" + config.clickAreaFlags
                + (t == null ? " threshold:null" : " threshold:" + t.getThreshold() + "/" + t.getMin()
                        + "-" + t.getMax() + " out:" + t.getOutOfIntervalThreshold() + "/"
                        + t.getOutOfIntervalMin() + "-" + t.getOutOfIntervalMax());
    }
}
