/*
 * Drives the result screen shown after a phone boost. It reads a cleaned-space byte count and a
 * memory percentage from the launching intent, fills the header texts, and shows a dialog; when
 * that dialog is dismissed the result list slides in and the header image then shakes. onCreate
 * fixes the order: views are looked up, the intent is applied, view listeners are attached, the
 * card fragments are fetched and loaded, and only then are card click listeners set, because those
 * listeners dereference the card fields. One Handler carries the delayed dialog show, and
 * onDestroy clears it.
 */
package mobi.lorbevik.battery.activity.scanresult;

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

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.dialog.ScanResultDialog;
import mobi.lorbevik.battery.fragment.card.CardAdItemFragment;
import mobi.lorbevik.battery.fragment.card.CardFragment;
import mobi.lorbevik.battery.fragment.card.CardWeatherFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultBatteryGuardFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultCleanNotiFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultCpuCoolFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultJunkCleanFragment;
import mobi.lorbevik.battery.fragment.card.whitecards.CardWhiteResultSecurityFragment;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.util.SystemGuardUtil;
import mobi.lorbevik.battery.receiver.CustomDeviceAdminReceiver;
import mobi.lorbevik.battery.receiver.NotiAggregateReceiver;
import mobi.lorbevik.battery.util.ActivityLauncher;

import org.norralor.notiaggregatelib.NotiAggregate;

public class FunctionResultPhoneBoostActivity extends BaseScanResultActivity implements View.OnClickListener {

    private ImageView headerImage;
    private TextView titleText;
    private TextView subtitleText;
    private NestedScrollView scrollView;
    private RelativeLayout closeLayout;
    private RelativeLayout bottomLayout;
    private AppBarLayout appBarLayout;
    private RelativeLayout resultContainer;
    private RelativeLayout toolbarLayout;
    private CollapsingToolbarLayout collapsingToolbar;
    private ScanResultDialog boostDialog;


    private CardWhiteResultCleanNotiFragment cleanNotiCard;
    private CardWhiteResultJunkCleanFragment junkCleanCard;
    private CardWhiteResultSecurityFragment securityCard;
    private CardWhiteResultCpuCoolFragment cpuCoolCard;
    private CardWeatherFragment weatherCard;
    private CardAdItemFragment topAdCard;
    private CardAdItemFragment bottomAdCard;
    private CardWhiteResultBatteryGuardFragment batteryGuardCard;

    private final String tag = "ResultSafetyActivity";

    @Override
    public int getSourceType() {
        return 3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_result_phone_boost);

        // Must run before processIntent, because applyResultData dereferences resultContainer,
        // bottomLayout and subtitleText, which are only assigned here.
        initViews();

        parseIntent(getIntent());

        // Fills titleText and sizeText, then applies the extras and schedules the dialog.
        processIntent(getIntent());

        setupListeners();

        selectInitialCard();

        // Runs after selectInitialCard because every listener call here goes through a card field
        // that selectInitialCard assigns.
        setupCardListeners();

