/*
 * Checks two receivers that report how a feature was switched on. Each keeps a static source
 * string that is appended to the analytics event id and then reset to OTHER, so a later open is
 * not credited to the same source. Events are read back from the StatAnalytics instance, and
 * logged scans them for an exact id match.
 */
package mobi.lorbevik.battery.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.admin.DeviceAdminReceiver;
import android.content.Intent;
import android.os.Looper;

import com.stat.analytics.StatAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.activity.MainActivity;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class GuardReceiversTest {

    private static boolean logged(String eventId) {
        for (StatAnalytics.Event e : StatAnalytics.getInstance(MyApp.getAppContext()).getEvents()) {
            if (eventId.equals(e.eventId)) return true;
        }
        return false;
    }

    @Test
    public void deviceAdminEnabledReportsItsSourceOnceAndOpensMainWhenAsked() {
        Application app = (Application) MyApp.getAppContext();
        // With source MC and the main-activity pref unset, enabling logs
        // BatteryDefenderOpenSucceedMC, shows a toast and starts no activity.
        CustomDeviceAdminReceiver.source = "MC";
        new CustomDeviceAdminReceiver().onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        assertTrue(logged("BatteryDefenderOpenSucceedMC"));
        assertEquals("OTHER", CustomDeviceAdminReceiver.source);
        assertNotNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Once this pref is true, the same call opens MainActivity with from set to
        // CustomDeviceAdminReceiver. Because source was reset, the event now ends in OTHER.
        PrefsUtil.putBoolean(app, "open_power_guard_can_to_mainactivity", true);
        new CustomDeviceAdminReceiver().onEnabled(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("CustomDeviceAdminReceiver", main.getStringExtra("from"));
        assertTrue(logged("BatteryDefenderOpenSucceedOTHER"));
    }

    @Test
    public void notificationCleanerOpenedReportsItsSource() {
        Application app = (Application) MyApp.getAppContext();
        NotiAggregateReceiver.source = "MENU";
        // The package is set on the intent and the broadcast is sent for real; idling the main
        // looper delivers it before the event check.
        app.sendBroadcast(new Intent("Notification_Aggregate_open").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("NotiCleanOpenSuccedMENU"));
        assertEquals("OTHER", NotiAggregateReceiver.source);
    }
}
