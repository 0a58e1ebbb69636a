/*
 * Three static lookups, each reading one value from the platform or the analytics library. The
 * version code and the Android ID catch every failure and fall back to 0 or an empty string, so
 * callers always receive a value.
 */
package mobi.rendalia.defender.lib.utils;

import android.content.Context;
import android.provider.Settings;

import com.stat.analytics.StatAnalytics;

/**
 * Device and package facts that the config request sends.
 */
public class AndroidUtil {

    /** The bucket id the config server is told, as the analytics service gives it. */
    public static int getBucketId(Context context) {
        return StatAnalytics.getBid(context);
    }

    /** 0 when the package cannot be looked up. */
    public static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** "" when it cannot be read. */
    public static String getAndroidId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // A null from Settings is mapped to the same empty string as a thrown failure.
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }
}
