package com.google.android.gms.cleaner.config;

/**
 * Gains (in percent of total memory) at or below the threshold are shown as a gain between min
 * and max; the out-of-interval values apply when the last clean is older than the interval (ms).
 */
public class ThresholdConfig {
    public long interval = 30 * 60 * 1000L;
    public int threshold = 5;
    public int min = 3;
    public int max = 8;
    public int outOfIntervalThreshold = 10;
    public int outOfIntervalMin = 10;
    public int outOfIntervalMax = 20;

    public long getInterval() {
        return interval;
    }

    public int getThreshold() {
        return threshold;
    }

    public int getMin() {
        return min;
    }

    public int getMax() {
        return max;
    }

    public int getOutOfIntervalThreshold() {
        return outOfIntervalThreshold;
    }

    public int getOutOfIntervalMin() {
        return outOfIntervalMin;
    }

    public int getOutOfIntervalMax() {
        return outOfIntervalMax;
    }
}
