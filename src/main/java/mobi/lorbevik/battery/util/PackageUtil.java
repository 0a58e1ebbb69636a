/*
 * Builds two things. The first is the comma-joined list of packages a power save leaves running:
 * this app, every home app and the default keyboard's package. The second is a map from each
 * installed package name to a new ChargeRecord.
 */
package mobi.lorbevik.battery.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import com.elneren.maxlibrary.util.AppQueryUtil;

import java.util.HashMap;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.data.ChargeRecord;

/**
 * Package lookups: the packages a power save must not stop, and all installed packages.
 */
public class PackageUtil {

    /** This app, the home screens and the current keyboard, joined by commas. */
    public static String getExcludedPackages() {
        Context context = MyApp.getAppContext();
        // Every entry, this first one included, is followed by a comma, so a non-empty result
        // always ends with one, for example "pkg,home,".
        StringBuilder excluded = new StringBuilder(context.getPackageName()).append(',');
        for (String home : AppQueryUtil.getHomeApps(context)) {
            excluded.append(home).append(',');
        }
        String ime = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (!TextUtils.isEmpty(ime)) {
            // The default-input-method setting holds a component written as package/class, so the
            // part before the first slash is the keyboard's package.
            excluded.append(ime.split("/")[0]).append(',');
        }
        return excluded.toString();
    }

    /** Every installed package, by package name. */
    public static HashMap<String, ChargeRecord> loadPackageMap(Context context) {
        HashMap<String, ChargeRecord> map = new HashMap<>();
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
            // Each package name is a key, so a repeated name would replace the earlier record and
            // the map holds one record per name.
            map.put(info.packageName, new ChargeRecord(context, info.packageName));
        }
        return map;
    }
}
