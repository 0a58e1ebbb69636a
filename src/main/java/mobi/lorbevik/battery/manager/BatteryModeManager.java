package mobi.lorbevik.battery.manager;

import android.content.Intent;
import android.support.v4.b.i;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.util.DebugLog;

/**
 * Singleton that only sends intents with the two action strings below.
 */
public class BatteryModeManager {
    private static BatteryModeManager sInstance;

    public final String ACTION_FRAGMENT_IN = "battery_fragment_in";
    public final String ACTION_ACTIVITY_RESUME = "main_activity_onresume";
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
     * The flag is only logged; the same action is sent for true and false.
     */
    public void onTabSelected(boolean isInBatteryFragment) {
        DebugLog.logDebug(TAG, "tabSelected:" + isInBatteryFragment);
        i.a(MyApp.getAppContext()).a(new Intent(ACTION_FRAGMENT_IN));
    }

    public void onActivityResume() {
        DebugLog.logDebug(TAG, "activityOnResume");
        i.a(MyApp.getAppContext()).a(new Intent(ACTION_ACTIVITY_RESUME));
    }
}
