/*
 * Hosts four fragment pages in a pager that the bottom bar switches between, along with a side
 * drawer and a gift-box button for an ad that shows on the first page. onCreate binds the views
 * and listeners, builds the pager, handles any notification extras, starts weather updates if
 * location permission is already granted, and adjusts the content layout. Selecting a page keeps
 * the bottom bar and the charge and mode managers' tab flags in step. onResume also notifies both
 * managers and starts the stat service. The gift box loads an ad for slot 62001 and shows it in a
 * dialog.
 */
package mobi.lorbevik.battery.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import mobi.android.adlibrary.AdAgent;
import mobi.android.adlibrary.internal.ad.Ad;
import mobi.android.adlibrary.internal.ad.AdError;
import mobi.android.adlibrary.internal.ad.IAd;
import mobi.android.adlibrary.internal.ad.OnAdClickListener;
import mobi.android.adlibrary.internal.ad.OnAdLoadListener;
import mobi.android.adlibrary.internal.ad.OnCancelAdListener;
import mobi.android.adlibrary.internal.ad.WrapInterstitialAd;
import mobi.android.adlibrary.internal.ad.bean.AdNode;
import mobi.android.adlibrary.internal.dot.DotAdEventsManager;
import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.fragment.charge.AppConsumeFragment;
import mobi.lorbevik.battery.fragment.charge.ChargeFragment;
import mobi.lorbevik.battery.fragment.charge.PowerModeFragment;
import mobi.lorbevik.battery.fragment.charge.SaveFragment;
import mobi.lorbevik.battery.fragment.weather.service.WeatherService;
import mobi.lorbevik.battery.fragment.weather.util.WeatherUtils;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.manager.BatteryChargeManager;
import mobi.lorbevik.battery.manager.BatteryModeManager;
import mobi.lorbevik.battery.manager.notification.NotificationCreateManager;
import mobi.lorbevik.battery.manager.notification.notificationbean.FindPowerIssuesNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push10Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push7Notification;
import mobi.lorbevik.battery.receiver.NotiAggregateReceiver;
import mobi.lorbevik.battery.service.AppConsStatService;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.view.BottomActionBar;
import mobi.lorbevik.battery.view.CustomViewPager;

import org.norralor.notiaggregatelib.NotiAggregate;

