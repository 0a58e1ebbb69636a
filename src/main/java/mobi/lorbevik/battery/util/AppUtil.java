/*
 * Opens the system app-details screen for a package, starting it from the application context.
 */
package mobi.lorbevik.battery.util;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import mobi.lorbevik.battery.MyApp;

/** Actions on other apps. */
public class AppUtil {

    /** Opens the system's page of the app, where it can be stopped or uninstalled. */
    public static void handleAppClick(String packageName) {
        // The screen takes the package as a "package:" URI built from the name.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        // Needed because the application context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MyApp.getAppContext().startActivity(intent);
    }
}
