package com.google.android.gms.cleaner.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.cleaner.CleanerSettings;
import com.google.android.gms.cleaner.R;
import com.google.android.gms.cleaner.SettingsLauncher;
import com.google.android.gms.cleaner.analytics.CleanerEvents;
import com.google.android.gms.cleaner.common.ConfigMatcher;
import com.google.android.gms.cleaner.config.AdSlotInfo;
import com.google.android.gms.cleaner.config.AutoCloseType;
import com.google.android.gms.cleaner.config.CleanConfigInfo;
import com.google.android.gms.cleaner.config.ClickableFlags;
import com.google.android.gms.cleaner.config.ThresholdConfig;
import com.google.android.gms.cleaner.config.VisibilityFlags;
import com.google.android.gms.cleaner.prefs.CleanerPrefs;
import com.google.android.gms.cleaner.util.DeviceInfo;
import com.google.android.gms.cleaner.util.FontUtils;
import com.google.android.gms.cleaner.util.MemoryUtils;
import com.google.android.gms.cleaner.util.MemoryUtils.MemorySnapshot;
import com.google.android.gms.cleaner.util.StringUtil;
import com.google.android.gms.cleaner.util.log.Logger;
import com.google.android.gms.cleaner.util.log.LoggerFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import mobi.android.adlibrary.AdAgent;
import mobi.android.adlibrary.internal.ad.Ad;
import mobi.android.adlibrary.internal.ad.AdError;
import mobi.android.adlibrary.internal.ad.IAd;
import mobi.android.adlibrary.internal.ad.OnAdClickListener;
import mobi.android.adlibrary.internal.ad.OnAdLoadListener;
import mobi.android.adlibrary.internal.ad.OnCancelAdListener;
import mobi.android.adlibrary.internal.ad.WrapInterstitialAd;

public class CleanerView extends RelativeLayout implements View.OnClickListener {
    static final Logger LOG = LoggerFactory.getLogger("CleanerView");

    static final Random random = new Random();

    private final Context context;
    private final WindowManager windowManager;
    private final AdSlotInfo slotInfo;
    private final CleanConfigInfo configInfo;

    private boolean adShown = false;

    private RelativeLayout rootLayout;
    private RelativeLayout contentLayout;
    private ViewGroup titleLayout;
    private ImageView icon;
    private TextView title;
    private ImageView settingsButton;
    private ImageView closeButton;
    private ViewGroup clickArea;

    private View background;
    private ImageView wheelInside;
    private ImageView wheelOutside;
    private NebulaAnimationLayout nebulaLayout;
    private ViewGroup availableLayout;
    private TextView availableMemoryText;
    private TextView percentText;
    private TextView availableText;
    private ViewGroup releaseLayout;
    private TextView releaseMemoryText;
    private TextView killPackageNameView;
    private ViewGroup adContainer;

    final Runnable autoCloseRunnable = new Runnable() {
        @Override
        public void run() {
            startCloseAnimation();
            final long closeAfter = CleanerSettings.getAutoCloseDelay(configInfo);
            CleanerEvents.autoClosed(adShown, closeAfter, configInfo);
        }
    };

    public CleanerView(Context context, WindowManager windowManager, AdSlotInfo slotInfo,
            CleanConfigInfo configInfo) {
        super(context);
        this.context = context;
        this.windowManager = windowManager;
        this.slotInfo = slotInfo;
        this.configInfo = configInfo;

        initViews(context);
    }

