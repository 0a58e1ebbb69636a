/*
 * Shows the result screen after notification cleaning. It looks up a stack of card fragments
 * declared in the layout once, then fills them with the notification count from the launching
 * intent, two ad slots, and junk and battery-guard cards whose visibility depends on
 * SystemGuardUtil checks. onCreate must run initFragments before bindListSize, the ad loads and
 * setupLocationGuide, because those read the card fields it fills. A PowerSaveManager is started
 * on create and stopped on destroy. A new intent from the app-kill service triggers its super save
 * instead of refreshing the page, and each resume schedules the result dialog one second later.
 */
package mobi.lorbevik.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.fragment.card.CardAdItemFragment;
import mobi.lorbevik.battery.fragment.card.CardCleanBatteryGuardFragment;
import mobi.lorbevik.battery.fragment.card.CardCleanFragment;
import mobi.lorbevik.battery.fragment.card.CardCleanJunkNotiFragment;
import mobi.lorbevik.battery.fragment.card.CardFragment;
import mobi.lorbevik.battery.fragment.card.CardNotiAggregateTitleFragment;
import mobi.lorbevik.battery.fragment.card.CardSecurityResultItemFragment;
import mobi.lorbevik.battery.fragment.normal.ResultDialogHelper;
import mobi.lorbevik.battery.manager.PowerSaveManager;
import mobi.lorbevik.battery.receiver.CustomDeviceAdminReceiver;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.SystemGuardUtil;

public class NotiAggregateResultActivity extends BaseActivity {


