package com.google.android.gms.cleaner.analytics;

import com.google.android.gms.cleaner.CleanerManager;
import com.google.android.gms.cleaner.common.ConfigMatcher;
import com.google.android.gms.cleaner.config.CleanConfigInfo;
import com.stat.analytics.StatAnalytics;

/** The cleaner's analytics events, category "cleanersdk", with the config as the extra. */
public class CleanerEvents {
    static final String CATEGORY = "cleanersdk";

    static void send(String action, String label, String value, CleanConfigInfo config) {
        StatAnalytics.getInstance(CleanerManager.getContext()).sendEvent(CATEGORY, action, label, value,
                ConfigMatcher.describe(config), null);
    }

    static String adLabel(boolean adShown) {
        return adShown ? "ad" : "no_ad";
    }

    public static void autoClosed(boolean adShown, long closeAfter, CleanConfigInfo config) {
        send("auto_closed", adLabel(adShown), String.valueOf(closeAfter), config);
    }

    public static void adLoadStarted(String slotId, CleanConfigInfo config) {
        send("ad_load_started", slotId, null, config);
    }

    public static void adLoaded(String slotId, CleanConfigInfo config) {
        send("ad_loaded", slotId, null, config);
    }

    public static void adLoadFailed(String slotId, CleanConfigInfo config) {
        send("ad_load_failed", slotId, null, config);
    }

    public static void interstitialAdLoaded(String slotId, CleanConfigInfo config) {
        send("interstitial_ad_loaded", slotId, null, config);
    }

    public static void adViewAdded(String slotId, CleanConfigInfo config) {
        send("ad_view_added", slotId, null, config);
    }

    public static void adClicked(String slotId, CleanConfigInfo config) {
        send("ad_clicked", slotId, null, config);
    }

    public static void adCancelled(String slotId, CleanConfigInfo config) {
        send("ad_cancelled", slotId, null, config);
    }

    public static void adPrivacyIconClicked(String slotId, CleanConfigInfo config) {
        send("ad_privacy_icon_clicked", slotId, null, config);
    }

    public static void viewShown(boolean haveCache, CleanConfigInfo config) {
        send("view_shown", haveCache ? "cache" : "no_cache", null, config);
    }

    public static void viewDetached(boolean adShown, CleanConfigInfo config) {
        send("view_detached", adLabel(adShown), null, config);
    }

    public static void configurationChanged(boolean adShown, CleanConfigInfo config) {
        send("configuration_changed", adLabel(adShown), null, config);
    }

    public static void settingsClicked(boolean adShown, CleanConfigInfo config) {
        send("settings_clicked", adLabel(adShown), null, config);
    }

    public static void closeClicked(boolean adShown, CleanConfigInfo config) {
        send("close_clicked", adLabel(adShown), null, config);
    }

    public static void clickAreaClicked(boolean adShown, CleanConfigInfo config) {
        send("click_area_clicked", adLabel(adShown), null, config);
    }
}