    public void loadAd() {
        final AdSlotInfo slot = this.slotInfo;
        final CleanConfigInfo config = this.configInfo;
        if (slot != null && !StringUtil.isEmpty(slot.getSlotId())) {
            final long startTime = System.currentTimeMillis();
            final Ad ad = new Ad.Builder(this.context, slot.getSlotId()).setParentViewGroup(adContainer)
                    .setWidth(340).setHight(260).isPreLoad(false).setTransparent(true)
                    .setTitleColor(R.color.cleanersdk_ad_title_color)
                    .setSubTitleColor(R.color.cleanersdk_ad_subtitle_color)
                    .setCtaBackground(R.color.cleanersdk_available_memory_color)
                    .setCtaTextColor(R.color.cleanersdk_ad_button_color).build();
            if (LOG.isDebugEnabled()) {
                LOG.debug("loadAd start slotId:" + slot.getSlotId());
            }
            CleanerEvents.adLoadStarted(slot.getSlotId(), config);
            AdAgent.getInstance().loadAd(this.context, ad, new OnAdLoadListener() {
                @Override
                public void onLoad(IAd ad) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("loadAd onLoad used:" + (System.currentTimeMillis() - startTime)
                                + "ms");
                    }
                    CleanerEvents.adLoaded(slot.getSlotId(), config);
                    addAdView(ad);
                }

                @Override
                public void onLoadFailed(AdError adError) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("loadAd onLoadFailed used:" + (System.currentTimeMillis() - startTime)
                                + "ms");
                    }
                    CleanerEvents.adLoadFailed(slot.getSlotId(), config);
                }