    private NestedScrollView scrollView;
    /**
     * Main-thread handler used only for the delayed super save in onNewIntent; onResume posts
     * through its own new Handler instead.
     */
    private Handler handler = new Handler();
    private CardNotiAggregateTitleFragment titleCard;
    private CardAdItemFragment middleCheckAdCard;
    private CardCleanFragment cleanCard;
    private CardAdItemFragment middleAdCard;
    private CardSecurityResultItemFragment securityCard;
    Toolbar toolbar;
    private CardCleanBatteryGuardFragment batteryGuardCard;
    private CardCleanJunkNotiFragment junkCard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_noti_aggregate_result);

        // These three show events are logged on every creation, before initFragments decides
        // whether the junk and battery-guard cards are visible.
        EventReporter.logEvent("NotiCleanResultSecurityCardShow", null, null);
        EventReporter.logEvent("NotiCleanResultJunkCleanerCardShow", null, null);
        EventReporter.logEvent("NotiCleanResultCPUCoolCardShow", null, null);

        toolbar = (Toolbar) findViewById(R.id.ek);
        toolbar.setTitleTextColor(getResources().getColor(R.color.h_));
        toolbar.setTitle(getTitleRes());
        // Must come before bindListSize, the two ad loads and setupLocationGuide, which all
        // dereference card fields assigned here.
        initFragments();
        bindListSize();
        loadMiddleCheckAd();
        loadMiddleAd();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Runs on creation and again for every new intent that does not come from the app-kill
        // service.
        reportResultCount();

        // Paired with PowerSaveManager.stop in onDestroy; the delayed super save in onNewIntent
        // reaches the manager through getInstance.
        PowerSaveManager.start(this, 1);
        setupLocationGuide();
    }
    private void setupLocationGuide() {
        // A click on the clean card logs a location-guide click and opens junk cleaning with
        // argument 7; the card's show callback does nothing.
        cleanCard.setCardActionListener(new CardFragment.CardActionListener() {
            @Override
            public void onCardClick() {
                EventReporter.logEvent("ResultGuideLocationClick", null, null);
                ActivityLauncher.startJunkClean(NotiAggregateResultActivity.this , 7);
            }

            @Override
            public void onCardShow() {
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs one second after each resume, so every return to this screen asks a new
        // ResultDialogHelper to show its dialog again.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                showDefenderPopup();
            }
        },1000);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String from = intent.getStringExtra("from");
        // Only the app-kill service's "from" value takes this path; a missing extra is null and
        // falls to the else branch.
        if (null != from && from.equals("appkillservice")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The manager may already be stopped by the time the 500 ms delay ends, so a
                    // null instance skips the super save.
                    if (PowerSaveManager.getInstance() == null)
                        return;
                    PowerSaveManager.getInstance().runSuperSave();

                }
            }, 500);
        } else {
            // setIntent makes later getIntent calls see the new extras. bindListSize is not run
            // again, so the title keeps the count from the intent that created the activity.
            setIntent(intent);
            reportResultCount();
        }
    }

    private void reportResultCount() {
        String source = getPageLabel(ActivityLauncher.takeAggregateSource());
        // TextUtils.isEmpty covers both null and "", so a missing or blank page label is reported
        // as OTHER.
        EventReporter.logEvent("NotiCleanResultShowCount", TextUtils.isEmpty(source) ? "OTHER" : source, null);
    }
    private void showDefenderPopup() {
        ResultDialogHelper resultDialogHelper = new ResultDialogHelper(this);
        resultDialogHelper.setListener(new ResultDialogHelper.DialogActionListener() {
            @Override
            public void onPopUpClick(int dialogId) {
                // Only dialog id 1 is tracked; a click or show for any other id produces no event.
                if(dialogId==1){
                    EventReporter.logEvent("NCResultBDefenderPopUpClickFalse", null, null);
                }
            }

            @Override
            public void onPopUpShow(int dialogId) {
                if(dialogId==1){
                    EventReporter.logEvent("NCResultBDefenderPopUpShow", null, null);
                }
            }
        });
        resultDialogHelper.showDialog();
    }
    private void loadMiddleCheckAd() {
        // Returns early with a log line when the layout has no fragment at that id, instead of
        // failing on the load call.
        if (middleCheckAdCard == null) {
            DebugLog.logInfo("AD_SDK_YB", "loadMiddleCheckAd==null");
            return;
        }
        middleCheckAdCard.setBackgroundColorRes(R.color.gv);
        middleCheckAdCard.loadAd(
                "62007",
                320,
                300,
                0,
                "NOT_RESULT_1",
                true,
                new CardAdItemFragment.AdLoadListener() {
                    // Once this first ad has loaded, the scroll view is reset to 0,0; the second
                    // ad in loadMiddleAd passes no listener and leaves the scroll position alone.
                    @Override
                    public void onAdLoaded() {
                        if (scrollView != null) {
                            scrollView.setScrollX(0);
                            scrollView.setScrollY(0);
                        }
                    }
                }
        );
    }

    private void loadMiddleAd() {
        if (middleAdCard == null) {
            DebugLog.logInfo("AD_SDK_YB", "loadMiddleAd==null");
            return;
        }
        middleAdCard.setBackgroundColorRes(R.color.gv);
        middleAdCard.loadAd(
                "62008",
                320,
                300,
                0,
                "NOT_RESULT_2",
                true,
                null
        );
    }

    private void bindListSize() {
        // When the extra is absent, -1 is passed on to the title card unchanged.
        int listSize = getIntent().getIntExtra("listSize", -1);
        logMessage("listSize===" + listSize);
        titleCard.setNotiCount(listSize);
    }

    private void initFragments() {
        FragmentManager fm = getSupportFragmentManager();
        titleCard = (CardNotiAggregateTitleFragment) fm.findFragmentById(R.id.ho);
        middleCheckAdCard = (CardAdItemFragment) fm.findFragmentById(R.id.hp);
        cleanCard = (CardCleanFragment) fm.findFragmentById(R.id.hs);
        middleAdCard = (CardAdItemFragment) fm.findFragmentById(R.id.hv);
        securityCard = (CardSecurityResultItemFragment) fm.findFragmentById(R.id.ht);
        securityCard.setActionListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventReporter.logEvent("NotiCleanResultSecurityCardClick", null, null);
            }
        });
        // The scroll view is a plain view, not a fragment, so it is found with findViewById.
        scrollView = (NestedScrollView) findViewById(R.id.hn);
        junkCard=(CardCleanJunkNotiFragment) fm.findFragmentById(R.id.hq);

        batteryGuardCard = (CardCleanBatteryGuardFragment) fm.findFragmentById(R.id.hr);
        // The junk card is shown only when shouldOpenNotiAggregate returns true, and the
        // battery-guard card only when shouldOpenBatteryGuardCard does.
        if(!SystemGuardUtil.shouldOpenNotiAggregate()) {
            junkCard.setCardVisibility(View.GONE);

        }else {
            junkCard.setCardVisibility(View.VISIBLE);
        }

        if(!SystemGuardUtil.shouldOpenBatteryGuardCard()){
            batteryGuardCard.setCardVisibility(View.GONE);
        }else {
            batteryGuardCard.setCardVisibility(View.VISIBLE);


            // The static source is set to "NCRC", and the card-show event logged, only when the
            // battery-guard card is made visible.
            CustomDeviceAdminReceiver.source = "NCRC";
            EventReporter.logEvent("NCResultBDefenderCardShow", null, null);
            batteryGuardCard.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventReporter.logEvent("NCResultBDefenderCardClick", null, null);
                }
            });
        }


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The main activity is started after the default back handling has run.
        startMainActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PowerSaveManager.stop();
    }

    /**
     * Protected so a subclass can return another title; onCreate passes the result to the toolbar.
     */
    protected int getTitleRes() {
        return R.string.qh;
    }
}
