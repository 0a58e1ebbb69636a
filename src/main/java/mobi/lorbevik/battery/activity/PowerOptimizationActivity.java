/*
 * Runs the battery saving flow. Battery info comes from the intent, or else from a copy of the
 * app-wide value, and a chain of fragments is swapped through one container: a loading fragment,
 * then a PowerFragment built with the remaining hours and minutes, then a PowerResultFragment
 * summary. When the app state is 3 the chain is skipped and the summary is built from previously
 * saved hours and minutes. Notification and dialog extras on the launching or a new intent become
 * click events and cancel the matching notification. A PowerSaveManager lives from create to
 * destroy, and every finish() starts the main activity first.
 */
package mobi.lorbevik.battery.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import org.greenrobot.eventbus.EventBus;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.data.event.BatteryEvents;
import mobi.lorbevik.battery.fragment.BaseFragment;
import mobi.lorbevik.battery.fragment.normal.LoadingFragment;
import mobi.lorbevik.battery.fragment.normal.PowerFragment;
import mobi.lorbevik.battery.fragment.normal.PowerResultFragment;
import mobi.lorbevik.battery.manager.AdManager;
import mobi.lorbevik.battery.manager.PowerSaveManager;
import mobi.lorbevik.battery.manager.RemainingTimeCalculator;
import mobi.lorbevik.battery.manager.notification.NotificationCreateManager;
import mobi.lorbevik.battery.manager.notification.notificationbean.LowPower20Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.LowPower35Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.PowerDrainedTooFastNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.SuggestCleanNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.SuggestStopNotification;
import mobi.lorbevik.battery.util.ActivityLauncher;
import mobi.lorbevik.battery.util.DebugLog;

