/*
 * Runs the app-wide start-up when the process starts and keeps process-wide state in static
 * fields. onCreate stores the context first, loads the local configs, starts the SDKs with the
 * config host, registers the result screens of the boost, cooler and security modules, then
 * registers the battery, connect and screen receivers. The static getters and setters let
 * receivers and screens share the latest battery info and the health state for the life of the
 * process.
 */
package mobi.lorbevik.battery;

import android.app.Application;
import android.content.Context;

import com.elneren.maxlibrary.SdkInitializer;
import com.elneren.maxlibrary.config.RemoteConfig;
import com.elneren.maxlibrary.util.SdkCore;
import com.google.android.gms.cleaner.CleanerManager;
import com.google.android.gms.fc.core.FastChargeManager;
import com.google.android.gms.fc.core.config.jsonbean.FcSdkConfig;
import com.helper.stats.StatsHelper;

import dotc.function.cpucool.CoolIntents;
import dotc.phoneboost.PhoneBoostLauncher;
import dotc.suposecurity.SecuritySetup;
import mobi.lorbevik.battery.activity.scanresult.FunctionResultCpuCoolActivity;
import mobi.lorbevik.battery.activity.scanresult.FunctionResultPhoneBoostActivity;
import mobi.lorbevik.battery.activity.scanresult.FunctionResultSecurityActivity;
import mobi.lorbevik.battery.analytics.EventReporter;
import mobi.lorbevik.battery.config.AdPromoteConfig;
import mobi.lorbevik.battery.config.AppConfig;

import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.manager.CacheManager;
import mobi.lorbevik.battery.manager.WhitelistManager;
import mobi.lorbevik.battery.manager.notification.NotificationCreateManager;
import mobi.lorbevik.battery.receiver.BatteryReceiver;
import mobi.lorbevik.battery.receiver.ConnectReceiver;
import mobi.lorbevik.battery.receiver.ScreenReceiver;
import mobi.lorbevik.battery.util.AppConstants;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.rendalia.defender.lib.DefenderSDK;

/**
 * The application: holds the app-wide context, the latest battery info and the health state, and
 * sets up at start the parts that nothing else starts.
 */
public class MyApp extends Application {
    /**
     * Milliseconds since the epoch at which onCreate began.
     */
    public static long startTime;

    /**
     * Set at the very start of onCreate, so code run by the later start-up steps can already read
     * it; null before onCreate.
     */
    private static Context appContext;
    /**
     * Null until setBatteryInfo is first called.
     */
    private static BatteryInfo batteryInfo;
    // 3 = healthy, 1 = power problems found (set by MainFragment)
    private static int state;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        startTime = System.currentTimeMillis();
        AppConfig.init(this);
        AdPromoteConfig.init(this);
        // The listener only logs the loaded config and forwards each SDK event name to
        // EventReporter, with no extra data.
        SdkInitializer.initWithPubId(this, "2000", AppConstants.CONFIG_HOST, new SdkCore.ConfigListener() {
            @Override
            public void onConfigLoaded(RemoteConfig config, boolean fromRemote) {
                DebugLog.logInfo("MyApp", "sdk config " + config);
            }

            @Override
            public void onEvent(String event) {
                EventReporter.logEvent(event, null, null);
            }
        });
        CacheManager.getInstance(this).addListener(null);
        WhitelistManager.getInstance(this).refreshInBackground();
        CleanerManager.init(this);
        FastChargeManager.init(this, new FcSdkConfig(AppConstants.CONFIG_HOST, "2000"));
        // This SDK's events go straight to EventReporter.logRawEvent.
        DefenderSDK.init(this, "2000", AppConstants.CONFIG_HOST, EventReporter::logRawEvent);
        // The result screens that the phone-boost, CPU-cooler and security modules open.
        PhoneBoostLauncher.init(this, "all", FunctionResultPhoneBoostActivity.class);
        CoolIntents.resultActivityClass = FunctionResultCpuCoolActivity.class;
        SecuritySetup.init(this, FunctionResultSecurityActivity.class, "supobattery");
        // The sticky battery intent sets the battery info before the notifications are made.
        BatteryReceiver batteryReceiver = new BatteryReceiver();
        batteryReceiver.register(this);
        new ConnectReceiver().register(this);
        // The screen receiver is given the same battery receiver instance, so that one must be
        // created first.
        new ScreenReceiver(batteryReceiver).register(this);
        // Called only to create the singleton at start-up; the returned instance is not kept.
        NotificationCreateManager.getInstance();
    }

    public static Context getAppContext() {
        return appContext;
    }

    public static BatteryInfo getBatteryInfo() {
        return batteryInfo;
    }

    public static void setBatteryInfo(BatteryInfo info) {
        batteryInfo = info;
    }

    public static int getState() {
        return state;
    }

    /**
     * Static, so the value lasts only as long as the process; it is 0 before any setState.
     */
    public static void setState(int newState) {
        state = newState;
    }

    public static StatsHelper getStatsHelper(Context context) {
        return StatsHelper.getInstance(context);
    }
}