        EventReporter.logEvent("PhoneBoostResultShowCount", sourceTag, null);
    }

    private void parseIntent(Intent intent) {
        String intentLabel = intent.getStringExtra("label");
        if (TextUtils.isEmpty(intentLabel)) {
        }
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Created on the UI thread during construction, so posted runnables such as the delayed dialog
     * show run on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Emptied at the start of every processIntent call.
     */
    List<Object> pendingResults = new ArrayList<>();


    /**
     * Looks up the card fragments already placed in the layout by their container ids, then starts
     * the weather and ad loads. Every step sits in one try block, so any exception, including a
     * failed cast, is printed and ends the remaining setup.
     */
    public void selectInitialCard() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        if (supportFragmentManager != null) {
            try {
                weatherCard = (CardWeatherFragment) supportFragmentManager.findFragmentById(R.id.go);
                topAdCard = (CardAdItemFragment) supportFragmentManager.findFragmentById(R.id.gj);
                bottomAdCard = (CardAdItemFragment) supportFragmentManager.findFragmentById(R.id.gl);

                cleanNotiCard = (CardWhiteResultCleanNotiFragment) supportFragmentManager.findFragmentById(R.id.gr);
                batteryGuardCard = (CardWhiteResultBatteryGuardFragment) supportFragmentManager.findFragmentById(R.id.gq);
                junkCleanCard = (CardWhiteResultJunkCleanFragment) supportFragmentManager.findFragmentById(R.id.gs);
                securityCard = (CardWhiteResultSecurityFragment) supportFragmentManager.findFragmentById(R.id.gt);
                cpuCoolCard = (CardWhiteResultCpuCoolFragment) supportFragmentManager.findFragmentById(R.id.gv);

                initCards(cleanNotiCard, batteryGuardCard);


                // Called without a null check, so a missing weather fragment throws here and the
                // two ad loads below are skipped.
                weatherCard.loadWeather();
                if (topAdCard != null) {
                    topAdCard.setBackgroundColorRes(R.color.h_);
                    // Both ad cards request a 320 by 300 slot under their own placement name; only
                    // the top one passes a listener.
                    topAdCard.loadAd("62005", 320, 300, "PHONE_BOOST_RESULT_1", new CardAdItemFragment.AdLoadListener() {
                        @Override
                        public void onAdLoaded() {
                            // Once the top ad has loaded, both scroll offsets are reset to the
                            // origin.
                            if (scrollView != null) {
                                scrollView.setScrollX(0);
                                scrollView.setScrollY(0);

                            }
                        }
                    });
                }

                if (bottomAdCard != null) {
                    bottomAdCard.setBackgroundColorRes(R.color.h_);
                    bottomAdCard.loadAd("62006", 320, 300, "PHONE_BOOST_RESULT_2", null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private TextView sizeText;

    private void processIntent(Intent intent) {
        // Cleared before the null check, so even a null intent leaves the list empty.
        pendingResults.clear();
        if (intent != null) {
            initTitleViews();

            applyResultData(intent);
        }
    }

    private void initTitleViews() {
        // Assigned here rather than in initViews, so applyResultData depends on this running
        // first.
        sizeText = (TextView) findViewById(R.id.ge);
        titleText = (TextView) findViewById(R.id.gd);

        if (titleText != null) {
            // Both gradient stops use the same colour, so the shader paints the text in that
            // single colour across the text height; MIRROR repeats it beyond that height.
            titleText.getPaint().setShader(new LinearGradient(0, 0, 0, titleText.getPaint().getTextSize(),
                    getResources().getColor(R.color.f8), getResources().getColor(R.color.f8), Shader.TileMode.MIRROR));
        }
    }

    private void applyResultData(Intent intent) {
        resultContainer.setVisibility(View.INVISIBLE);
        bottomLayout.setVisibility(View.GONE);

        // Both extras default to 0 when absent, which sends the screen down the nothing-freed
        // branch below.
        int memoryPercent = intent.getIntExtra(USE_MEMORY_KEY, 0);
        long cleanSpace = intent.getLongExtra(CLEAN_SPACE_KEY, 0);
        // With zero or negative space, title and subtitle get the same plain string and the size
        // line is hidden. Otherwise the percentage gets a "%" suffix before being formatted into
        // the template, so 45 becomes "45%".
        if (cleanSpace <= 0) {
            titleText.setText(getResources().getString(R.string.j6));
            subtitleText.setText(getResources().getString(R.string.j6));
            sizeText.setVisibility(View.GONE);
        } else {
            String memoryText = String.format(MyApp.getAppContext().getString(R.string.j8), memoryPercent
                    + "%");
            titleText.setText(memoryText);
            subtitleText.setText(memoryText);
            sizeText.setVisibility(View.VISIBLE);
            // The byte count goes through formatSize, so 1500 bytes is shown as "1.46KB".
            String sizeLine = String.format(MyApp.getAppContext().getString(R.string.j7),
                    formatSize(cleanSpace));
            sizeText.setText(sizeLine);


        }

        // The result list stays invisible until this dialog is dismissed; slideInResult is the
        // only place that makes it visible again.
        boostDialog = new ScanResultDialog(this, 2, null);
        boostDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                slideInResult();
            }
        });
        // The show is posted 100 ms later rather than called now; onDestroy removes the callback
        // if the activity dies first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boostDialog.show();
            }
        }, 100L);
    }

    private void initViews() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.ek);
        setSupportActionBar(toolbar);
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.ga);
        appBarLayout = (AppBarLayout) findViewById(R.id.g_);
        subtitleText = (TextView) findViewById(R.id.gg);
        scrollView = ((NestedScrollView) findViewById(R.id.gi));
        closeLayout = (RelativeLayout) findViewById(R.id.em);
        bottomLayout = (RelativeLayout) findViewById(R.id.gh);
        toolbarLayout = (RelativeLayout) findViewById(R.id.gc);
        headerImage = (ImageView) findViewById(R.id.gf);
        resultContainer = (RelativeLayout) findViewById(R.id.g8);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void shakeHeader() {
        // Moves the header image from its place up by one full height of itself.
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, -1.0F);
        animation.setDuration(300L);
        animation.setRepeatMode(Animation.REVERSE);
        // Five repeats means six 300 ms passes alternating up and down, so the image ends back
        // where it started after 1.8 s.
        animation.setRepeatCount(5);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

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
        headerImage.startAnimation(animation);
    }

    private void slideInResult() {
        // Must be made visible before animating, since applyResultData left it INVISIBLE and an
        // invisible view shows no animation.
        resultContainer.setVisibility(View.VISIBLE);
        // Starts one full own-height below its final place and rises into place over one second;
        // its end listener then starts the header shake.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,
                0.0F, Animation.RELATIVE_TO_SELF, 0.0F, Animation.RELATIVE_TO_SELF, 1.0F, Animation.RELATIVE_TO_SELF, 0.0F);
        animation.setDuration(1000L);
        animation.setAnimationListener(new TranslateAnimation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                shakeHeader();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        resultContainer.startAnimation(animation);
    }

    private void setupListeners() {
        closeLayout.setOnClickListener(this);
        bottomLayout.setOnClickListener(this);

        // Feeds the collapse fraction to updateHeaderFade on every app-bar offset change.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // verticalOffset is zero when the bar is fully expanded and grows more negative as
                // it collapses; with a range of 200, an offset of -50 gives 0.25.
                float offset = Math.abs(verticalOffset);
                float fadeProgress = offset / appBarLayout.getTotalScrollRange();
                updateHeaderFade(fadeProgress);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back opens the main screen, and the event still reaches super, so the default back
            // handling runs as well.
            case KeyEvent.KEYCODE_BACK:
                openMainActivity();
                break;
            default:
                break;

        }
        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View v) {
        // Only the close layout's id has a case; a click on bottomLayout, which is also
        // registered, matches nothing and does nothing.
        switch (v.getId()) {
            case R.id.em:
                openMainActivity();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message, including the delayed dialog
        // show, so it cannot run after destroy.
        handler.removeCallbacksAndMessages(null);
        if (boostDialog != null) {
            boostDialog.release();
        }
        super.onDestroy();
    }

    /**
     * Maps the collapse fraction to the toolbar layout's alpha and the subtitle's visibility.
     */
    private void updateHeaderFade(float progress) {
        // At full collapse (1.0) or beyond either end, the toolbar layout is fully transparent and
        // the subtitle is shown in its place.
        if (progress < 0.0F || progress >= 1.0F) {
            toolbarLayout.setAlpha(0.0F);
            subtitleText.setVisibility(View.VISIBLE);
            return;
        }

        // Partly collapsed, for example 0.25, gives alpha 0.75 with the subtitle hidden.
        toolbarLayout.setAlpha(1.0F - progress);
        subtitleText.setVisibility(View.INVISIBLE);
    }

    /**
     * Turns a byte count into a short string with a unit, scaling by powers of 1024 and choosing
     * decimals with toDecimalPattern. The cut-offs are 1000 times the unit, so 1000 to 1023 bytes
     * come out in KB, as "0.98KB".
     */
    private String formatSize(long size) {
        String str;
        if (size > 0) {
            if (size < 1000) {// B
                DecimalFormat format = new DecimalFormat(
                        toDecimalPattern(size));
                // The comma replacement turns a locale decimal comma into a dot. 500 bytes uses
                // the "###" pattern and gives "500B".
                str = format.format((double) size).replace(",", ".") + "B";
            } else if (size < 1024000) {// KB
                DecimalFormat format = new DecimalFormat(
                        toDecimalPattern(size / 1024D));
                str = format.format(size / 1024D).replace(",", ".") + "KB";
            } else if (size < 1048576000) {// M
                DecimalFormat format = new DecimalFormat(
                        toDecimalPattern(size / 1048576D));
                // 50,000,000 bytes is 47.68 MB, which is under 100, so the "##.0" pattern gives
                // "47.7MB".
                str = format.format(size / 1048576D).replace(",", ".") + "MB";
            } else {// G
                DecimalFormat format = new DecimalFormat(
                        toDecimalPattern(size / 1073741824D));
                str = format.format(size / 1073741824D).replace(",", ".") + "GB";
            }
        } else {
            // Zero or negative sizes print as "0KB", not "0B".
            str = "0KB";
        }

        return str;
    }

    /**
     * Picks how many decimals a scaled value keeps: two below 10 (3.14159 gives "3.14"), one below
     * 100, and none from 100 up.
     */
    private String toDecimalPattern(double digit) {
        String str;

        if (digit < 10d) {
            str = "0.00";
        } else if (digit < 100d) {
            str = "##.0";
        } else {
            str = "###";
        }

        return str;
    }

    /**
     * Intent extra names read by applyResultData; the intent that opens this screen must use the
     * same strings.
     */
    public final String CLEAN_SPACE_KEY = "clean_space";
    public final String USE_MEMORY_KEY = "use_memory";
    private String label = "";

    private void setupCardListeners() {


        cleanNotiCard.setCardActionListener(new CardFragment.CardActionListener() {

            @Override
            public void onCardShow() {
                EventReporter.logEvent("PhoneBoostResultNotiCleanCardShow", sourceTag, null);
            }

            @Override
            public void onCardClick() {
                EventReporter.logEvent("PhoneBoostResultNotiCleanCardClick", sourceTag, null);
                // The receiver's source field is set before the permission check, so it is already
                // set when the permission request path is taken.
                NotiAggregateReceiver.source = "PBRC";
                if (NotiAggregate.checkPermission(FunctionResultPhoneBoostActivity.this)) {
                    AdManager.preloadAd();
                    // The target result activity is passed by its fully qualified class name as a
                    // string, together with an extra label.
                    NotiAggregate.startAggregateAndExtra(FunctionResultPhoneBoostActivity.this, "mobi.lorbevik.battery.activity.NotiAggregateResultActivity"
                            ,"WhiteResultCard");
                    // After aggregation has started, the receiver's source is overwritten with a
                    // different value.
                    NotiAggregateReceiver.source = "CJRC";
                } else {
                    NotiAggregate.requestPermission(FunctionResultPhoneBoostActivity.this);
                }
            }
        });

        batteryGuardCard.setCardActionListener(new CardFragment.CardActionListener() {

            @Override
            public void onCardShow() {
                EventReporter.logEvent("PhoneBoostResultBDefenderCardShow", sourceTag, null);
            }

            @Override
            public void onCardClick() {
                EventReporter.logEvent("PhoneBoostResultBDefenderCardClick", sourceTag, null);

                CustomDeviceAdminReceiver.source = "PBRC";

                // Asks for device-admin rights, with the receiver's source set just before so it
                // is in place for that request.
                SystemGuardUtil.requestDeviceAdmin(FunctionResultPhoneBoostActivity.this);
            }
        });


        junkCleanCard.setCardActionListener(new CardFragment.CardActionListener() {

            @Override
            public void onCardShow() {
                EventReporter.logEvent("PhoneBoostResultJunkCleanCardShow", sourceTag, null);
            }

            @Override
            public void onCardClick() {
                EventReporter.logEvent("PhoneBoostResultJunkCleanCardClick", sourceTag, null);
                // Each card action passes the same value, 6, to its launcher call.
                ActivityLauncher.startJunkClean(FunctionResultPhoneBoostActivity.this, 6);
            }

        });

        securityCard.setCardActionListener(new CardFragment.CardActionListener() {

            @Override
            public void onCardShow() {
                EventReporter.logEvent("PhoneBoostResultSecurityCardShow", sourceTag, null);
            }

            @Override
            public void onCardClick() {
                EventReporter.logEvent("PhoneBoostResultSecurityCardClick", sourceTag, null);
                ActivityLauncher.showSecurityLoading(6);
            }

        });

        cpuCoolCard.setCardActionListener(new CardFragment.CardActionListener() {
            @Override
            public void onCardShow() {
                EventReporter.logEvent("PhoneBoostResultCPUCoolCardShow", sourceTag, null);
            }

            @Override
            public void onCardClick() {
                // Unlike the other cards, this one launches the feature before logging the click
                // event.
                ActivityLauncher.startCpuCoolFunction(FunctionResultPhoneBoostActivity.this, 6);
                EventReporter.logEvent("PhoneBoostResultCPUCoolCardClick", sourceTag, null);

            }
        });
    }
}
