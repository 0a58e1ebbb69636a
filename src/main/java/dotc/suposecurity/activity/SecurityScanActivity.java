/*
 * Runs an animated security scan screen. onCreate finds the views, paints the starting colour from
 * stored scan history, then queues the ripple, the shake animators and the scan start on the
 * ripple view. startScan fades in the progress area and, when that fade ends, hands scanListener
 * to ScanManager and spins the progress icon. The listener callbacks update the progress number,
 * the virus and privacy counts, the top status colour and the ScanReport fields, and the finish
 * callback opens the result page and closes the activity. Back, the home item and the back layout
 * all cancel the scan through exitScan and close the page.
 */
package dotc.suposecurity.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import mobi.lorbevik.battery.R;

import com.yellow.security.SecurityEngine;
import com.yellow.security.listener.ProgressListener;
import com.yellow.security.listener.ScanListener;
import com.yellow.security.data.model.AppInfo;
import com.yellow.security.data.model.RiskReport;

import mobi.lorbevik.battery.activity.BaseActivity;
import dotc.suposecurity.SecuritySetup;
import dotc.suposecurity.model.ScanEnums;
import dotc.suposecurity.model.ScanReport;
import dotc.suposecurity.util.AnimatorUtils;
import dotc.suposecurity.util.PreferenceHelper;
import dotc.suposecurity.util.StatsReporter;
import dotc.suposecurity.other.ScanProgressView;
import dotc.suposecurity.other.ScanNotifier;
import dotc.suposecurity.other.Extras;
import dotc.suposecurity.other.ScanManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Scan state lives in fields shared by the setup methods and the anonymous scan listener. Only the
 * START_VIRUSES branch posts to handler; the other callbacks touch views directly wherever they
 * are called.
 */
public class SecurityScanActivity extends BaseActivity {

    /**
     * Colour state that the next setStatus fades from. Starting at RISK gives a yellow start
     * colour, though the first setStatus call paints without any fade.
     */
    public RiskReport.Level currentStatus = RiskReport.Level.RISK;

    private ImageView rippleView;
    private ImageView virusIcon;
    private ImageView privateIcon;
    private ImageView progressIcon;
    private ObjectAnimator virusAnimator;
    private ObjectAnimator privateAnimator;

    /**
     * Registered on progressView in findViews. It ignores every change, so the shown percentage
     * comes only from scanListener.onProgress.
     */
    ProgressListener progressListener = new ProgressListener() {
        @Override
        public void onProgressChanged(float percent) {
        }
    };

