/*
 * Stand-in for the outside ad service (mobi.android.adlibrary): only the members the app calls.
 * It loads no ad from any network.
 */
package mobi.android.adlibrary.internal.ad;

import android.view.View;

/** A loaded ad. */
public interface IAd {
    View getAdView();

    NativeAd getNativeAd();

    void setOnAdClickListener(OnAdClickListener listener);

    void setOnCancelAdListener(OnCancelAdListener listener);

    void setOnPrivacyIconClickListener(View.OnClickListener listener);

    interface NativeAd {
        String getTitle();

        int getAdType();

        String getSessionID();
    }
}
