/*
 * Fills a card with one ad: the caller passes a slot, a size and a look to loadAd(), and when the
 * ad service delivers a view, that view replaces the container's content, the card becomes visible
 * and the listener is told. The card is hidden from creation, so a failed or empty load leaves
 * nothing on screen. loadAd() needs the fragment attached, and the ad is only placed once
 * onCreateView has run.
 */
package mobi.lorbevik.battery.fragment.card;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import mobi.android.adlibrary.AdAgent;
import mobi.android.adlibrary.internal.ad.Ad;
import mobi.android.adlibrary.internal.ad.AdError;
import mobi.android.adlibrary.internal.ad.IAd;
import mobi.android.adlibrary.internal.ad.OnAdLoadListener;
import mobi.android.adlibrary.internal.ad.WrapInterstitialAd;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.util.DebugLog;

/** A card that shows one ad of the ad service; it stays hidden until an ad is loaded. */
public class CardAdItemFragment extends CardFragment {

    private FrameLayout adContainer;

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View contentView = inflater.inflate(R.layout.card_ad, container, false);
        adContainer = (FrameLayout) contentView.findViewById(R.id.ad_container);
        // This works here because CardFragment finds the header and card views before it calls
        // this method.
        setHeaderVisibility(View.GONE);
        setCardVisibility(View.GONE);
        return contentView;
    }

    public void setBackgroundColorRes(int colorRes) {
        if (getCardView() != null) {
            getCardView().setBackgroundResource(colorRes);
        }
    }

    public void loadAd(String slotId, int width, int height, String placement, AdLoadListener listener) {
        // Shortcut with title color 0 and a non-transparent ad.
        loadAd(slotId, width, height, 0, placement, false, listener);
    }

    public void loadAd(final String slotId, int width, int height, int titleColor, final String placement,
                       boolean transparent, final AdLoadListener listener) {
        // Not attached: there is no context to build the ad with, so the request is dropped.
        if (getContext() == null) return;
        Ad ad = new Ad.Builder(getContext(), slotId).setWidth(width).setHight(height)
                .setTitleColor(titleColor).setTransparent(transparent).build();
        AdAgent.getInstance().loadAd(getContext(), ad, new OnAdLoadListener() {
            @Override
            public void onLoad(IAd iAd) {
                // With no container yet, or an ad without a view, nothing is shown and the
                // listener isn't called.
                if (adContainer == null || iAd.getAdView() == null) return;
                // Clears any earlier ad, so a second load replaces it instead of stacking a second
                // view.
                adContainer.removeAllViews();
                adContainer.addView(iAd.getAdView());
                setCardVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            // Interstitials are ignored; this card only hosts inline ad views.
            @Override
            public void onLoadInterstitialAd(WrapInterstitialAd wrapInterstitialAd) {
            }

            @Override
            public void onLoadFailed(AdError adError) {
                // A failure is only logged; the card stays hidden and the listener is never
                // called.
                DebugLog.logInfo("CardAdItemFragment", placement + " no ad: " + adError);
            }
        });
    }

    public interface AdLoadListener {
        void onAdLoaded();
    }
}
