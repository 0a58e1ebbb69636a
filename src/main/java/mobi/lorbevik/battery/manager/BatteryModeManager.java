/*
 * Relays two UI events, tab selection and activity resume, as local broadcasts without extras sent
 * through the app context. The single instance is created lazily and holds no other state.
 */
package mobi.lorbevik.battery.manager;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.util.DebugLog;

public class BatteryModeManager {
    private static BatteryModeManager sInstance;

    public final String BATTERY_FRAGMENT_IN = "battery_fragment_in";
    public final String MAIN_ACTIVITY_ONRESUME = "main_activity_onresume";
    private final String TAG = "BatteryModeManager";

    private BatteryModeManager() {

    }

    public static BatteryModeManager getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryModeManager();
        }
        return sInstance;
    }

    /**
     * The same broadcast goes out whether the flag is true or false; the flag only reaches the
     * log.
     */
    public void onTabSelected(boolean isInBatteryFragment) {
        DebugLog.logDebug(TAG, "tabSelected:" + isInBatteryFragment);
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(new Intent(BATTERY_FRAGMENT_IN));
    }

    public void onActivityResume() {
        DebugLog.logDebug(TAG, "activityOnResume");
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(new Intent(MAIN_ACTIVITY_ONRESUME));
    }
}
