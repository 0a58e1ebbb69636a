/*
 * Stand-in for the outside ad service (mobi.android.adlibrary): only the members the app calls.
 * It loads no ad from any network.
 */
package mobi.android.adlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import mobi.android.adlibrary.internal.ad.Ad;
import mobi.android.adlibrary.internal.ad.AdError;
import mobi.android.adlibrary.internal.ad.OnAdLoadListener;
import mobi.android.adlibrary.internal.ad.bean.AdNode;

public class AdAgent {
    private static final AdAgent instance = new AdAgent();

    public static AdAgent getInstance() {
        return instance;
    }

    /** Reports on the main thread that no ad is available for the slot. */
    public void loadAd(Context context, final Ad ad, final OnAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLoadFailed(new AdError(AdError.NO_FILL, "no ad for slot " + ad.getSlotId()));
                }
            }
        });
    }

    public AdNode getAdNodeBySlotId(Context context, String slotId) {
        AdNode node = new AdNode();
        node.slot_id = slotId;
        node.slot_name = slotId;
        return node;
    }

    /** Nothing is ever cached. */
    public boolean isHavaADCache(String slotId) {
        return false;
    }

    /** No gift image is configured; callers fall back to their own config. */
    public String getBatteryGiftUrlFromConfig(Context context) {
        return "";
    }

    public void UnRegisterBatteryReceiver() {
    }
}