public class MainActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled lazily by MainPagerAdapter.getItem and set back to null in onStop.
     */
    private Fragment saveFragment;
    private Fragment chargeFragment;
    private Fragment appConsumeFragment;
    private Fragment powerModeFragment;

    private CustomViewPager viewPager;

    private BottomActionBar bottomBar;
    private MainPagerAdapter pagerAdapter;

    private LinearLayout contentLayout;
    private RelativeLayout giftBoxLayout;
    private ImageView giftBoxIcon;
    private ImageView menuButton;

    DrawerLayout drawerLayout;
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViews();
        setupListeners();
        setupPager();
        // Must run after setupPager, because every notification case calls
        // viewPager.setCurrentItem, which needs the adapter in place.
        handleNotificationIntent(getIntent());
        initWeather();
        adjustLayout(contentLayout);

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleNotificationIntent(intent);
    }

    private void startStatService() {
        AppConsStatService.start(this);
    }

    /**
     * Always four pages. Each fragment is built once and cached in the activity's fields until
     * onStop clears them.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        public MainPagerAdapter(FragmentManager supportFM) {
            super(supportFM);
        }

        @Override
        public int getCount() {
            // Matches the four positions handled by the bottom bar and by onPageSelected.
            return 4;
        }

        @Override
        public Fragment getItem(int position) {

            // Positions outside 0 to 3 would return null, but the pager asks only for positions
            // below getCount.
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (saveFragment == null) {
                        saveFragment = SaveFragment.newInstance();
                    }
                    fragment = saveFragment;
                    break;
                case 1:
                    if (chargeFragment == null) {
                        chargeFragment = ChargeFragment.newInstance();
                    }
                    fragment = chargeFragment;
                    break;
                case 2:
                    if (powerModeFragment == null) {
                        powerModeFragment = PowerModeFragment.newInstance();
                    }
                    fragment = powerModeFragment;
                    break;
                case 3:
                    if (appConsumeFragment == null) {
                        appConsumeFragment = AppConsumeFragment.newInstance();
                    }
                    fragment = appConsumeFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

    }

    /**
     * Acts only when isfromnoti is true. noti_id defaults to 0, which matches no case, so an
     * intent without it does nothing. Each case logs a click event, calls analysisDuration with
     * the same id, cancels the matching notification and moves to page 0.
     */
    private void handleNotificationIntent(Intent intent) {
        if (intent != null) {
            boolean isFromNoti = intent.getBooleanExtra("isfromnoti", false);
            if (isFromNoti) {
                int notiId = intent.getIntExtra("noti_id", 0);
                switch (notiId) {
                    case 7:
                        NotificationCreateManager.getInstance().getNotificationShowManager().analysisDuration(7);
                        EventReporter.logEvent("NotiPush7Click", null, null);
                        NotificationCreateManager.getInstance().getNotificationShowManager().cancelNotification(new Push7Notification(), true);
                        viewPager.setCurrentItem(0);
                        break;
                    case 5:
                        EventReporter.logEvent("NotiPush5Click", null, null);
                        NotificationCreateManager.getInstance().getNotificationShowManager().analysisDuration(5);
                        NotificationCreateManager.getInstance().getNotificationShowManager().cancelNotification(new FindPowerIssuesNotification(), true);
                        viewPager.setCurrentItem(0);
                        break;
                    case 10:
                        EventReporter.logEvent("NotiCleanPushClick", null, null);
                        NotificationCreateManager.getInstance().getNotificationShowManager().analysisDuration(10);
                        NotificationCreateManager.getInstance().getNotificationShowManager().cancelNotification(new Push10Notification(), true);
                        // For id 10, the aggregate screen opens only if permission is already
                        // granted; otherwise a permission request is made and that screen is not
                        // started here.
                        boolean permissionGranted = NotiAggregate.checkPermission(this);
                        if (permissionGranted) {
                            AdManager.preloadAd();
                            ActivityLauncher.startNotiAggregate(this, 5);
                            NotiAggregateReceiver.source = "PUSH";
                        } else {
                            NotiAggregate.requestPermission(this);
                        }
                        viewPager.setCurrentItem(0);
                        break;
                }
            }
        }
    }

    private void setupPager() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setScanScroll(false);
        // Keeps one page on each side of the current one; for example, on page 1 the pages 0 and 2
        // stay built, while page 3 may lose its view.
        viewPager.setOffscreenPageLimit(1);
    }

    private void findViews() {

        navigationView = (NavigationView) findViewById(R.id.hk);
        giftBoxLayout = (RelativeLayout) findViewById(R.id.hf);
        bottomBar = (BottomActionBar) findViewById(R.id.hj);
        viewPager = (CustomViewPager) findViewById(R.id.hi);
        contentLayout = (LinearLayout) findViewById(R.id.he);
        giftBoxIcon = (ImageView) findViewById(R.id.hh);
        menuButton = (ImageView) findViewById(R.id.hg);


        // Both buttons share this activity's onClick, which tells them apart by view id.
        giftBoxIcon.setOnClickListener(this);
        menuButton.setOnClickListener(this);

        drawerLayout = (DrawerLayout) findViewById(R.id.hd);
    }

    /**
     * Jumps to page 3 without animation and hides the gift box, as tapping the last bottom-bar
     * item does; onPageSelected then updates the bar.
     */
    public void showAppConsumePage() {
        viewPager.setCurrentItem(3, false);
        giftBoxLayout.setVisibility(View.GONE);
    }

    private void setupListeners() {
        bottomBar.setOnBottomActionBarItemClickListener(new BottomActionBar.OnBottomActionBarItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Only position 0 shows the gift box. It also calls setEnabled(false) on the
                // drawer layout, while the other cases leave that state unchanged.
                switch (position) {
                    case 0:
                        viewPager.setCurrentItem(0, false);
                        giftBoxLayout.setVisibility(View.VISIBLE);
                        drawerLayout.setEnabled(false);
                        break;
                    case 1:
                        viewPager.setCurrentItem(1, false);
                        giftBoxLayout.setVisibility(View.GONE);
                        break;
                    case 2:
                        viewPager.setCurrentItem(2, false);
                        giftBoxLayout.setVisibility(View.GONE);
                        break;
                    case 3:
                        viewPager.setCurrentItem(3, false);
                        giftBoxLayout.setVisibility(View.GONE);

                        break;
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // At most one tab flag is true at a time: charge on page 1, mode on page 2, and
                // neither on page 0 or page 3.
                switch (position) {
                    case 0:
                        bottomBar.setSelectedItem(0);
                        BatteryChargeManager.getInstance().onTabSelected(false);
                        BatteryModeManager.getInstance().onTabSelected(false);
                        break;
                    case 1:
                        bottomBar.setSelectedItem(1);
                        BatteryChargeManager.getInstance().onTabSelected(true);
                        BatteryModeManager.getInstance().onTabSelected(false);
                        break;
                    case 2:
                        bottomBar.setSelectedItem(2);
                        BatteryChargeManager.getInstance().onTabSelected(false);
                        BatteryModeManager.getInstance().onTabSelected(true);
                        break;
                    case 3:
                        bottomBar.setSelectedItem(3);
                        BatteryChargeManager.getInstance().onTabSelected(false);
                        BatteryModeManager.getInstance().onTabSelected(false);

                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.hh:
                EventReporter.logEvent("MainGiftBoxClick", null, null);
                showGiftAdDialog();
                break;
            case R.id.hg:
                // The drawer opens from the end edge; onKeyDown closes it from the same edge.
                drawerLayout.openDrawer(Gravity.END);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both managers are notified, and the stat service is started, on every resume and not
        // only on create.
        BatteryChargeManager.getInstance().onActivityResume();
        BatteryModeManager.getInstance().onActivityResume();
        startStatService();
    }

    public void initWeather() {
        // Starts the service only if permission is already granted; no permission request is made
        // here.
        boolean hasLocationPermission = WeatherUtils.hasLocationPermission(this);
        if (hasLocationPermission) {
            WeatherService.start(this);
            DebugLog.logInfo("Weatherlog", "initWeather");
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the drawer only while page 0 is showing; on other pages Back goes to the
        // default handling even when the drawer is open.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END)
                && viewPager.getCurrentItem() == 0) {
            drawerLayout.closeDrawer(Gravity.END);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared on every stop. The fragments stay with the fragment manager, which reattaches them
        // and destroys them with the activity; getItem() builds new instances only for pages it lacks.
        if (saveFragment != null) {
            saveFragment = null;
        }
        if (chargeFragment != null) {
            chargeFragment = null;
        }
        if (appConsumeFragment != null) {
            appConsumeFragment = null;
        }
        if (powerModeFragment != null) {
            powerModeFragment = null;
        }
    }

    private void showGiftAdDialog() {
        logMessage("giftAd：showAdDialog");
        // The same slot id is used below to look up the AdNode for the show event names; the ad is
        // 320 by 300 and is not preloaded.
        Ad ad = new Ad.Builder(MyApp.getAppContext(), "62001").setWidth(320).setHight(300).setTitleColor(R.color.h_)
                .setSubTitleColor(R.color.g3).setTransparent(true)
                .setCtaBackground(R.drawable.aa)
                .setCtaTextColor(R.color.h_)
                .isPreLoad(false)
                .build();
        AdAgent.getInstance().loadAd(this, ad, new OnAdLoadListener() {
            @Override
            public void onLoad(final IAd ad) {
                logMessage("giftAd：onLoad");
                if (ad.getAdView() != null) {

                    View view = ad.getAdView();
                    // A view can have only one parent, so if the ad view is still attached
                    // elsewhere it is first removed from there before going into the dialog.
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeAllViews();
                    }
                    // Forces left-to-right on API 17 and later, where setLayoutDirection exists,
                    // so the ad is not mirrored when the app uses a right-to-left direction.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                    if(MainActivity.this == null) {
                        logMessage("ad dialog attached activity is null!");
                        return;
                    }
                    final AlertDialog dialog = new AlertDialog.Builder(MainActivity.this, R.style.b0).setView(view).create();
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setContentView(R.layout.dialog_gift_ad);
                        // The dialog is final so these callbacks can reach it; cancelling the ad
                        // dismisses the dialog.
                        ad.setOnCancelAdListener(new OnCancelAdListener() {
                            @Override
                            public void cancelAd() {
                                dialog.dismiss();
                            }
                        });
                        ad.setOnAdClickListener(new OnAdClickListener() {

                            @Override
                            public void onAdClicked() {
                                EventReporter.logEvent("MainFirstADClick", null, null);
                            }
                        });
                        // A show event is sent only for a native ad that has a title. The ad type
                        // picks a prefix, which is joined to the node's slot name: types 1, 4, 5
                        // and 2 each have their own prefix, and any other type sends nothing.
                        if(ad.getNativeAd() != null && ad.getNativeAd().getTitle() != null) {
                            int adType = ad.getNativeAd().getAdType();
                            AdNode adNode = AdAgent.getInstance().getAdNodeBySlotId(MyApp.getAppContext(),"62001");
                            switch (adType) {
                                case 1:

                                    DotAdEventsManager.getInstance(MyApp.getAppContext()).sendEvent(
                                            "FB_NATIVE_SHOW_" + adNode.slot_name,
                                            "  Ad id:" + adNode.slot_id + "Ad title:" + ad.getNativeAd().getTitle() + " SessionId:" + ad.getNativeAd().getSessionID());
                                    break;
                                case 4:

                                    DotAdEventsManager.getInstance(MyApp.getAppContext()).sendEvent(
                                            "ADMOB_NATIVE_APP_SHOW_" + adNode.slot_name,
                                            "  Ad id:" + adNode.slot_id + "Ad title:" + ad.getNativeAd().getTitle() + " SessionId:" + ad.getNativeAd().getSessionID());
                                    break;
                                case 5:

                                    DotAdEventsManager.getInstance(MyApp.getAppContext()).sendEvent(
                                            "ADMOB_NATIVE_CONTENT_SHOW_" + adNode.slot_name,
                                            "  Ad id:" + adNode.slot_id + "Ad title:" + ad.getNativeAd().getTitle() + " SessionId:" + ad.getNativeAd().getSessionID());
                                    break;
                                case 2:

                                    DotAdEventsManager.getInstance(MyApp.getAppContext()).sendEvent(
                                            "ADMOB_BANNER_SHOW_" + adNode.slot_name,
                                            "  Ad id:" + adNode.slot_id + "Ad title:" + ad.getNativeAd().getTitle() + " SessionId:" + ad.getNativeAd().getSessionID());
                                    break;
                            }
                        }

                        // The dialog is shown only while the activity is not finishing, because
                        // showing a dialog on a finishing activity's window can fail; the load may
                        // complete after the user has left.
                        if (!MainActivity.this.isFinishing()) {
                            EventReporter.logEvent("MainGiftBoxShow", null, null);
                            dialog.show();
                        }
                    }
                }
            }

            @Override
            public void onLoadInterstitialAd(WrapInterstitialAd wrapInterstitialAd) {

            }

            @Override
            public void onLoadFailed(AdError error) {
                // A failed load is only logged; there is no retry and nothing changes on screen.
                logMessage("giftAd：onLoadFailed");
            }
        });
    }


    @Override
    protected void onDestroy() {
        // The ad agent's battery receiver is unregistered before the superclass tears down the
        // activity.
        AdAgent.getInstance().UnRegisterBatteryReceiver();
        super.onDestroy();
    }
}
