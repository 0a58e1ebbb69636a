package mobi.lorbevik.battery.util;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.norralor.notiaggregatelib.NotiAggregate;

import mobi.lorbevik.battery.MyApp;

/** The battery-guard (device admin) and notification-cleaner gates of the cards and prompts. */
public class SystemGuardUtil {

    /** The app's device-admin receiver (receiver.CustomDeviceAdminReceiver). */
    private static final String ADMIN_RECEIVER = "mobi.lorbevik.battery.receiver.CustomDeviceAdminReceiver";

    public static boolean isDeviceAdminActive(Context context, Class<? extends DeviceAdminReceiver> receiver) {
        return isAdminActive(context, new ComponentName(context, receiver));
    }

    private static boolean isAdminActive(Context context, ComponentName admin) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        return dpm != null && dpm.isAdminActive(admin);
    }

    /** Asks the user to make the app a device admin, which guards it from being stopped. */
    public static void requestDeviceAdmin(Activity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, ADMIN_RECEIVER));
        activity.startActivity(intent);
    }

    /** The battery-guard card is offered while the app is not a device admin. */
    public static boolean shouldOpenBatteryGuardCard() {
        Context context = MyApp.getAppContext();
        return !isAdminActive(context, new ComponentName(context, ADMIN_RECEIVER));
    }

    /** The notification-cleaner card is offered while the cleaner has no notification access. */
    public static boolean shouldOpenNotiAggregate() {
        Context context = MyApp.getAppContext();
        return NotiAggregate.canUseSDK(context) && !NotiAggregate.checkPermision(context);
    }
}
