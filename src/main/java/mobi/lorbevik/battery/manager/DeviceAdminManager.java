/*
 * Two yes/no checks for showing result cards, read fresh on each call from the remote config and
 * the app state.
 */
package mobi.lorbevik.battery.manager;

import android.content.Context;
import android.text.TextUtils;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.config.AppConfig;

/** Flags of the result cards that depend on the remote config. */
public class DeviceAdminManager {

    /** The join-us card shows when the config names the web pages' address. */
    public static boolean isJoinUsEnabled(Context context) {
        return !TextUtils.isEmpty(AppConfig.getConfig(context).getDomain().getMisc());
    }

    /** The one-tap optimization card shows while the home check found a power problem (state 1). */
    public static boolean isOptimizationEnabled() {
        // True for every state except 3.
        return MyApp.getState() != 3;
    }
}
