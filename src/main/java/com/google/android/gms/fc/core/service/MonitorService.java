/*
 * Keeps a long-running service whose receiver turns four system broadcasts into ScreenEvent
 * values. onEvent sends power connect, and screen on while plugged, to showIfAllowed, and every
 * other event releases the FileLockHelper lock. onStartCommand ends the service at once when the
 * user switch reads off. onDestroy unregisters the receiver and unlocks, so a stopped service
 * never keeps the lock.
 */
package com.google.android.gms.fc.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;

import com.google.android.gms.fc.core.FastChargeManager;
import com.google.android.gms.fc.core.common.FcLog;
import com.google.android.gms.fc.core.state.ChargePrefs;
import com.google.android.gms.fc.core.state.EventTypes;
import com.google.android.gms.fc.core.state.FileLockHelper;

/**
 * Runs while the user switch is on. It watches power connect/disconnect and the screen: when the
 * power is connected, or the screen comes on while charging, it takes the shared file lock
 * (FileLockHelper), and the app that gets it shows the charging screen, at most once every
 * SHOW_INTERVAL_MS. Power off or screen off gives the lock back.
 */
public class MonitorService extends Service {
    /**
     * Passed to ChargePrefs.checkLimit as the SHOW_ACTIVITY interval: 10 * 1000 ms, so ten
     * seconds.
     */
    public static final long SHOW_INTERVAL_MS = 10 * 1000L;
    private static final String EXTRA_TRIGGER = "trigger";

    /**
     * Registered at run time in onCreate, because screen on and off broadcasts reach only
     * receivers registered at run time; actions outside the four are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
                onEvent(EventTypes.ScreenEvent.POWER_CONNECT);
            } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
                onEvent(EventTypes.ScreenEvent.POWER_DISCONNECT);
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                onEvent(EventTypes.ScreenEvent.SCREEN_ON);
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onEvent(EventTypes.ScreenEvent.SCREEN_OFF);
            }
        }
    };

    public static void start(Context context) {
        // Same as the two-argument start, with CONFIG_CHANGE as the trigger.
        start(context, EventTypes.MonitorTrigger.CONFIG_CHANGE);
    }

    public static void start(Context context, EventTypes.MonitorTrigger trigger) {
        Intent intent = new Intent(context, MonitorService.class);
        // The trigger travels as its enum name and is used only by the log line in onStartCommand.
        intent.putExtra(EXTRA_TRIGGER, trigger.name());
        // Later calls reach onStartCommand of the running service again; onCreate, and so the
        // registration, happens once per service instance.
        context.startService(intent);
    }

    public static void stop(Context context) {
        context.stopService(new Intent(context, MonitorService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(receiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart by the system delivers a null intent, hence the null check.
        FcLog.debug("monitor started by %s", intent == null ? null : intent.getStringExtra(EXTRA_TRIGGER));
        // Each start re-reads the user switch, so a start after a switch change either keeps the
        // service or ends it; START_NOT_STICKY keeps the system from bringing back a disabled
        // service.
        if (!FastChargeManager.checkUserSwitchEnabled(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY asks the system to recreate the service after it is killed, so monitoring
        // resumes without any caller.
        return START_STICKY;
    }

    private void onEvent(EventTypes.ScreenEvent event) {
        switch (event) {
            case POWER_CONNECT:
                showIfAllowed();
                break;
            case SCREEN_ON:
                // Screen on counts only while plugged in; on battery nothing happens.
                if (isCharging()) {
                    showIfAllowed();
                }
                break;
            // POWER_DISCONNECT and SCREEN_OFF both land here and give the lock back.
            default:
                FileLockHelper.unlock(this);
                break;
        }
    }

    private void showIfAllowed() {
        ChargePrefs prefs = ChargePrefs.getInstance(this);
        // Nothing happens unless checkLimit returns 0; the time is then stamped before tryLock, so
        // the next attempt waits a full SHOW_INTERVAL_MS even when this one does not get the lock.
        if (prefs.checkLimit(ChargePrefs.PrefKey.SHOW_ACTIVITY, SHOW_INTERVAL_MS, -1) == 0) {
            prefs.setTime(ChargePrefs.PrefKey.SHOW_ACTIVITY, System.currentTimeMillis());
            FileLockHelper.tryLock(this);
        }
    }

    private boolean isCharging() {
        // With a null receiver this returns the last sticky battery broadcast without registering
        // anything; EXTRA_PLUGGED is 0 on battery power, so any plug type counts as charging.
        Intent battery = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        return battery != null && battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
    }

    @Override
    public void onDestroy() {
        // Unregistering first means no new event can take the lock again after the unlock below.
        unregisterReceiver(receiver);
        FileLockHelper.unlock(this);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
