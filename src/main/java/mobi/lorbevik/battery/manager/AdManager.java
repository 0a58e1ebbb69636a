/*
 * Starts ad loads with the application context, so no screen needs to be open, and only logs how
 * each load ends; the loaded ad isn't kept here.
 */
package mobi.lorbevik.battery.manager;

import mobi.android.adlibrary.AdAgent;
import mobi.android.adlibrary.internal.ad.Ad;
import mobi.android.adlibrary.internal.ad.AdError;
import mobi.android.adlibrary.internal.ad.IAd;
import mobi.android.adlibrary.internal.ad.OnAdLoadListener;
import mobi.android.adlibrary.internal.ad.WrapInterstitialAd;
import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.util.DebugLog;

/**
 * The app's access to the ad service: loads ads ahead of the screens that show them, so the ad
 * service can serve them from its cache.
 */
public class AdManager {
    /** The ad slot of the result screens. */
    public static final String RESULT_SLOT_ID = "62005";

    /** Preloads the result screen's ad before a result screen opens. */
    public static void preloadAd() {
        // The result slot, at a width of 320 and a height of 300.
        preloadAd(RESULT_SLOT_ID, 320, 300);
    }

    public static void preloadAd(final String slotId, int width, int height) {
        // isPreLoad(true) flags the request to the ad service as a preload.
        Ad ad = new Ad.Builder(MyApp.getAppContext(), slotId).setWidth(width).setHight(height).isPreLoad(true).build();
        AdAgent.getInstance().loadAd(MyApp.getAppContext(), ad, new OnAdLoadListener() {
            @Override
            public void onLoad(IAd ad) {
                // Success, an interstitial and failure are all only logged; callers get no signal,
                // so a screen can't tell whether its ad is ready.
                DebugLog.logInfo("AdManager", "preloaded " + slotId);
            }

            @Override
            public void onLoadInterstitialAd(WrapInterstitialAd ad) {
                DebugLog.logInfo("AdManager", "preloaded interstitial " + slotId);
            }

            @Override
            public void onLoadFailed(AdError error) {
                DebugLog.logInfo("AdManager", "preload failed " + slotId + ": " + error);
            }
        });
    }
}