    /**
     * True until the first setStatus call, which paints the background directly instead of fading.
     * determineInitialStatus in onCreate makes that first call.
     */
    private boolean firstStatusUpdate = true;
    private TextView statusText;
    private RelativeLayout backLayout;
    private TextView progressText;
    private TextView virusCountText;
    private ScanProgressView progressView;
    private TextView scanMessage;
    private TextView topTitleText;
    private RelativeLayout rootLayout;
    private RelativeLayout threeMainLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout mainVirusLayout;
    private RelativeLayout mainPrivacyLayout;
    private RelativeLayout virusLayout;
    private RelativeLayout progressTextLayout;
    private RelativeLayout privacyLayout;
    private TextView privateCountText;
    /**
     * Each startRippleAnimation call cancels and replaces this set.
     */
    public AnimatorSet rippleSet;
    /**
     * Assigned only when the fade set in startScan ends, so it is null before then.
     * cancelAnimators checks for that.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Created with the activity instance on the main thread, so the START_VIRUSES work posted to
     * it runs there.
     */
    private Handler handler = new Handler();
    /**
     * Set in startScan and read in onScanFinished to store the elapsed milliseconds in the report.
     */
    private long startTime;
    /**
     * Created fresh in startScan. The virus, privacy and finish callbacks each fill part of it.
     */
    private ScanReport scanReport;
    /**
     * Stays 0 until onVirusScanFinished sums the findings. openResultPage picks its message from
     * it.
     */
    private int threatCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        StatsReporter.trackEvent("Enter_Security_Scan_Page");
        // findViews must run before determineInitialStatus, because setStatus writes to
        // statusText, rootLayout and progressView.
        findViews();
        determineInitialStatus();
        // This post is queued after the one in findViews, so the ripple is running and the shake
        // animators exist before the scan can report START_VIRUSES.
        getRippleView().post(new Runnable() {
            @Override
            public void run() {
                startScan();
            }
        });
    }

    private void findViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_main);
        threeMainLayout = (RelativeLayout) findViewById(R.id.rl_three_main);
        rippleView = (ImageView) findViewById(R.id.img_ripple);
        mainPrivacyLayout = (RelativeLayout) findViewById(R.id.rl_main_privacy);
        statusText = (TextView) findViewById(R.id.tv_scan);

        progressLayout = (RelativeLayout) findViewById(R.id.rl_progress);
        progressView = (ScanProgressView) findViewById(R.id.my_progress);
        if (progressView != null) {
            progressView.setProgressListener(progressListener);
        }
        progressIcon = (ImageView) findViewById(R.id.img_progress);
        progressTextLayout = (RelativeLayout) findViewById(R.id.rl_text);
        progressText = (TextView) findViewById(R.id.tv_progress);
        scanMessage = (TextView) findViewById(R.id.tv_scan_message);


        mainVirusLayout = (RelativeLayout) findViewById(R.id.rl_main_virus2);
        virusLayout = (RelativeLayout) findViewById(R.id.rl_virus);
        virusIcon = (ImageView) findViewById(R.id.img_virus);
        virusCountText = (TextView) findViewById(R.id.tv_virus);


        privacyLayout = (RelativeLayout) findViewById(R.id.rl_privacy);
        privateIcon = (ImageView) findViewById(R.id.img_private);
        privateCountText = (TextView) findViewById(R.id.tv_private);

        backLayout = (RelativeLayout) findViewById(R.id.rl_back);
        // Closing from the back layout cancels the scan first, the same way as the back key.
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitScan();
                finish();
            }
        });

        topTitleText = (TextView) findViewById(R.id.tv_top_tltle);
        // The scanning title stays until updateTopStatus replaces it with a danger, risky or
        // optimizable message.
        topTitleText.setText(getResources().getText(R.string.message_top_scanning));

        // Both panels start dimmed. startScan brightens the virus panel, and the result animations
        // bring both panels to full opacity.
        mainVirusLayout.setAlpha(0.2f);
        mainPrivacyLayout.setAlpha(0.2f);
        // Runs a 1200 ms ripple starting at scale 1.0. The two shake animators are only built
        // here; the scan callbacks start them later.
        getRippleView().post(new Runnable() {
            @Override
            public void run() {
                startRippleAnimation(1200, 1.0f);
                startIconAnimators();
            }
        });

        adjustLayout(rootLayout);
    }

    /**
     * Builds both shake animators without starting them. START_VIRUSES starts virusAnimator, and
     * the end of the virus count animation starts privateAnimator.
     */
    public void startIconAnimators() {
        virusAnimator = AnimatorUtils.createShakeAnimator(virusIcon, 100, 0, 1, -1, 0);
        privateAnimator = AnimatorUtils.createShakeAnimator(privateIcon, 100, 0, 1, -1, 0);
    }

    /**
     * Fades the progress icon out over 800 ms. onProgress calls it when the shown percentage is
     * 94, and the rotation keeps running until the scan ends.
     */
    public void fadeProgressIcon() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(progressIcon, "alpha", 1, 0).setDuration(800);
        animator.start();
    }

    /**
     * Each cycle grows the ripple from startScale to 1.5 times its size while fading it from
     * opaque to clear. With 1200 and 1.0, the ripple expands by half in 1.2 s, snaps back and
     * repeats forever, so the set has to be cancelled explicitly.
     */
    public void startRippleAnimation(int duration, final float startScale) {
        if (rippleSet != null) {
            rippleSet.cancel();
            rippleSet = null;
        }
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(getRippleView(), "scaleX", startScale, 1.5f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(getRippleView(), "scaleY", startScale, 1.5f);
        ObjectAnimator alpha = ObjectAnimator.ofFloat(getRippleView(), "alpha", 1, 0);
        scaleX.setDuration(duration);
        scaleY.setDuration(duration);
        alpha.setDuration(duration);
        scaleY.setRepeatCount(ObjectAnimator.INFINITE);
        scaleY.setRepeatMode(ObjectAnimator.RESTART);
        scaleX.setRepeatCount(ObjectAnimator.INFINITE);
        scaleX.setRepeatMode(ObjectAnimator.RESTART);
        alpha.setRepeatCount(ObjectAnimator.INFINITE);
        alpha.setRepeatMode(ObjectAnimator.RESTART);
        rippleSet = new AnimatorSet();
        rippleSet.play(scaleX).with(scaleY).with(alpha);
        rippleSet.start();
    }

    /**
     * Falls back to a fresh lookup when the field is still null.
     */
    public View getRippleView() {
        if (rippleView == null) {
            rippleView = (ImageView) findViewById(R.id.img_ripple);
        }
        return rippleView;
    }

    /**
     * With a single value, each ObjectAnimator starts from the view's current scale, so an icon
     * shrunk to 0.5 grows back to 1. Alpha is restored at once, without animation.
     */
    public void resetIconScale(final ImageView target) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", 1);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", 1);
        target.setAlpha(1f);
        scaleXAnimator.start();
        scaleYAnimator.start();
    }

    /**
     * Flags the report with "1" on the first scan and "0" otherwise, before onScanFinished clears
     * the preference.
     */
    public void startScan() {
        scanReport = new ScanReport();
        if (PreferenceHelper.getInstance().isFirstScan()) {
            scanReport.setPackageName("1");

        } else {
            scanReport.setPackageName("0");

        }
        startTime = System.currentTimeMillis();

        // The virus panel is shown as active and privacy stays dimmed. The progress icon stays
        // hidden until the spin set fades it in.
        scanMessage.setText(getResources().getText(R.string.message_scanning_risks));
        mainVirusLayout.setAlpha(1.0f);
        mainPrivacyLayout.setAlpha(0.2f);
        progressIcon.setAlpha(0.0f);
        virusLayout.setBackgroundResource(R.drawable.bg_scan_bottom);
        privacyLayout.setBackgroundResource(R.drawable.bg_scan_bottom);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.4f, 0.5f, 1.4f, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

        AnimationSet animationSet = new AnimationSet(true);
        alphaAnimation.setDuration(300);
        scaleAnimation.setDuration(300);
        animationSet.addAnimation(alphaAnimation);
        animationSet.addAnimation(scaleAnimation);

        // The set ends when its longer member, the 400 ms text fade, ends, and only then does the
        // scan start.
        Animator progressLayoutAnimator = ObjectAnimator.ofFloat(progressLayout, "alpha", 0.6f, 1f).setDuration(200);
        Animator progressTextAnimator = ObjectAnimator.ofFloat(progressTextLayout, "alpha",0,1).setDuration(400);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(progressLayoutAnimator).with(progressTextAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The scan is handed to ScanManager before rotateAnimator is assigned a few lines
                // below.
                ScanManager.getInstance(SecurityScanActivity.this).startScan(scanListener);
                AnimatorSet spinSet = new AnimatorSet();

                Animator fadeIn = ObjectAnimator.ofFloat(progressIcon, "alpha", 0, 1).setDuration(1000);
                // 600 ms per full turn with a linear interpolator gives a steady 600 degrees per
                // second. It repeats until the scan finishes or the user exits.
                rotateAnimator = ObjectAnimator.ofFloat(progressIcon, "rotation", 0, 360).setDuration(600);
                rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                rotateAnimator.setRepeatMode(ObjectAnimator.RESTART);
                rotateAnimator.setInterpolator(new LinearInterpolator());

                spinSet.playTogether(fadeIn, rotateAnimator);
                spinSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet.start();
    }

    /**
     * Each callback updates part of the screen and scanReport. onVirusScanFinished switches the
     * message to privacy scanning and starts the privacy shake, and onScanFinished ends the page.
     */
    private final ScanListener scanListener = new ScanListener() {

        @Override
        public void onScanFinished(long size) {
            // rotateAnimator and both shakes are read without null checks, so this relies on
            // startIconAnimators and the fade set in startScan having already run.
            rotateAnimator.cancel();
            privateAnimator.cancel();
            virusAnimator.cancel();
            ScanNotifier.notifyScanFinished(getApplicationContext());
            // finishScanFlow opens the result page and calls finish. The preference and report
            // writes below still run in this callback.
            finishScanFlow();
            // Cleared only after a finished scan, so a scan that is exited keeps the next visit
            // counted as a first scan. The stored time feeds determineInitialStatus.
            PreferenceHelper.getInstance().setFirstScan(false);
            PreferenceHelper.getInstance().setLong("LAST_SCAN_TIME", System.currentTimeMillis());

            // Elapsed milliseconds as text: a start at 10,000 and a finish at 13,500 store "3500".
            scanReport.setTitle((System.currentTimeMillis() - startTime) + "");

            // "2" marks a full scan and "1" any other.
            if (ScanManager.getInstance(SecurityScanActivity.this).isFullScan()) {
                scanReport.setDescription("2");
            } else {
                scanReport.setDescription("1");
            }
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void onProgress(float percent) {
            // The float is truncated, so 94.9 shows as 94 and triggers the icon fade. The fade
            // runs for each callback that truncates to 94, and not at all if none does.
            int shownPercent = (int) percent;
            progressText.setText("" + shownPercent);
            if (shownPercent == 94) {
                fadeProgressIcon();
            }
            progressView.setProgress((float) shownPercent);
        }

        @Override
        public void onVirusStatusChanged() {
            updateTopStatus(ScanCategory.VIRUS, true);
        }

        @Override
        public void onScanEvent(ScanEvent scanEvent) {
            switch (scanEvent) {

                case START_VIRUSES:
                    // Posted to handler so the shake start and the message change run on the main
                    // thread.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            virusAnimator.start();
                            scanMessage.setText(getResources().getText(R.string.message_scanning_risks));
                        }
                    });
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onPrivacyScanFinished(final int count) {
            privateAnimator.cancel();
            virusAnimator.cancel();
            // The listener's start runs when the count begins fading in, after the 400 ms icon
            // shrink. That is when the count replaces the icon and the top status settles.
            animateResultIcons(privateIcon, privateCountText, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    privateCountText.setText(count + "");

                    updateTopStatus(ScanCategory.PRIVATE, true);
                    privateIcon.setVisibility(View.GONE);
                    privateCountText.setVisibility(View.VISIBLE);
                    mainVirusLayout.setAlpha(1.0f);
                    mainPrivacyLayout.setAlpha(1.0f);
                    privacyLayout.setBackgroundResource(R.drawable.bg_scan_bottom_alpha);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The icon is already gone, so restoring its scale and alpha only prepares it
                    // for being shown again.
                    resetIconScale(privateIcon);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    resetIconScale(privateIcon);
                }

            });

            // Threat, risky-app and score values are read from ScanManager at this moment, not
            // taken from the callback's count.
            scanReport.setThreatCount(ScanManager.getInstance(SecurityScanActivity.this).getThreatApps().size());
            scanReport.setLevel(ScanManager.getInstance(SecurityScanActivity.this).getRiskyApps().size());
            scanReport.setScore(ScanManager.getInstance(SecurityScanActivity.this).getScore());
        }

        @Override
        public void onVirusScanFinished(final Map<String, AppInfo> infectedApps, Map<String, AppInfo> privacyApps, long takeTime) {
            // openResultPage reads this sum to pick its message. With 2 infected apps, 1 virus
            // file and 1 privacy app, the count is 4.
            threatCount = infectedApps.size() + privacyApps.size() + ScanManager.getInstance(SecurityScanActivity.this).getVirusFileCount();
            scanMessage.setText(getResources().getText(R.string.message_scanning_privacy));
            // The virus shake stops before its icon shrinks into the count.
            virusAnimator.cancel();
            animateResultIcons(virusIcon, virusCountText, new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Shows infected apps plus virus files, so 2 infected apps and 1 virus file
                    // show 3. Privacy apps are left for the privacy count.
                    virusCountText.setText((infectedApps.size() + ScanManager.getInstance(SecurityScanActivity.this).getVirusFileCount()) + "");
                    updateTopStatus(ScanCategory.VIRUS, true);
                    virusIcon.setVisibility(View.GONE);
                    virusCountText.setVisibility(View.VISIBLE);
                    virusLayout.setBackgroundResource(R.drawable.bg_scan_bottom_alpha);
                    mainVirusLayout.setAlpha(1.0f);
                    mainPrivacyLayout.setAlpha(1.0f);

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Starts the privacy stage's shake once the virus count has faded in.
                    privateAnimator.start();
                    resetIconScale(virusIcon);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    privateAnimator.start();
                    resetIconScale(virusIcon);
                }

            });

            // type holds the infected-app count and ignoredCount the privacy-app count.
            scanReport.setType(infectedApps.size());
            scanReport.setIgnoredCount(privacyApps.size());
            List<String> whitelist = new ArrayList<String>();
            List<String> ignoredPathList = new ArrayList<String>();
            List<String> names = new ArrayList<String>();
            List<String> privacyPaths = new ArrayList<String>();
            // One pass over the infected map keeps the ignoredPathList keys and the whitelist
            // names index-aligned. The map keys are stored as the paths.
            for (Map.Entry<String, AppInfo> entry : infectedApps.entrySet()) {
                ignoredPathList.add(entry.getKey());
                whitelist.add((entry.getValue()).getName());
            }

            // names and privacyPaths are filled in the same pass, so they stay index-aligned too.
            for (Map.Entry<String, AppInfo> entry : privacyApps.entrySet()) {
                names.add((entry.getValue()).getName());
                privacyPaths.add((entry.getValue()).getFilePath());
            }
            scanReport.setPaths(privacyPaths);
            scanReport.setNames(names);
            scanReport.setIgnoredPaths(ignoredPathList);
            scanReport.setWhitelist(whitelist);

        }

        @Override
        public void onStatusChanged(RiskReport.Level oldLevel, RiskReport.Level newLevel) {
        }
    };


    /**
     * Shrinks the icon through 1.0, 1.3 and 0.5 while fading it to 0.2 over 400 ms, then fades
     * countText up from 0.2. The caller's listener is attached to the count set, so its callbacks
     * fire around the count fade, not the icon shrink.
     */
    public void animateResultIcons(final ImageView target, final TextView countText, final Animator.AnimatorListener animatorListener) {
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(target, "scaleX", 1.0f, 1.3f, 0.5f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(target, "scaleY", 1.0f, 1.3f, 0.5f);

        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(target, "alpha", 1.0f, 0.2f);

        shrinkX.setDuration(400);
        shrinkY.setDuration(400);
        fadeOut.setDuration(400);

        AnimatorSet iconSet = new AnimatorSet();
        iconSet.play(shrinkX).with(shrinkY).with(fadeOut);


        ObjectAnimator countFadeIn = ObjectAnimator.ofFloat(countText, "alpha", 0.2f, 1.0f);
        fadeOut.setDuration(400);
        final AnimatorSet countSet = new AnimatorSet();
        countSet.play(countFadeIn);
        countSet.addListener(animatorListener);

        // the count fades in once the icon has shrunk away
        iconSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                countSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });


        iconSet.start();
    }

    /**
     * Trojans plus virus files decide danger in every stage. VIRUS only raises the status to
     * DANGER when that sum is above 0 and otherwise leaves it unchanged, while PRIVATE always
     * picks danger, risky or optimizable. With 0 trojans, 0 virus files and a risk count of 2,
     * PRIVATE shows the risky title and the RISK colour.
     */
    private void updateTopStatus(final ScanCategory category, final boolean play) {

        int virusCount = ScanManager.getInstance(this).getTrojans().size() + ScanManager.getInstance(this).getVirusFileCount();
        Log.d("", virusCount + "");
        switch (category) {
            case VIRUS:
                if (virusCount > 0) {
                    topTitleText.setText(getResources().getText(R.string.message_top_danger));
                    applyStatus(RiskReport.Level.DANGER);
                }
                break;
            case PRIVATE:
                if (virusCount > 0) {
                    topTitleText.setText(getResources().getText(R.string.message_top_danger));
                    applyStatus(RiskReport.Level.DANGER);
                } else if (ScanManager.getInstance(this).getRiskCount() > 0) {
                    topTitleText.setText(getResources().getText(R.string.message_top_Risky));
                    applyStatus(RiskReport.Level.RISK);
                } else {
                    topTitleText.setText(getResources().getText(R.string.message_top_optimizable));
                    applyStatus(RiskReport.Level.SAFETY);
                }
                break;
            case GARBAGE:
                if (virusCount > 0) {
                    topTitleText.setText(getResources().getText(R.string.message_top_danger));
                    applyStatus(RiskReport.Level.DANGER);
                } else if (ScanManager.getInstance(this).getRiskCount() > 0) {
                    topTitleText.setText(getResources().getText(R.string.message_top_Risky));
                    applyStatus(RiskReport.Level.RISK);
                } else if (ScanManager.getInstance(this).getGarbageSize() >= 0) {
                    topTitleText.setText(getResources().getText(R.string.message_top_optimizable));
                    applyStatus(RiskReport.Level.SAFETY);
                } else {
                    topTitleText.setText(getResources().getText(R.string.message_top_secure));
                    applyStatus(RiskReport.Level.SAFETY);
                }
                // With play set, the GARBAGE branch also records the scan time.
                if (play) {
                    PreferenceHelper.getInstance().setLong("LAST_SCAN_TIME", System.currentTimeMillis());
                }
                break;
            // CLIPBOARD and SDCARD change nothing. BROWSER has no case, so it also leaves the
            // status unchanged.
            case CLIPBOARD:
            case SDCARD:
                break;
        }

    }

    /**
     * Stages that updateTopStatus can score. This activity passes only VIRUS and PRIVATE.
     */
    public enum ScanCategory {
        VIRUS,
        PRIVATE,
        BROWSER,
        CLIPBOARD,
        SDCARD,
        GARBAGE
    }

    /**
     * Animators stop before the engine finishes and the next pages open, so no repeating animation
     * is left running as this activity closes.
     */
    private void finishScanFlow() {
        cancelAnimators();
        SecurityEngine.getInstance().finishScan();
        openResultPage();
        finish();
    }

    private void openResultPage() {
        // Without a callback class no page opens, though finishScanFlow still closes this one.
        if (SecuritySetup.callbackClass != null) {
            Intent intent = new Intent(this, SecuritySetup.callbackClass);
            intent.putExtra("title", "" + getString(R.string.result_activity_title));
            // A count of 0 selects the no-threat text. Otherwise the count is formatted into the
            // message as a string, so 4 gives "4".
            if (threatCount == 0) {
                intent.putExtra("content", getString(R.string.result_activity_content_2));
            } else {
                intent.putExtra("content", getString(R.string.result_activity_content_1, "" + threatCount));
            }
            startActivity(intent);
            // Findings open the review of the results above the result page.
            if (ScanManager.getInstance(this).getRiskLevel() != RiskReport.Level.SAFETY) {
                startActivity(new Intent(this, ScanResultActivity.class)
                        .putExtra(Extras.Keys.SCAN_TYPE, ScanEnums.ScanType.SECURITY_SCAN));
            }
        }
    }

    private void cancelAnimators() {
        // Both shakes are built together in startIconAnimators, so the virus null check covers the
        // private one as well. Pressing back before that post runs finds both null.
        if (virusAnimator != null) {
            virusAnimator.cancel();
            privateAnimator.cancel();
        }
        // The ripple and the progress spin repeat forever, so they stop here too.
        if (rippleSet != null) {
            rippleSet.cancel();
        }
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }
    }

    private void applyStatus(final RiskReport.Level status) {
        setStatus(status);
    }


    /**
     * The start colour comes from the previous status: red, yellow, or blue for any other level.
     * The end colour comes from the new status. The first call paints the end colour at once.
     * Later calls fade the root background and the progress colour over 1000 ms, and skip the fade
     * when both colours are equal, as for RISK followed by RISK.
     */
    public void setStatus(final RiskReport.Level newStatus) {
        final Integer startColor;
        if (currentStatus == RiskReport.Level.DANGER) {
            startColor = getResources().getColor(R.color.security_red_main);
        } else if (currentStatus == RiskReport.Level.RISK) {
            startColor = getResources().getColor(R.color.security_yellow_main);
        } else {
            startColor = getResources().getColor(R.color.security_blue_main);
        }
        // A level other than DANGER, RISK or SAFETY keeps 0 here, the ARGB value for fully
        // transparent.
        Integer endColor = 0;

        switch (newStatus) {
            case DANGER:
                statusText.setTextColor(getResources().getColor(R.color.security_red_main));
                endColor = getResources().getColor(R.color.security_red_main);
                break;
            case RISK:
                // RISK also sets the yellow background resource at once, and a running fade then
                // repaints it frame by frame.
                rootLayout.setBackgroundResource(R.color.security_yellow_main);

                statusText.setTextColor(getResources().getColor(R.color.security_yellow_main));
                endColor = getResources().getColor(R.color.security_yellow_main);
                break;
            case SAFETY:
                statusText.setTextColor(getResources().getColor(R.color.security_blue_main));
                endColor = getResources().getColor(R.color.security_blue_main);
                break;
        }
        currentStatus = newStatus;
        progressView.setStatus(newStatus);
        if (firstStatusUpdate) {
            rootLayout.setBackgroundColor(endColor);
            firstStatusUpdate = false;
        } else {
            ValueAnimator anim = ValueAnimator.ofObject(new ArgbEvaluator(), startColor, endColor);
            final Integer finalEndColor = endColor;
            {
                // Negation maps distinct ints to distinct ints, so this comparison behaves like
                // comparing the colours directly. The fade runs only when the colour changes.
                int startS = -startColor.intValue();
                int endS = -finalEndColor.intValue();
                if (startS != endS) {
                    anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator valueAnimator) {
                            rootLayout.setBackgroundColor((Integer) valueAnimator.getAnimatedValue());
                            progressView.setProgressColor((Integer) valueAnimator.getAnimatedValue());
                            progressView.invalidate();

                        }
                    });
                    anim.setDuration(1000);
                    anim.start();
                }
            }


        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Back is consumed here and goes through exitScan, which also cancels the ScanManager
            // scan; other keys go on to the system.
            case KeyEvent.KEYCODE_BACK:
                exitScan();
                finish();
                break;
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    /**
     * Does not finish the activity. Each caller finishes right after calling it.
     */
    public void exitScan() {
        StatsReporter.trackEvent("Back_Security_Scan_Page");
        progressLayout.setVisibility(View.GONE);
        // The cancel flag is set on ScanManager before the animators stop.
        ScanManager.getInstance(this).setCancelled(true);
        cancelAnimators();
    }

    /**
     * The first scan gives RISK. After that, a stored DANGER gives DANGER whatever the issue
     * count. Then a missing or old scan time gives RISK. Within 12 hours, a stored RISK stays RISK
     * and anything else gives SAFETY.
     */
    public void determineInitialStatus() {
        if (PreferenceHelper.getInstance().isFirstScan()) {

            applyStatus(RiskReport.Level.RISK);
            return;
        } else {
            long scanDelta;
            // A stored 0, which is also the default, counts as never scanned and gives RISK.
            long lastScanTime = PreferenceHelper.getInstance().getLong("LAST_SCAN_TIME", Long.valueOf(0L));
            // Last statuses are compared against the string form of each level.
            if (ScanManager.getInstance(this).getLastStatus().equals(RiskReport.Level.DANGER + "")) {
                if (ScanManager.getInstance(this).getIssueCount() > 1) {
                    applyStatus(RiskReport.Level.DANGER);
                } else {

                    applyStatus(RiskReport.Level.DANGER);
                }
            } else if (lastScanTime == 0) {

                applyStatus(RiskReport.Level.RISK);
            } else {
                scanDelta = (System.currentTimeMillis() - lastScanTime);
                // 86,400,000 ms is 24 hours and 43,200,000 ms is 12 hours. Both branches give
                // RISK, so any scan at least 12 hours old does. A scan 13 hours ago gives a delta
                // of 46,800,000 and RISK.
                if (scanDelta >= 1000 * 60 * 60 * 24) {

                    applyStatus(RiskReport.Level.RISK);
                } else if (scanDelta >= 1000 * 60 * 60 * 12) {

                    applyStatus(RiskReport.Level.RISK);
                } else {
                    if (ScanManager.getInstance(this).getLastStatus().equals(RiskReport.Level.RISK + "")) {
                        if (ScanManager.getInstance(this).getIssueCount() > 1) {

                            applyStatus(RiskReport.Level.RISK);
                        } else {

                            applyStatus(RiskReport.Level.RISK);
                        }
                    } else if (ScanManager.getInstance(this).getLastStatus().equals(RiskReport.Level.OPTIMIZABLE + "")) {

                        applyStatus(RiskReport.Level.SAFETY);
                    } else {

                        applyStatus(RiskReport.Level.SAFETY);
                    }
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // The home item goes through onBackPressed, which records the page and cancels the scan.
        // Other items go to the base class.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    /**
     * Reached from the home menu item, since the back key is consumed in onKeyDown. Like the back
     * key, it cancels the scan through exitScan.
     */
    @Override
    public void onBackPressed() {
        // The back key handled in onKeyDown skips this page record, though both paths log the exit
        // event in exitScan.
        StatsReporter.trackPage(SecurityScanActivity.this);
        exitScan();
        finish();
    }
}
