/*
 * Static checks on package names: a list of user-app labels, the exclusion of this app, and a
 * protection test that checks the whitelist first and then the system flag. isIgnored looks only
 * at this app's package name, not at the whitelist or the system flag.
 */
package mobi.lorbevik.battery.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.manager.WhitelistManager;

/**
 * The installed user apps, and which apps the power save must leave alone.
 */
public class InstalledAppLoader {

    /** The labels of the installed apps that are not system apps, this app left out. */
    public static List<String> loadInstalledApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<String> names = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !info.packageName.equals(context.getPackageName())) {
                // Returns labels only, so two apps sharing a label appear twice and no package
                // names are returned.
                names.add(info.loadLabel(pm).toString());
            }
        }
        return names;
    }

    /** This app itself is never stopped. */
    public static boolean isIgnored(String packageName) {
        return MyApp.getAppContext().getPackageName().equals(packageName);
    }

    /** System apps and the apps on the user's whitelist ("pkg1,pkg2,") are protected. */
    public static boolean isProtected(Context context, String packageName) {
        // Exact, case-sensitive match against each entry.
        for (String entry : WhitelistManager.getWhitelistEntries(context)) {
            if (entry.equals(packageName)) {
                return true;
            }
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown or uninstalled package is not protected.
            return false;
        }
    }
}
