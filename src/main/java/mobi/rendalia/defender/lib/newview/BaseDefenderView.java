/*
 * Inflates the given layout into itself, finds the figure text views, the ad container and the
 * close and settings buttons, and routes every button press and ad touch to one
 * OnDefenderClickListener. getDefenderLayoutParams builds overlay window parameters that show over
 * the lock screen, at full or half width depending on the constructor's gravity. loadAd fills the
 * ad container from slot 1 or slot 2 of the SDK's ad info. After an ad touch the caller checks
 * touchViewNotNull, then calls touchViewPerformClick and clearTouchView.
 */
package mobi.rendalia.defender.lib.newview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import mobi.android.adlibrary.AdAgent;
import mobi.android.adlibrary.internal.ad.Ad;
import mobi.android.adlibrary.internal.ad.AdError;
import mobi.android.adlibrary.internal.ad.IAd;
import mobi.android.adlibrary.internal.ad.OnAdClickListener;
import mobi.android.adlibrary.internal.ad.OnAdLoadListener;
import mobi.android.adlibrary.internal.ad.WrapInterstitialAd;
import mobi.rendalia.defender.lib.DefenderSDK;
import mobi.rendalia.defender.lib.R;
import mobi.rendalia.defender.lib.utils.DefenderLog;

/**
 * One window of the standby overlay: the device figures, an ad, and close and settings buttons.
 * A touch on the ad under the lock screen is kept and replayed as a click once the user unlocks.
 */
public abstract class BaseDefenderView extends FrameLayout {

    public interface OnDefenderClickListener {
        void closeBtnClick();

        void settingBtnClick();

        void adLayoutClick();
    }

    private final OnDefenderClickListener mListener;
    /**
     * Chooses slot2 over slot1 of DefenderSDK.AdInfo in loadAd.
     */
    private final boolean mSecondSlot;
    private final int mGravity;
    private final TextView mCpuTemp;
    private final TextView mRam;
    private final TextView mStorage;
    private final ViewGroup mAdLayout;
    /**
     * The ad view that last received a finished touch; null until then and again after
     * clearTouchView. touchViewPerformClick uses it without a check, so call touchViewNotNull
     * first.
     */
    private View mTouchView;
    /**
     * Reset at the start of each loadAd and set only when an ad arrives, so it stays false after a
     * failed load.
     */
    private boolean mAdLoaded;

    /**
     * @param gravity Gravity.FILL for a full-screen window, else the side of a half-width one
     */
    protected BaseDefenderView(Context context, int layout, boolean secondSlot, int gravity, OnDefenderClickListener listener) {
        super(context);
        mListener = listener;
        mSecondSlot = secondSlot;
        mGravity = gravity;
        LayoutInflater.from(context).inflate(layout, this, true);
        // findViewById returns null when the inflated layout has no view with that id, which is
        // why the text setters check each view before writing.
        mCpuTemp = (TextView) findViewById(R.id.defender_cpu);
        mRam = (TextView) findViewById(R.id.defender_ram);
        mStorage = (TextView) findViewById(R.id.defender_storage);
        mAdLayout = (ViewGroup) findViewById(R.id.defender_ad);
        findViewById(R.id.defender_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.closeBtnClick();
            }
        });
        findViewById(R.id.defender_settings).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.settingBtnClick();
            }
        });
    }

    public WindowManager.LayoutParams getDefenderLayoutParams(Context context) {
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // From API 26 apps may only use TYPE_APPLICATION_OVERLAY for overlay windows; older
        // releases take TYPE_SYSTEM_ERROR.
        lp.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        // Shows on top of the keyguard, lays out over the whole screen including the status bar
        // area, and hides the status bar.
        lp.flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        lp.format = PixelFormat.TRANSLUCENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // A half-width window takes half the display width in pixels, e.g. 540 on a
        // 1080-pixel-wide screen, and sits at the left or right edge by its gravity.
        lp.width = mGravity == Gravity.FILL ? WindowManager.LayoutParams.MATCH_PARENT
                : context.getResources().getDisplayMetrics().widthPixels / 2;
        lp.gravity = mGravity;
        return lp;
    }

    public void loadAd() {
        DefenderSDK.AdInfo info = DefenderSDK.getAdInfo();
        // Without ad info from the SDK nothing loads, and mAdLoaded keeps its previous value.
        if (info == null) {
            return;
        }
        mAdLoaded = false;
        Ad ad = new Ad.Builder(getContext(), mSecondSlot ? info.slot2 : info.slot1)
                .setParentViewGroup(mAdLayout).setTransparent(true).build();
        AdAgent.getInstance().loadAd(getContext(), ad, new OnAdLoadListener() {
            @Override
            public void onLoad(IAd iAd) {
                View adView = iAd.getAdView();
                // Clears any earlier ad before adding the new one, so repeated loads leave a
                // single ad view in the container.
                mAdLayout.removeAllViews();
                mAdLayout.addView(adView);
                mAdLoaded = true;
                // The touch is held back while locked: the overlay goes, and the click follows
                // the unlock.
                adView.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Only the finger lift counts. Returning true consumes every event, so the
                        // ad view's own click handling never sees the touch; the view is kept for
                        // touchViewPerformClick.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mTouchView = v;
                            mListener.adLayoutClick();
                        }
                        return true;
                    }
                });
                // A click that the ad library itself reports goes to the same listener callback as
                // the held touch.
                iAd.setOnAdClickListener(new OnAdClickListener() {
                    @Override
                    public void onAdClicked() {
                        mListener.adLayoutClick();
                    }
                });
            }

            @Override
            public void onLoadInterstitialAd(WrapInterstitialAd ad) {
            }

            @Override
            public void onLoadFailed(AdError error) {
                // A failed load is only logged; the container keeps whatever it already held.
                DefenderLog.d("standby ad not loaded: " + error);
            }
        });
    }

    public boolean isADLoaded() {
        return mAdLoaded;
    }

    public boolean touchViewNotNull() {
        return mTouchView != null;
    }

    public void touchViewPerformClick() {
        mTouchView.performClick();
    }

    public void clearTouchView() {
        mTouchView = null;
    }

    public void setCpuTemp(String text) {
        if (mCpuTemp != null) {
            mCpuTemp.setText(text);
        }
    }

    public void setRAM(String text) {
        if (mRam != null) {
            mRam.setText(text);
        }
    }

    public void setStorage(String text) {
        if (mStorage != null) {
            mStorage.setText(text);
        }
    }
}
