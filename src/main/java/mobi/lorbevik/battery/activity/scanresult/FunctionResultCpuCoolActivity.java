/*
 * Shows the result screen after a CPU cooling run. It binds a collapsing-toolbar layout, then
 * either slides the result in at once (when the intent carries a dropped-temperature extra) or
 * first shows a cooling dialog whose dismissal slides it in. Card fragments declared in the layout
 * are looked up, weather and two ads are loaded into them, and each card gets a listener that logs
 * show and click events and launches another feature on click. Setup order matters: views are
 * bound before anything reads them, and the card fields are filled before listeners are attached.
 * One Handler carries every delayed task so that onDestroy can cancel them together.
 */
package mobi.lorbevik.battery.activity.scanresult;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.dialog.ScanResultDialog;
import mobi.lorbevik.battery.fragment.card.CardAdItemFragment;
import mobi.lorbevik.battery.fragment.card.CardFragment;
import mobi.lorbevik.battery.fragment.card.CardWeatherFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultBatteryGuardFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultCleanNotiFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultJunkCleanFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultPhoneBoostFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultSecurityFragment;
import mobi.lorbevik.battery.fragment.normal.ResultDialogHelper;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.util.SystemGuardUtil;
import mobi.lorbevik.battery.receiver.CustomDeviceAdminReceiver;
import mobi.lorbevik.battery.receiver.NotiAggregateReceiver;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DebugLog;

import org.norralor.notiaggregatelib.NotiAggregate;

/**
 * Listens for clicks itself so that the back layout can route through onClick.
 */
public class FunctionResultCpuCoolActivity extends BaseScanResultActivity implements View.OnClickListener {
    private final String logTag = "ResultSafetyActivity";

    private ImageView arrowImage;
    private CardWeatherFragment weatherCardFragment;
    private CardAdItemFragment adCardFragment;
    private CardAdItemFragment secondAdCardFragment;
    private AppBarLayout appBarLayout;
    private NestedScrollView scrollView;

    /**
     * Created when the activity is constructed, so it posts to the main thread's looper; the promo
     * dialog and the cooling dialog are both scheduled through it.
     */
    private Handler handler = new Handler();
    List<Object> pendingItems = new ArrayList<>();

    private RelativeLayout headerLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private TextView toolbarTitle;
    private RelativeLayout backLayout;
    private RelativeLayout resultContainer;
    private RelativeLayout promptLayout;

    private ScanResultDialog coolingDialog;

    /**
     * Overwritten from the "title" extra, which makes it null when the intent lacks that extra.
     */
    private String title = "";

    private CardWhiteResultCleanNotiFragment notiCleanCard;
    private CardWhiteResultJunkCleanFragment junkCleanCard;
    private CardWhiteResultPhoneBoostFragment phoneBoostCardFragment;
    private CardWhiteResultSecurityFragment securityCardFragment;
    private CardWhiteResultBatteryGuardFragment batteryGuardCard;
    private TextView titleText;

    @Override
    public int getSourceType() {
        return 1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result_cpu_cool);
        // Must run first, because handleIntent and setListeners dereference the views bound here.
        initViews();
        readIntentExtras(getIntent());
        handleIntent(getIntent());
        setListeners();

        // Fills the card fields that setCardListeners calls methods on, so it has to run before
        // setCardListeners.
        selectInitialCard();
        // Schedules the promo dialog three seconds after creation, not at once.
        showPromoDialog(this);

        setCardListeners();

