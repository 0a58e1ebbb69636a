/*
 * Decides whether each protection card or prompt should show, by checking device-admin status,
 * notification-cleaner access and usage-stats access through the application context, and starts
 * the device-admin request. It also pins a home-screen shortcut. On API 26+ this goes through
 * ShortcutManager, with a broadcast back to this app when the launcher confirms; older systems get
 * the legacy install-shortcut broadcast. registerShortcutReceiver must be registered before that
 * confirmation arrives, so the flag that stops further shortcut prompts gets set.
 */
package mobi.lorbevik.battery.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.elneren.maxlibrary.SdkInitializer;

import org.norralor.notiaggregatelib.NotiAggregate;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.receiver.CustomDeviceAdminReceiver;

/** The battery-guard (device admin) and notification-cleaner gates of the cards and prompts. */
public class SystemGuardUtil {

    public static boolean isDeviceAdminActive(Context context, Class<? extends DeviceAdminReceiver> receiver) {
        DevicePolicyManager dpm = (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        // A missing policy service counts as not active. The receiver class is checked as a
        // component of this app's own package.
        return dpm != null && dpm.isAdminActive(new ComponentName(context, receiver));
    }

    /** Asks the user to make the app a device admin, which guards it from being stopped. */
    public static void requestDeviceAdmin(Activity activity) {
        Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
        // The extra names the component to activate; the user accepts or declines in the system
        // screen started here.
        intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, new ComponentName(activity, CustomDeviceAdminReceiver.class));
        activity.startActivity(intent);
    }

    /** The battery-guard card is offered while the app is not a device admin. */
    public static boolean shouldOpenBatteryGuardCard() {
        // Uses the application context, so callers need no activity.
        return !isDeviceAdminActive(MyApp.getAppContext(), CustomDeviceAdminReceiver.class);
    }

    /** The notification-cleaner card is offered while the cleaner has no notification access. */
    public static boolean shouldOpenNotiAggregate() {
        Context context = MyApp.getAppContext();
        // Both conditions must hold: the cleaner must be usable on this system and still lack
        // access. Where it cannot be used, the card never shows.
        return NotiAggregate.canUseSDK(context) && !NotiAggregate.checkPermission(context);
    }

    /** The prompt twins of the cards: the noti-clean prompt, the battery-guard prompt. */
    public static boolean shouldOpenNotiAggregateDialog() {
        // The prompts share the cards' conditions, so changing a card's rule changes its prompt
        // too.
        return shouldOpenNotiAggregate();
    }

    public static boolean shouldShowBatteryGuardDialog() {
        return shouldOpenBatteryGuardCard();
    }

    /** The usage-access prompt is due while the app cannot read the usage stats (API 21+). */
    public static boolean shouldShowCoverDialog() {
        // Below Lollipop the prompt is never due, because the short-circuit skips the access
        // check.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && !SdkInitializer.hasUsageStatsAccess(MyApp.getAppContext());
    }

    /** The drawer's noti-clean row is there where the cleaner can run on this system. */
    public static boolean shouldOpenNotiAggregateCardAfterDelay() {
        // Unlike shouldOpenNotiAggregate, this ignores whether access has already been granted.
        return NotiAggregate.canUseSDK(MyApp.getAppContext());
    }

    /** The launcher reports a pinned home-screen shortcut with this action (API 26+). */
    private static final String ACTION_SHORTCUT_ADDED = "mobi.lorbevik.battery.SHORTCUT_ADDED";
    /**
     * Static, so registerShortcutReceiver can tell a receiver already exists; nothing in this
     * class unregisters it.
     */
    private static BroadcastReceiver shortcutReceiver;

    /** Puts a home-screen shortcut that opens the given screen. */
    public static void createShortcut(Context context, Class<?> target, int iconRes, String label) {
        // ACTION_MAIN makes the shortcut a launch of the target screen, on both the new and the
        // legacy paths.
        Intent launch = new Intent(context, target).setAction(Intent.ACTION_MAIN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ShortcutManager manager = context.getSystemService(ShortcutManager.class);
            // Without pin support the method returns quietly and the user is asked nothing.
            if (manager == null || !manager.isRequestPinShortcutSupported()) {
                return;
            }
            // The target's simple class name is the shortcut id, so requests for the same screen
            // reuse one id.
            ShortcutInfo info = new ShortcutInfo.Builder(context, target.getSimpleName())
                    .setShortLabel(label).setIcon(Icon.createWithResource(context, iconRes))
                    .setIntent(launch).build();
            // The confirmation broadcast is limited to this package and immutable. Request code 0
            // makes every call share one PendingIntent.
            PendingIntent added = PendingIntent.getBroadcast(context, 0,
                    new Intent(ACTION_SHORTCUT_ADDED).setPackage(context.getPackageName()),
                    PendingIntent.FLAG_IMMUTABLE);
            manager.requestPinShortcut(info, added.getIntentSender());
        } else {
            // This path gets no confirmation back, so it never sets the shortcut-made flag.
            Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
            install.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
            install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                    Intent.ShortcutIconResource.fromContext(context, iconRes));
            // Asks the launcher not to add a second copy when one already exists.
            install.putExtra("duplicate", false);
            context.sendBroadcast(install);
        }
    }

    /**
     * Listens (once per process) for the launcher's report that the shortcut was added, and then
     * marks it made, so the splash screen asks no more.
     */
    public static void registerShortcutReceiver(Context context) {
        // Repeated calls stop here, so one receiver serves every shortcut request in the process.
        if (shortcutReceiver != null) {
            return;
        }
        shortcutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                // Runs on every matching broadcast; setting the flag to true again changes
                // nothing.
                PrefsUtil.putBoolean(c, "first_launch_addShortCut", true);
            }
        };
        IntentFilter filter = new IntentFilter(ACTION_SHORTCUT_ADDED);
        // From API 33, dynamically registered receivers must declare whether they are exported.
        // RECEIVER_NOT_EXPORTED still receives this app's own PendingIntent broadcast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(shortcutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(shortcutReceiver, filter);
        }
    }
}