                @Override
                public void onLoadInterstitialAd(WrapInterstitialAd ad) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("loadAd onLoadInterstitialAd used:"
                                + (System.currentTimeMillis() - startTime) + "ms");
                    }
                    CleanerEvents.interstitialAdLoaded(slot.getSlotId(), config);
                }
            });
        } else {
            LOG.warn("loadAd without slotId");
        }
    }

    private void initViews(Context context) {
        rootLayout = new RelativeLayout(context);
        addView(rootLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        contentLayout = (RelativeLayout) View.inflate(context,
                R.layout.cleanersdk_layout_cleaner_view, null);
        background = contentLayout.findViewById(R.id.cleanersdk_bg);
        titleLayout = (ViewGroup) contentLayout
                .findViewById(R.id.cleanersdk_layout_title);
        icon = (ImageView) contentLayout.findViewById(R.id.cleanersdk_icon);
        title = (TextView) contentLayout.findViewById(R.id.cleanersdk_title);
        this.icon.setVisibility(CleanerSettings.isIconVisible(configInfo) ? View.VISIBLE : View.GONE);
        this.icon.setImageResource(DeviceInfo.getAppIconResId(this.context));
        this.title.setVisibility(CleanerSettings.isTitleVisible(configInfo) ? View.VISIBLE : View.GONE);
        this.title.setText(R.string.cleanersdk_lbl_cleaner);
        settingsButton = (ImageView) contentLayout.findViewById(R.id.cleanersdk_btn_settings);
        settingsButton.setOnClickListener(this);
        closeButton = (ImageView) contentLayout.findViewById(R.id.cleanersdk_btn_close);
        closeButton.setOnClickListener(this);
        clickArea = (ViewGroup) contentLayout.findViewById(R.id.cleanersdk_layout_click_area);
        clickArea.setOnClickListener(this);

        // animation layout
        nebulaLayout = (NebulaAnimationLayout) contentLayout
                .findViewById(R.id.cleanersdk_nebula_animation_layout);
        wheelInside = (ImageView) contentLayout.findViewById(R.id.cleanersdk_wheel_inside);
        wheelOutside = (ImageView) contentLayout.findViewById(R.id.cleanersdk_wheel_outside);

        // info layout
        availableLayout = (ViewGroup) contentLayout
                .findViewById(R.id.cleanersdk_layout_available);
        availableMemoryText = (TextView) contentLayout
                .findViewById(R.id.cleanersdk_txt_available_memory);
        percentText = (TextView) contentLayout.findViewById(R.id.cleanersdk_percent);
        availableText = (TextView) contentLayout.findViewById(R.id.cleanersdk_txt_available);
        availableMemoryText.setText(String.valueOf(DeviceInfo.getAvailableMemoryMb(this.context)) + "M");
        percentText.setText(String.valueOf(DeviceInfo.getAvailableMemoryPercent(this.context)) + "%");

        releaseLayout = (ViewGroup) contentLayout.findViewById(R.id.cleanersdk_layout_release);
        releaseMemoryText = (TextView) contentLayout
                .findViewById(R.id.cleanersdk_txt_release_memory_number);
        releaseMemoryText.setText("0M");
        this.killPackageNameView = (TextView) contentLayout
                .findViewById(R.id.cleanersdk_txt_kill_package_name);

        adContainer = (ViewGroup) contentLayout.findViewById(R.id.cleanersdk_layout_cleaner_view_ad);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        rootLayout.addView(contentLayout, layoutParams);

        applyTypefaces();

        MemoryUtils.MemorySnapshot snapshot = MemoryUtils.MemorySnapshot.create(this.context,
                DeviceInfo.getTotalMemory(this.context), "");
        updateMemoryDisplay(snapshot, snapshot);
    }

    private void applyTypefaces() {
        final Typeface numberTypeface = FontUtils.getNumberTypeface();
        final Typeface textTypeface = FontUtils.getTextTypeface();
        availableMemoryText.setTypeface(numberTypeface);
        percentText.setTypeface(numberTypeface);
        availableText.setTypeface(textTypeface);
    }

    private void addAdView(IAd ad) {
        if (ad == null) {
            LOG.warn("addAdView ad:" + ad);
            return;
        }
        this.adShown = true;
        final AdSlotInfo slot = this.slotInfo;
        final CleanConfigInfo config = this.configInfo;
        CleanerEvents.adViewAdded(slot.getSlotId(), config);
        ad.setOnAdClickListener(new OnAdClickListener() {
            @Override
            public void onAdClicked() {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("addAdView onAdClicked");
                }
                CleanerEvents.adClicked(slot.getSlotId(), config);
                startCloseAnimation();
            }
        });
        ad.setOnCancelAdListener(new OnCancelAdListener() {
            @Override
            public void cancelAd() {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("addAdView cancelAd");
                }
                CleanerEvents.adCancelled(slot.getSlotId(), config);
                startCloseAnimation();
            }
        });
        ad.setOnPrivacyIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("addAdView onPrivacyIconClick");
                }
                CleanerEvents.adPrivacyIconClicked(slot.getSlotId(), config);
                startCloseAnimation();
            }
        });
    }

    public void closeImmediate() {
        setVisibility(GONE);
        removeCallbacks(autoCloseRunnable);
        try {
            if (getParent() != null) {
                this.windowManager.removeView(this);
            }
        } catch (Exception e) {
            LOG.error("closeImmediate", e);
        }
    }

    static Animator createCallbackAnimator(final Runnable callback) {
        final Animator animator = ValueAnimator.ofInt(0).setDuration(0);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
        return animator;
    }

    AnimatorSet hideAnimator;

    private void startCloseAnimation() {
        if (hideAnimator == null || !hideAnimator.isRunning()) {
            hideAnimator = new AnimatorSet();
            hideAnimator.playSequentially(createExitAnimation(),
                    createCallbackAnimator(new Runnable() {
                        @Override
                        public void run() {
                            closeImmediate();
                        }
                    }));
            hideAnimator.start();
        }
    }

    private AnimatorSet createEnterAnimation() {
        background.setAlpha(0.0f);
        wheelOutside.setScaleX(0.0f);
        wheelOutside.setScaleY(0.0f);
        wheelInside.setScaleX(0.0f);
        wheelInside.setScaleY(0.0f);
        availableLayout.setAlpha(0.0f);
        releaseLayout.setAlpha(0.0f);

        // animation background and layouts
        final ValueAnimator backgroundEnterAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300);
        backgroundEnterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                background.setAlpha(value);
            }
        });
        final ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300);
        scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                wheelInside.setScaleX(value);
                wheelInside.setScaleY(value);
                wheelOutside.setScaleX(value);
                wheelOutside.setScaleY(value);
            }
        });
        final ValueAnimator adAnimator = ValueAnimator.ofFloat(adContainer.getHeight(), 0.0f)
                .setDuration(300);
        adAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                adContainer.setTranslationY(value);
            }
        });
        final AnimatorSet infoAnimator = new AnimatorSet();
        infoAnimator.playTogether(backgroundEnterAnimator, scaleAnimator, adAnimator);

        final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f).setDuration(300);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                availableLayout.setAlpha(value);
                releaseLayout.setAlpha(value);
            }
        });

        final AnimatorSet animatorSetEnterAll = new AnimatorSet();
        animatorSetEnterAll.playSequentially(infoAnimator, alphaAnimator,
                createCallbackAnimator(new Runnable() {
                    @Override
                    public void run() {
                        startMemoryScan();
                    }
                }), createWheelAnimation());
        animatorSetEnterAll.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                updateButtonsOnEnter();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                updateButtonsOnExit();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animatorSetEnterAll;
    }

    private void updateButtonsOnEnter() {
        final int closeButtonFlag = CleanerSettings.getCloseButtonFlags(configInfo);
        final int clickAreaFlag = CleanerSettings.getClickAreaFlags(configInfo);
        this.closeButton.setVisibility(ConfigMatcher.hasFlag(closeButtonFlag, VisibilityFlags.SHOW_DURING_ENTER) ? VISIBLE : INVISIBLE);
        this.clickArea.setClickable(ConfigMatcher.hasFlag(clickAreaFlag, ClickableFlags.ENABLED_DURING_ENTER));
    }

    private void updateButtonsOnExit() {
        final int closeButtonFlag = CleanerSettings.getCloseButtonFlags(configInfo);
        final int clickAreaFlag = CleanerSettings.getClickAreaFlags(configInfo);
        this.closeButton.setVisibility(ConfigMatcher.hasFlag(closeButtonFlag, VisibilityFlags.HIDE_AFTER_ENTER) ? INVISIBLE : VISIBLE);
        this.clickArea.setClickable(!ConfigMatcher.hasFlag(clickAreaFlag, ClickableFlags.DISABLED_AFTER_ENTER));
    }

    private AnimatorSet createWheelAnimation() {
        // wheel rotation animation
        final ObjectAnimator wheelRotationBackAnimator = ObjectAnimator.ofFloat(wheelInside, "rotation", 0f, 15f, 0f).setDuration(
                800);
        final ObjectAnimator wheelRotationEnterAnimator = ObjectAnimator.ofFloat(wheelInside, "rotation", 0f, -2160f)
                .setDuration(4000);
        final ObjectAnimator wheelRotationExitAnimator = ObjectAnimator.ofFloat(wheelInside, "rotation", 0f, 15f, 0f).setDuration(
                800);
        final AnimatorSet wheelRotationAnimator = new AnimatorSet();
        wheelRotationAnimator.playSequentially(wheelRotationBackAnimator,
                wheelRotationEnterAnimator, wheelRotationExitAnimator);

        // wheel vibrate animation
        final ObjectAnimator wheelInsideTranslateXAnimator = ObjectAnimator.ofFloat(wheelInside, "translationX",
                0f, 0f, 10f, -10f, 0f, 0f, 0f, 0f, 0f, 10f, -10f, 0f).setDuration(800);

        final ObjectAnimator wheelInsideTranslateYAnimator = ObjectAnimator.ofFloat(wheelInside, "translationY",
                0f, 10f, -10f, 0f, 0f, 0f, 0f, 0f, 10f, -10f, 0f, 0f).setDuration(800);

        final ObjectAnimator wheelOutsideTranslateXAnimator = ObjectAnimator.ofFloat(wheelOutside,
                "translationX", 0f, 0f, 10f, -10f, 0f, 0f, 0f, 0f, 0f, 10f, -10f, 0f).setDuration(
                800);

        final ObjectAnimator wheelOutsideTranslateYAnimator = ObjectAnimator.ofFloat(wheelOutside,
                "translationY", 0f, 10f, -10f, 0f, 0f, 0f, 0f, 0f, 10f, -10f, 0f, 0f).setDuration(
                800);
        final AnimatorSet wheelVibrateAnimator = new AnimatorSet();
        wheelVibrateAnimator.setStartDelay(1600);
        wheelVibrateAnimator.playTogether(wheelInsideTranslateXAnimator,
                wheelInsideTranslateYAnimator, wheelOutsideTranslateXAnimator,
                wheelOutsideTranslateYAnimator);

        final ValueAnimator nebulaAnimator = nebulaLayout.createAnimator(1200);
        final AnimatorSet animatorSetWheel = new AnimatorSet();
        animatorSetWheel.playTogether(wheelRotationAnimator, wheelVibrateAnimator, nebulaAnimator);
        wheelRotationAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                nebulaAnimator.cancel();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animatorSetWheel.setInterpolator(new LinearInterpolator());
        return animatorSetWheel;
    }

    private AnimatorSet createExitAnimation() {
        final ValueAnimator backgroundExitAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(300);
        backgroundExitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                background.setAlpha(value);
            }
        });
        final ValueAnimator exitAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(300);
        exitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                wheelInside.setScaleX(value);
                wheelInside.setScaleY(value);
                wheelOutside.setScaleX(value);
                wheelOutside.setScaleY(value);
                nebulaLayout.setScaleX(value);
                nebulaLayout.setScaleY(value);
            }
        });
        final ObjectAnimator adAnimator = ObjectAnimator
                .ofFloat(adContainer, "translationY", 0, adContainer.getHeight())
                .setDuration(300);
        final AnimatorSet adSet = new AnimatorSet();
        adSet.playTogether(backgroundExitAnimator, exitAnimator, adAnimator);

        final ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f).setDuration(300);
        alphaAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (Float) animation.getAnimatedValue();
                availableLayout.setAlpha(value);
                releaseLayout.setAlpha(value);
            }
        });

        final AnimatorSet animatorExitAll = new AnimatorSet();
        animatorExitAll.playSequentially(adSet, alphaAnimator);
        animatorExitAll.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                closeButton.setClickable(false);
                clickArea.setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animatorExitAll;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LOG.debug("onAttachedToWindow");

        final Animator showAnimation = createEnterAnimation();
        showAnimation.start();

        final boolean haveCache = slotInfo != null && AdAgent.getInstance().isHavaADCache(slotInfo.getSlotId());
        CleanerEvents.viewShown(haveCache, configInfo);

        final int autoCloseFlag = CleanerSettings.getAutoCloseFlags(configInfo);
        if (ConfigMatcher.hasFlag(autoCloseFlag, AutoCloseType.ENABLED)) {
            final long closeAfter = CleanerSettings.getAutoCloseDelay(configInfo);
            if (closeAfter > 0) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("autoClose after:" + closeAfter);
                }
                postDelayed(autoCloseRunnable, closeAfter);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LOG.debug("onDetachedFromWindow");
        CleanerEvents.viewDetached(this.adShown, this.configInfo);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        closeImmediate();
        CleanerEvents.configurationChanged(this.adShown, this.configInfo);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cleanersdk_btn_settings) {
            closeImmediate();
            SettingsLauncher.open(context);
            CleanerEvents.settingsClicked(this.adShown, this.configInfo);
        } else if (v.getId() == R.id.cleanersdk_btn_close) {
            startCloseAnimation();
            CleanerEvents.closeClicked(this.adShown, this.configInfo);
        } else if (v.getId() == R.id.cleanersdk_layout_click_area) {
            startCloseAnimation();
            CleanerEvents.clickAreaClicked(this.adShown, this.configInfo);
        }
    }

    void updateMemoryDisplay(MemorySnapshot base, MemorySnapshot current) {
        if (base == null || current == null) {
            return;
        }
        percentText.setText(String.valueOf(current.available * 100L / current.total) + "%");
        releaseMemoryText.setText((current.available - base.available) / 1000000L + "M");
        final boolean hasPackageName = current != null && !StringUtil.isEmpty(current.packageName);
        if (hasPackageName) {
            if (this.killPackageNameView.getVisibility() != View.VISIBLE) {
                this.killPackageNameView.setVisibility(View.VISIBLE);
            }
            this.killPackageNameView.setText("killing: " + current.packageName);
        } else {
            if (this.killPackageNameView.getVisibility() != View.INVISIBLE) {
                this.killPackageNameView.setVisibility(View.INVISIBLE);
            }
        }
    }

    // When the measured gain is at or below the configured threshold, the last snapshot is
    // replaced by one with a random gain between min and max, and the snapshots in between
    // are spread evenly up to it.
    static List<MemorySnapshot> applyCleanStrategy(List<MemorySnapshot> results,
            CleanConfigInfo configInfo, long lastCleanResultTime) {
        if (results == null || results.size() < 2 || configInfo == null
                || configInfo.getThresholdConfig() == null) {
            LOG.debug("applyCleanResultStrategy fail configInfo:" + ConfigMatcher.describe(configInfo));
            return results;
        }
        final ThresholdConfig thresholdConfig = configInfo.getThresholdConfig();

        List<MemorySnapshot> updatedResults = results;
        long current = System.currentTimeMillis();
        long diff = current - lastCleanResultTime;
        boolean outInterval = diff > thresholdConfig.getInterval();
        int threshold = outInterval ? thresholdConfig.getOutOfIntervalThreshold() : thresholdConfig.getThreshold();
        int min = outInterval ? thresholdConfig.getOutOfIntervalMin() : thresholdConfig.getMin();
        int max = outInterval ? thresholdConfig.getOutOfIntervalMax() : thresholdConfig.getMax();
        MemorySnapshot startSnapshot = results.get(0);
        MemorySnapshot endSnapshot = results.get(results.size() - 1);
        int startPercentage = (int) (startSnapshot.available * 100L / endSnapshot.total);
        int endPercentage = (int) (endSnapshot.available * 100L / endSnapshot.total);
        int diffPercentage = endPercentage - startPercentage;
        if (LOG.isDebugEnabled()) {
            LOG.debug("applyCleanResultStrategy lastCleanTime:" + lastCleanResultTime + " current:"
                    + current + " diff:" + diff + " outInterval:" + outInterval + " threshold:"
                    + threshold + " min:" + min + " max:" + max + " startPercentage:"
                    + startPercentage + " endPercentage:" + endPercentage + " diffPercentage:"
                    + diffPercentage);
        }
        if (diffPercentage <= threshold) {
            int percentage = startPercentage + random.nextInt(max - min + 1) + min;
            long available = endSnapshot.total * percentage / 100L;
            MemorySnapshot newEndSnapshot = new MemorySnapshot(endSnapshot.total, available,
                    endSnapshot.packageName);
            updatedResults = new ArrayList<MemorySnapshot>(results.size());
            updatedResults.add(startSnapshot);
            long last = startSnapshot.available;
            for (int i = 1; i < results.size() - 1; i++) {
                final MemorySnapshot snapshot = results.get(i);
                last += (newEndSnapshot.available - startSnapshot.available) / (results.size() - 2);
                MemorySnapshot newSnapshot = new MemorySnapshot(snapshot.total, last, snapshot.packageName);
                updatedResults.add(newSnapshot);
            }
            updatedResults.add(newEndSnapshot);
        }
        return updatedResults;
    }

    private void startMemoryScan() {
        final CleanConfigInfo config = this.configInfo;
        new AsyncTask<String, MemorySnapshot, List<MemorySnapshot>>() {
            MemorySnapshot baseSnapshot;

            @Override
            protected List<MemorySnapshot> doInBackground(String... params) {
                baseSnapshot = MemorySnapshot.create(context,
                        DeviceInfo.getTotalMemory(context), "");
                final List<MemorySnapshot> results = new ArrayList<MemorySnapshot>();
                results.add(baseSnapshot);
                MemoryUtils.cleanMemory(context, new MemoryUtils.SnapshotListener() {
                    @Override
                    public void onSnapshot(MemorySnapshot snapshot) {
                        results.add(snapshot);
                    }
                });
                final List<MemorySnapshot> updatedResults = applyCleanStrategy(results, config,
                        CleanerPrefs.getLastCleanTime(context));
                CleanerPrefs.setLastCleanTime(context, System.currentTimeMillis());
                Iterator<MemorySnapshot> iterator = updatedResults.iterator();
                while (iterator.hasNext()) {
                    publishProgress(iterator.next());
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                    }
                }

                return updatedResults;
            }

            @Override
            protected void onProgressUpdate(MemorySnapshot... snapshot) {
                if (snapshot != null && snapshot.length > 0) {
                    updateMemoryDisplay(baseSnapshot, snapshot[0]);
                }
            }

            @Override
            protected void onPostExecute(List<MemorySnapshot> results) {
                if (results != null && results.size() > 0) {
                    updateMemoryDisplay(baseSnapshot, results.get(results.size() - 1));
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {});
    }
}
