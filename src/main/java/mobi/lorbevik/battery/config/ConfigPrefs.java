package mobi.lorbevik.battery.config;

import android.content.Context;

import mobi.lorbevik.battery.util.PrefsUtil;

/**
 * Reads and writes three user settings through PrefsUtil with fixed keys. The language defaults to
 * "AUTO", and both kinds of notification count as allowed until a false value is stored.
 */
public class ConfigPrefs {
    public static String getLanguage(Context context) {
        return PrefsUtil.getString(context, "app_language", "AUTO");
    }
    public static void setLanguage(Context context, String mode) {
        // The mode string is stored as given, with no check against known values.
        PrefsUtil.putString(context, "app_language", mode);
    }

    public static boolean isNormalNotificationAllowed(Context context) {
        return PrefsUtil.getBoolean(context, "PREF_CONSTANTS_ALLOW_POP_NORMAL_NOTIFICATION", true);
    }
    public static void setNormalNotificationAllowed(Context context, boolean allow){
        PrefsUtil.putBoolean(context, "PREF_CONSTANTS_ALLOW_POP_NORMAL_NOTIFICATION", allow);
    }

    public static boolean isResidentNotificationAllowed(Context context) {
        return PrefsUtil.getBoolean(context, "PREF_CONSTANTS_ALLOW_POP_RESIDENT_NOTIFICATION", true);
    }
    /**
     * Writes the same key that isResidentNotificationAllowed reads, so the two must stay in step
     * if the key changes.
     */
    public static void setResidentNotificationAllowed(Context context, boolean allow){
        PrefsUtil.putBoolean(context, "PREF_CONSTANTS_ALLOW_POP_RESIDENT_NOTIFICATION", allow);
    }
}