        EventReporter.logEvent("CPUCoolerResultShowCount", sourceTag, null);
    }

    /**
     * The runnable holds the activity and uses it to build the dialog; posting through the shared
     * handler lets onDestroy drop it if it has not yet run.
     */
    private void showPromoDialog(final Activity activity) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ResultDialogHelper dialogHelper = new ResultDialogHelper(activity);
                dialogHelper.setDialogStyle(1);
                dialogHelper.showDialog();
            }
        }, 3000);
    }



    private void readIntentExtras(Intent intent) {
        String label = intent.getStringExtra("label");
        title = intent.getStringExtra("title");

        if (TextUtils.isEmpty(label)) {
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Looks up the card fragments by id through the support FragmentManager. Every step sits in
     * one try block, so any exception is logged and the remaining steps are skipped. Such an
     * exception can be a failed cast or a call to loadWeather when no weather fragment was found.
     */
    public void selectInitialCard() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        if (fragmentManager != null) {
            try {
                weatherCardFragment = (CardWeatherFragment) fragmentManager.findFragmentById(R.id.go);
                adCardFragment = (CardAdItemFragment) fragmentManager.findFragmentById(R.id.gj);
                secondAdCardFragment = (CardAdItemFragment) fragmentManager.findFragmentById(R.id.gl);


                notiCleanCard = (CardWhiteResultCleanNotiFragment)fragmentManager.findFragmentById(R.id.gr);
                batteryGuardCard = (CardWhiteResultBatteryGuardFragment)fragmentManager.findFragmentById(R.id.gq);
                junkCleanCard = (CardWhiteResultJunkCleanFragment) fragmentManager.findFragmentById(R.id.gs);

                securityCardFragment = (CardWhiteResultSecurityFragment) fragmentManager.findFragmentById(R.id.gt);
                phoneBoostCardFragment = (CardWhiteResultPhoneBoostFragment) fragmentManager.findFragmentById(R.id.gu);

                initCards(notiCleanCard, batteryGuardCard);

                weatherCardFragment.loadWeather();

                if (adCardFragment != null) {
                    adCardFragment.setBackgroundColorRes(R.color.h_);
                    // When this first ad reports it has loaded, the scroll view is moved back to
                    // its origin; the null check covers a layout without the scroll view.
                    adCardFragment.loadAd("62005", 320, 300, "CPU_COOL_RESULT_1", new CardAdItemFragment.AdLoadListener() {
                        @Override
                        public void onAdLoaded() {
                            if (scrollView != null) {
                                scrollView.setScrollX(0);
                                scrollView.setScrollY(0);
                            }
                        }
                    });
                }

                if (secondAdCardFragment != null) {
                    secondAdCardFragment.setBackgroundColorRes(R.color.h_);
                    // No listener is passed here, so loading the second ad leaves the scroll
                    // position alone.
                    secondAdCardFragment.loadAd("62006", 320, 300, "CPU_COOL_RESULT_2", null);
                }


            } catch (Exception e) {
                // getMessage() may return null, in which case null is what gets logged.
                DebugLog.logError(logTag, e.getMessage());
            }
        }
    }

    /**
     * Each card logs a show event when shown and a click event when clicked, both tagged with
     * sourceTag. The click then starts a different feature.
     */
    private void setCardListeners() {

        notiCleanCard.setCardActionListener(new CardFragment.CardActionListener() {
            @Override
            public void onCardClick() {
                EventReporter.logEvent("CPUCoolResultNotiCleanCardClick", sourceTag, null);
                // The shared static source is set before the permission check, so it stays "CPUC"
                // when permission has to be requested. It becomes "CJRC" only after aggregation
                // has started.
                NotiAggregateReceiver.source = "CPUC";
                if (NotiAggregate.checkPermission(FunctionResultCpuCoolActivity.this)) {
                    // Ads are preloaded only when permission is already granted, just before the
                    // aggregate result activity is launched by class name.
                    AdManager.preloadAd();
                    NotiAggregate.startAggregateAndExtra(FunctionResultCpuCoolActivity.this, "mobi.lorbevik.battery.activity.NotiAggregateResultActivity", "WhiteResultCard");
                    NotiAggregateReceiver.source = "CJRC";
                } else {
                    NotiAggregate.requestPermission(FunctionResultCpuCoolActivity.this);
                }
            }

            @Override
            public void onCardShow() {
                EventReporter.logEvent("CPUCoolResultNotiCleanCardShow", sourceTag, null);
            }
        });

        batteryGuardCard.setCardActionListener(new CardFragment.CardActionListener() {

            @Override
            public void onCardClick() {

                EventReporter.logEvent("CPUCoolResultBDefenderCardClick", sourceTag, null);
                // The static source is set before the device-admin request so the receiver can
                // read which screen started it.
                CustomDeviceAdminReceiver.source = "CPUC";
                SystemGuardUtil.requestDeviceAdmin(FunctionResultCpuCoolActivity.this);
            }

            @Override
            public void onCardShow() {
                EventReporter.logEvent("CPUCoolResultBDefenderCardShow", sourceTag, null);
            }
        });

        junkCleanCard.setCardActionListener(new CardFragment.CardActionListener() {

            @Override
            public void onCardClick() {
                EventReporter.logEvent("CPUCoolResultJunkCleanCardClick", sourceTag, null);
                // The same argument, 6, is passed to the junk-clean, security and phone-boost
                // launchers.
                ActivityLauncher.startJunkClean(FunctionResultCpuCoolActivity.this, 6);
            }

            @Override

            public void onCardShow() {
                EventReporter.logEvent("CPUCoolResultJunkCleanCardShow", sourceTag, null);
            }
        });

        securityCardFragment.setCardActionListener(new CardFragment.CardActionListener() {

            @Override
            public void onCardClick() {
                EventReporter.logEvent("CPUCoolResultSecurityCardClick", sourceTag, null);
                ActivityLauncher.showSecurityLoading(6);
            }

            @Override
            public void onCardShow() {
                EventReporter.logEvent("CPUCoolResultSecurityCardShow", sourceTag, null);
            }
        });

        phoneBoostCardFragment.setCardActionListener(new CardFragment.CardActionListener() {

            @Override
            public void onCardClick() {
                EventReporter.logEvent("CPUCoolResultPhoneBoostCardClick", sourceTag, null);
                ActivityLauncher.showPhoneBoostLoading(6);
            }

            @Override
            public void onCardShow() {
                EventReporter.logEvent("CPUCoolResultPhoneBoostCardShow", sourceTag, null);
            }
        });

    }


    /**
     * applyTitleGradient has to run before showTemperatureState, because it assigns titleText and
     * the latter calls setText on it.
     */
    private void handleIntent(Intent intent) {
        pendingItems.clear();
        if(intent != null) {
            applyTitleGradient();
            showTemperatureState(intent);

        }
    }



    /**
     * Both gradient ends use the same colour, so the shader paints the title in one solid colour
     * from y 0 to the text size. MIRROR repeats that beyond the range. The shader is only applied
     * when the view exists.
     */
    private void applyTitleGradient() {
        titleText = (TextView) findViewById(R.id.gd);
        if (titleText != null) {
            LinearGradient linearGradient = new LinearGradient(0,
                    0, 0, titleText.getPaint().getTextSize(),
                    getResources().getColor(R.color.f8),
                    getResources().getColor(R.color.f8),
                    Shader.TileMode.MIRROR);

            titleText.getPaint().setShader(linearGradient);
        }
    }

    /**
     * The result container is made INVISIBLE rather than GONE, so it keeps its layout space while
     * waiting to slide in. The prompt layout is removed entirely.
     */
    private void showTemperatureState(Intent intent) {
        resultContainer.setVisibility(View.INVISIBLE);
        promptLayout.setVisibility(View.GONE);
        // A non-empty dropped-temperature extra means cooling is already finished, so the result
        // slides in straight away. Otherwise the dialog runs first, and its dismissal triggers the
        // slide-in.
        if (!TextUtils.isEmpty(intent.getStringExtra("CPUDropedTempRature"))) {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(R.string.ha);
            toolbarTitle.setText(getResources().getString(R.string.ha));
            slideInResult();
        } else {
            titleText.setText(getString(R.string.lf));
            toolbarTitle.setText(getString(R.string.lf));
            coolingDialog = new ScanResultDialog(this, 3, null);
            coolingDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            slideInResult();
                        }
                    });
            // The dialog is shown 100 ms later through the handler, so onDestroy can cancel the
            // show if the activity goes away first.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    coolingDialog.show();
                }
            }, 100);
        }
    }

    /**
     * Installs the toolbar as the support action bar and caches the views. The rest of the class
     * uses these fields without null checks, except where noted.
     */
    private void initViews() {
        final Toolbar toolbar = (Toolbar) findViewById(R.id.ek);
        setSupportActionBar(toolbar);

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ga);
        appBarLayout = (AppBarLayout) findViewById(R.id.g_);

        toolbarTitle = (TextView) findViewById(R.id.gg);
        scrollView = (NestedScrollView) findViewById(R.id.gi);
        backLayout = (RelativeLayout) findViewById(R.id.em);
        promptLayout = (RelativeLayout) findViewById(R.id.gh);
        headerLayout = (RelativeLayout) findViewById(R.id.gc);
        arrowImage = (ImageView) findViewById(R.id.gf);
        resultContainer = (RelativeLayout) findViewById(R.id.g8);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Moves the arrow up by one of its own heights over 300 ms. REVERSE with repeat count 5 gives
     * six passes (up, down, up, down, up, down), so the arrow ends where it started after 1800 ms.
     */
    private void shakeArrow() {
        TranslateAnimation translateUP = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);

        translateUP.setDuration(300);
        translateUP.setRepeatMode(Animation.REVERSE);
        translateUP.setRepeatCount(5);
        translateUP.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        arrowImage.startAnimation(translateUP);
    }


    /**
     * Reached either directly from showTemperatureState or from the cooling dialog's dismiss
     * listener. The container is made visible before animating so the slide is seen.
     */
    private void slideInResult() {
        resultContainer.setVisibility(View.VISIBLE);
        // Y runs from one full container height below (1) to its laid-out position (0) over one
        // second, so the result rises into place.
        TranslateAnimation translateUP = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateUP.setDuration(1000);
        translateUP.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The arrow starts shaking only after the slide-in has finished.
                shakeArrow();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resultContainer.startAnimation(translateUP);
    }

    /**
     * Both layouts report clicks to onClick, but onClick acts only on the back layout's id, so
     * prompt clicks fall to the default branch.
     */
    private void setListeners() {

        backLayout.setOnClickListener(this);
        promptLayout.setOnClickListener(this);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The fraction collapsed is the offset's magnitude over the total scroll range.
                // For example, with a range of 400 and an offset of -200, the fraction is 0.5 and
                // the header alpha is 0.5. A zero range with a nonzero offset gives Infinity,
                // which takes the fully collapsed branch.
                float percentage = (float) Math.abs(verticalOffset) / appBarLayout.getTotalScrollRange();
                updateHeaderAlpha(percentage);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {

            // Opens the main activity, then still passes the key on to the superclass, so the
            // inherited back handling also runs.
            case KeyEvent.KEYCODE_BACK:
                openMainActivity();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // Only the back layout's id does anything; every other view is ignored.
        switch (v.getId()) {
            case R.id.em:
                openMainActivity();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        // Passing null removes every pending runnable on this handler, including the three-second
        // promo dialog and the 100 ms cooling-dialog show, so neither runs after destruction.
        handler.removeCallbacksAndMessages(null);
        // The cooling dialog exists only when the intent lacked the dropped-temperature extra,
        // hence the null check.
        if (coolingDialog != null) {
            coolingDialog.release();
        }
        super.onDestroy();
    }

    // Fades the header out while the app bar collapses; the toolbar title shows once fully collapsed.
    private void updateHeaderAlpha(float percentage) {

        // At 1 or above the app bar is fully collapsed, so the header is hidden and the toolbar
        // title takes over. Below that the header fades linearly: 0.25 gives alpha 0.75 with the
        // toolbar title hidden. A negative value is treated as collapsed.
        if (percentage >= 1 || percentage < 0) {
            headerLayout.setAlpha(0);
            toolbarTitle.setVisibility(View.VISIBLE);
        } else {
            headerLayout.setAlpha(1 - percentage);
            toolbarTitle.setVisibility(View.INVISIBLE);

        }
    }
}
