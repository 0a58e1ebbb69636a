/*
 * onCreate wires everything together. The battery, screen, time and call observers fan their
 * events out to the overlay manager and to the clean, standby and traffic helpers. The clean
 * helper feeds its ratio to the standby helper, whose results come back here only to be logged.
 * Each start asks for a config download and returns START_STICKY, so the system recreates the
 * service after killing it. onDestroy unregisters the four observers and clears the flag that
 * isRunning reports.
 */
package mobi.rendalia.defender.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import mobi.rendalia.defender.lib.control.BatteryInfoObserver;
import mobi.rendalia.defender.lib.control.CleanAllProcessHelper;
import mobi.rendalia.defender.lib.control.PhoneCallObserver;
import mobi.rendalia.defender.lib.control.SafeViewManager;
import mobi.rendalia.defender.lib.control.ScreenObserver;
import mobi.rendalia.defender.lib.control.StandbyTimeHelper;
import mobi.rendalia.defender.lib.control.TimeInfoObserver;
import mobi.rendalia.defender.lib.control.TrafficHelper;
import mobi.rendalia.defender.lib.utils.DefenderLog;

/**
 * The module's long-running part: it builds the observers and helpers, joins them, hands the
 * screen events on to the overlay, and keeps the config fresh (DefenderIntentService downloads at
 * most once in three hours; each start and each minute tick asks it).
 */
public class BackgroundService extends Service implements CleanAllProcessHelper.ICleanAllProcessListener,
        StandbyTimeHelper.IStandByTimeHelper, TimeInfoObserver.TimeChangedListener {
    /**
     * Set in onCreate and cleared in onDestroy; being static, it describes only this process.
     */
    private static boolean sRunning = false;

    private ScreenObserver mScreenObserver;
    private BatteryInfoObserver mBatteryInfoObserver;
    private TimeInfoObserver mTimeInfoObserver;
    private PhoneCallObserver mPhoneCallObserver;
    private SafeViewManager mSafeViewManager;

    public static boolean isRunning() {
        return sRunning;
    }

    public static void start(Context context) {
        // Calling this while the service runs creates no second instance; it only delivers another
        // onStartCommand.
        context.startService(new Intent(context, BackgroundService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sRunning = true;
        mSafeViewManager = new SafeViewManager(this);
        CleanAllProcessHelper cleanAllProcessHelper = new CleanAllProcessHelper(this);
        StandbyTimeHelper standbyTimeHelper = new StandbyTimeHelper();
        TrafficHelper trafficHelper = new TrafficHelper(this);
        cleanAllProcessHelper.setCleanAllProcessListener(this);
        // The clean helper hands its clean ratio straight to the standby helper.
        cleanAllProcessHelper.setGetClearRatioListener(standbyTimeHelper);
        standbyTimeHelper.setIStandByTimeHelper(this);
        // Traffic results go to the overlay manager.
        trafficHelper.setTrafficListener(mSafeViewManager);

        mBatteryInfoObserver = new BatteryInfoObserver(this);
        mBatteryInfoObserver.addBatteryChangedListener(mSafeViewManager);
        mBatteryInfoObserver.addBatteryChangedListener(cleanAllProcessHelper);
        mBatteryInfoObserver.addBatteryChangedListener(standbyTimeHelper);

        // The clean ratio reaches the standby time before it is worked out on the same screen-on.
        mScreenObserver = new ScreenObserver(this);
        mScreenObserver.addScreenStateUpdate(cleanAllProcessHelper);
        mScreenObserver.addScreenStateUpdate(standbyTimeHelper);
        mScreenObserver.addScreenStateUpdate(trafficHelper);
        // The overlay manager is attached through this adapter, not directly, and is added last,
        // after the three helpers.
        mScreenObserver.addScreenStateUpdate(new ScreenObserver.ScreenStateListener() {
            @Override
            public void onScreenOn() {
                mSafeViewManager.onScreenOn();
            }

            @Override
            public void onScreenOff() {
                mSafeViewManager.onScreenOff();
            }

            @Override
            public void onUserPresent() {
                mSafeViewManager.onUserPresent();
            }
        });

        mTimeInfoObserver = new TimeInfoObserver(this);
        mTimeInfoObserver.addTimeChangedListener(this);
        mPhoneCallObserver = new PhoneCallObserver(this);
        mPhoneCallObserver.setPhoneCallListener(mSafeViewManager);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DefenderIntentService.startActionDownloadConfig(this);
        // After a kill the system recreates the service and may call onStartCommand with a null
        // intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Each observer releases its own receiver here; the helpers are not stopped separately.
        mScreenObserver.unregisterScreenStateBroadcastReceiver();
        mBatteryInfoObserver.unRegisterBatteryInfoBroadcastReceiver();
        mTimeInfoObserver.unRegisterTimeInfoBroadcastReceiver();
        mPhoneCallObserver.unregister();
        sRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service; binding returns no interface.
        return null;
    }

    @Override
    public void updateKillNum(int killNum) {
        DefenderLog.i("cleaned processes: " + killNum);
    }

    @Override
    public void updateStandbyTime(String standbyTime) {
        DefenderLog.i("standby time: " + standbyTime);
    }

    @Override
    public void timeChanged() {
        // Every time report from the observer repeats the download request; how far apart the real
        // downloads are is left to DefenderIntentService.
        DefenderIntentService.startActionDownloadConfig(this);
    }
}
