package com.google.android.gms.cleaner.config;

/** How the cleaner view behaves; read through CleanerSettings. */
public class CleanConfigInfo {
    public int autoCloseFlags = AutoCloseType.ENABLED;
    public long autoCloseDelay = 8000L;
    public int closeButtonFlags = VisibilityFlags.SHOW_DURING_ENTER;
    public int clickAreaFlags = ClickableFlags.ENABLED_DURING_ENTER;
    public boolean iconVisible = true;
    public boolean titleVisible = true;
    public ThresholdConfig thresholdConfig = new ThresholdConfig();

    public ThresholdConfig getThresholdConfig() {
        return thresholdConfig;
    }
}
