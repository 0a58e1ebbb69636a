/*
 * Watches battery broadcasts and fans them out to registered listeners. Each event first passes
 * scale and level to batteryChanged, then a single enable decision to batteryEnable. The decision
 * comes from DefenderSDK settings: with the low-battery switch on, listeners are enabled only when
 * the level is at or below the power threshold; otherwise enabling follows the plain defender
 * switch. The constructor registers the receiver, and unRegisterBatteryInfoBroadcastReceiver both
 * unregisters it and drops all listeners.
 */
package mobi.rendalia.defender.lib.control;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.ArrayList;
import java.util.List;

import mobi.rendalia.defender.lib.DefenderSDK;
import mobi.rendalia.defender.lib.utils.DefenderLog;

public class BatteryInfoObserver {

    private Context mContext;
    private int mLevel;
    private int mScale;

    public BatteryInfoObserver(Context context) {
        mContext = context;
        mLevel = 0;
        mScale = 0;
        // Registering in the constructor makes the receiver live before any listener can be added
        // through addBatteryChangedListener.
        registerBatteryInfoBroadcastReceiver(context);
    }

    private BatteryInfoBroadcastReceiver receiver = new BatteryInfoBroadcastReceiver();

    private class BatteryInfoBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The custom action carries no battery data. It replays the last level and scale
            // cached from a system broadcast, and both are 0 until one arrives.
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction()) || BATTERY_CHANGE_INTENT.equals(intent.getAction())) {
                int level;
                int scale;
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                    scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);
                    mLevel = level;
                    mScale = scale;
                } else {
                    level = mLevel;
                    scale = mScale;
                }


                for (BatteryChangedListener listener : batteryChangedListeners) {
                    listener.batteryChanged(scale, level);
                }

                // With the threshold at 20, level 35 disables and level 20 enables, because only a
                // level strictly above the threshold disables. The level is compared as received,
                // not as a percentage of scale.
                if (DefenderSDK.getDefenderLessThanSwitch(context)) {
                    DefenderLog.i("当前是电量限制启动状态 ");
                    if (level > DefenderSDK.getPowerLimitThreshold(context)) {
                        DefenderLog.i("电量大于 " + DefenderSDK.getPowerLimitThreshold(context) + " 关闭待机卫士");
                        for (BatteryChangedListener listener : batteryChangedListeners) {
                            listener.batteryEnable(false);
                        }
                    } else {
                        DefenderLog.i("电量低于 " + DefenderSDK.getPowerLimitThreshold(context) + " 开启待机卫士");
                        for (BatteryChangedListener listener : batteryChangedListeners) {
                            listener.batteryEnable(true);
                        }
                    }
                } else if (DefenderSDK.getDefenderSwitch(context)) {
                    DefenderLog.i("实时启动开启 ；限制电量启动关闭 ");
                    for (BatteryChangedListener listener : batteryChangedListeners) {
                        listener.batteryEnable(true);
                    }
                } else {
                    DefenderLog.i("实时启动关闭 ；限制电量启动关闭");
                    for (BatteryChangedListener listener : batteryChangedListeners) {
                        listener.batteryEnable(false);
                    }
                }
            }
        }
    }

    private List<BatteryChangedListener> batteryChangedListeners = new ArrayList<>();

    public void addBatteryChangedListener(BatteryChangedListener listener) {
        batteryChangedListeners.add(listener);
    }

    /**
     * Sending a broadcast with this action makes listeners re-evaluate using the cached level and
     * scale.
     */
    public static String BATTERY_CHANGE_INTENT = "keyboard_battery_change_intent";

    public void registerBatteryInfoBroadcastReceiver(Context context) {
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        mIntentFilter.addAction(BATTERY_CHANGE_INTENT);
        context.registerReceiver(receiver, mIntentFilter);
    }

    /**
     * Uses the context from construction. Calling it twice, or after registration failed, makes
     * unregisterReceiver throw IllegalArgumentException.
     */
    public void unRegisterBatteryInfoBroadcastReceiver() {
        mContext.unregisterReceiver(receiver);
        batteryChangedListeners.clear();
    }

    public interface BatteryChangedListener {
        void batteryChanged(int scale, int level);

        void batteryEnable(boolean enable);
    }

}