public class PowerOptimizationActivity extends ToolbarActivity implements PopupMenu.OnMenuItemClickListener {
    private BatteryInfo batteryInfo;
    private ImageView bgImage;
    /**
     * Filled from entries 0 and 1 of getRemainingTimes() in loadBatteryInfo; both fragments in the
     * chain receive them.
     */
    private int hours;
    private int minutes;
    private LoadingFragment loadingFragment;
    private PowerFragment resultFragment;
    private PowerResultFragment summaryFragment;
    private Handler handler = new Handler();
    /**
     * Added to hours * 60 + minutes when the total is handed to RemainingTimeCalculator.
     */
    private int extraTime;
    /**
     * Set once in onCreate; onNewIntent does not recompute it, so ResultShowCount keeps the source
     * the activity was created with.
     */
    protected String source = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.logInfo("myfragment", "PowerOptimizationActivity onCreate savedInstanceState " + savedInstanceState);
        source = getPageLabel(ActivityLauncher.takePhoneBoostSource());
        PowerSaveManager.start(this, 0);
        setupCloseButton();
        handleIntent(getIntent());
        // Must run before showResultFragments, because the loading fragment receives
        // this.batteryInfo and its callback reads hours, minutes and extraTime.
        loadBatteryInfo();
        // On recreation the fragment manager restores the fragments itself, so adding them again
        // would stack duplicates. The fragment fields stay null in that case; the background and
        // its popup click are installed again here.
        if (savedInstanceState == null) {
            showResultFragments();
        } else {
            initBackground();
        }
    }

    private void initBackground() {
      // Looked up again on each call, so the click listener is replaced each time the loading
      // callback, the state-3 path or a recreation runs initBackground.
      bgImage  = (ImageView) findViewById(R.id.le);
        if (null != bgImage) {
                bgImage.setImageResource(R.mipmap.bg);
        }
        bgImage.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                showWhitelistMenuPopup(v);
            }
        });
    }
    public void showWhitelistMenuPopup(View view) {

        // The menu is inflated into a PopupMenu but shown through a MenuPopupHelper so that its
        // item icons are forced visible; the PopupMenu's own show is never called.
        PopupMenu popupMenu = new PopupMenu(this, view);
        popupMenu.setOnMenuItemClickListener(this);
        popupMenu.inflate(R.menu.b);
        popupMenu.setGravity(Gravity.END);
        MenuPopupHelper menuHelper = new MenuPopupHelper(this,
                (MenuBuilder) popupMenu.getMenu(), view);
        menuHelper.setForceShowIcon(true);
        menuHelper.show();
    }

    @Override
    protected int getTitleRes() {
        return R.string.gv;
    }
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.a4w:
                startActivity(new Intent(this, WhiteListSaveActivity.class));
                break;
        }
        // Returning false leaves the click unconsumed; ids other than the whitelist item do
        // nothing.
        return false;
    }
    private void loadBatteryInfo() {
        // load battery info
        getIntent().setExtrasClassLoader(getClassLoader());
        // The app's class loader, set just before this, is needed so the BatteryInfo parcelable
        // class can be found when the extras are unmarshalled.
        this.batteryInfo = getIntent().getParcelableExtra("batteryInfo");
        if (batteryInfo == null) {
            try {
                // Without an intent extra, a clone of the app-wide BatteryInfo is used; if clone
                // throws, the shared instance itself is used.
                this.batteryInfo = (BatteryInfo) MyApp.getBatteryInfo().clone();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                this.batteryInfo = MyApp.getBatteryInfo();
            }

        }
        // The casts assume the remaining-time list holds Integers, with hours at index 0 and
        // minutes at index 1.
        this.hours = (Integer) this.batteryInfo.getRemainingTimes().get(0);
        this.minutes = (Integer) this.batteryInfo.getRemainingTimes().get(1);
        this.extraTime = this.batteryInfo.getExtraTime();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.logInfo("myfragment", "PowerOptimizationActivity onDestroy");
        PowerSaveManager.stop();
    }

    private void showResultFragments() {
        // Any state other than 3 runs the full loading, power and summary chain; state 3 goes
        // straight to the summary.
        if (MyApp.getState() != 3) {
            this.loadingFragment = LoadingFragment.newInstance(new LoadingFragment.LoadingCallback() {
                @Override
                public void onLoadingFinished(int huanNum, int fordNum) {
                    // Each callback swaps the next fragment in place of the one that finished:
                    // loading is replaced by the PowerFragment here, and the PowerFragment by the
                    // summary in onFinished.
                    PowerOptimizationActivity.this.initBackground();
                    PowerOptimizationActivity.this.resultFragment = PowerFragment.newInstance(PowerOptimizationActivity.this.hours,
                            PowerOptimizationActivity.this.minutes, new PowerFragment.PowerFragmentCallback() {
                        @Override
                        public void onFinished() {
                            PowerOptimizationActivity.this.summaryFragment = PowerResultFragment.newInstance(PowerOptimizationActivity.this.hours,
                                    PowerOptimizationActivity.this.minutes, true);
                            PowerOptimizationActivity.this.switchFragment(
                                    PowerOptimizationActivity.this.summaryFragment,
                                    PowerOptimizationActivity.this.resultFragment);

                            EventReporter.logEvent("ResultShowCount", source, null);
                        }
                    });
                    RemainingTimeCalculator.init(MyApp.getAppContext());
                    // Total minutes are extraTime plus the remaining time; for example 2 h 30 min
                    // with extraTime 45 gives 45 + (2 * 60 + 30) = 195.
                    RemainingTimeCalculator.setTotalMinutes(extraTime + (hours * 60 + minutes));
                    RemainingTimeCalculator.saveTime(MyApp.getAppContext(), hours, minutes);
                    // Posted on the default EventBus after the saved time is stored, so
                    // subscribers read the new values.
                    EventBus.getDefault().post(new BatteryEvents.OneTapSaveEvent());
                    PowerOptimizationActivity.this.switchFragment(PowerOptimizationActivity.this.resultFragment,
                            PowerOptimizationActivity.this.loadingFragment);
                }
            }, this.batteryInfo);
            // The first add has no fragment to remove, so oldFragment is null.
            switchFragment(this.loadingFragment, null);

            EventReporter.logEvent("LoadingShowCount", null, null);
        } else {
            // The summary is built from the hours and minutes that saveTime stored in an earlier
            // run, with false where the chained path passes true.
            summaryFragment = PowerResultFragment
                    .newInstance(RemainingTimeCalculator.getSavedHours(MyApp.getAppContext()),
                            RemainingTimeCalculator.getSavedMinutes(MyApp.getAppContext()),
                            false);
            switchFragment(this.summaryFragment, null);
            initBackground();
            EventReporter.logEvent("ResultShowCount", source, null);
        }
    }

    private void switchFragment(BaseFragment newFragment, BaseFragment oldFragment) {
        // Does nothing once the activity is destroyed or finishing, and never adds a fragment that
        // is already attached, so repeated callbacks cannot stack copies.
        if (getLifecycleState() != STATE_DESTROYED && newFragment != null && !isFinishing()
                && !newFragment.isAdded()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // The old fragment is removed only if it is still attached; with null the new fragment
            // is simply added to the container.
            if (oldFragment != null && oldFragment.isAdded()) {
                transaction.remove(oldFragment);
            }
            transaction.add(R.id.il, newFragment);
            transaction.commit();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String curdrom = intent.getStringExtra("from");
        // The app-kill service's intent runs the super save after 500 ms, and only if a
        // PowerSaveManager instance still exists.
        if (null != curdrom && curdrom.equals("appkillservice")) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (PowerSaveManager.getInstance() == null)
                        return;
                    PowerSaveManager.getInstance().runSuperSave();

                }
            }, 500);
        } else {
            // getIntent is not replaced here, so only the click handling runs for the new extras;
            // the battery info and fragments stay as created.
            handleIntent(intent);
        }
    }

    private void setupCloseButton() {
        setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_power_optimization;
    }

    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("isfromnoti", false)) {
            // A missing noti_id reads as 0 and counts as a notification-bar click. Ids 1 to 4 and
            // 6 each log a click, record that notification's duration and cancel its notification
            // type, while 5 and unknown ids do nothing.
            switch (intent.getIntExtra("noti_id", 0)) {
                case 0:
                    EventReporter.logEvent("NotiBarSaveNowClick", null, null);
                    break;
                case 1:
                    EventReporter.logEvent("NotiPush1Click", null, null);
                    NotificationCreateManager.getInstance().getNotificationShowManager()
                            .analysisDuration(1);
                    NotificationCreateManager.getInstance().getNotificationShowManager()
                            .cancelNotification(new SuggestCleanNotification(),true);
                    break;
                case 2:
                    EventReporter.logEvent("NotiPush2Click", null, null);
                    NotificationCreateManager.getInstance().getNotificationShowManager()
                            .analysisDuration(2);
                    NotificationCreateManager.getInstance().getNotificationShowManager()
                            .cancelNotification(new SuggestStopNotification(), true);
                    break;
                case 3:
                    EventReporter.logEvent("NotiPush3Click", null, null);
                    NotificationCreateManager.getInstance().getNotificationShowManager()
                            .analysisDuration(3);
                    NotificationCreateManager.getInstance().getNotificationShowManager()
                            .cancelNotification(new LowPower35Notification(), true);
                    break;
                case 4:
                    EventReporter.logEvent("NotiPush4Click", null, null);
                    NotificationCreateManager.getInstance().getNotificationShowManager()
                            .analysisDuration(4);
                    NotificationCreateManager.getInstance().getNotificationShowManager()
                            .cancelNotification(new LowPower20Notification(), true);
                    break;
                case 6:
                    EventReporter.logEvent("NotiPush6Click", null, null);
                    NotificationCreateManager.getInstance().getNotificationShowManager()
                            .analysisDuration(6);
                    NotificationCreateManager.getInstance().getNotificationShowManager()
                            .cancelNotification(new PowerDrainedTooFastNotification(), true);
                    break;
                default:
                    break;
            }
            // Runs for every notification-launched intent, whichever id matched.
            AdManager.preloadAd();
            if (intent.getIntExtra("noti_id", 0) != 0) {

            }

        }
        // Checked separately from isfromnoti, so an intent carrying both flags logs both sets of
        // events.
        if (intent.getBooleanExtra("isfromdialog", false)) {
            EventReporter.logEvent("NotiPush4DialogClick", null, null);
        }
    }

    @Override
    public void finish() {
        // Overridden so that every finish() path, including the close button, starts the main
        // activity before this one closes.
        startMainActivity();
        super.finish();
    }
}
