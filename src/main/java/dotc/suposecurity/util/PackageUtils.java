/*
 * Tests whether a package is present by asking PackageManager for its launch intent.
 */
package dotc.suposecurity.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class PackageUtils {

    /**
     * This returns false for a package that is installed but has no launcher entry, because
     * getLaunchIntentForPackage returns null in that case as well as for an absent package.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        return true;
    }
}
