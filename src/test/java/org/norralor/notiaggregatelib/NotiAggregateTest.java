/*
 * Exercises the notification-aggregate library under Robolectric: asking for notification-listener
 * access, the broadcast sent when the listener connects after a grant, the aggregate run that
 * clears other apps' notifications and opens a result screen, and AppsChangedReceiver's handling
 * of installs and removals. NotiListenerService is built and connected by hand, and each test
 * disconnects it afterwards. An aggregate run goes through TaskDispatcher, so runAggregate waits
 * on a marker task queued after it and then idles the main looper before reading the started
 * activity.
 */
package org.norralor.notiaggregatelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.norralor.notiaggregatelib.mgr.AppManager;
import org.norralor.notiaggregatelib.mgr.TaskDispatcher;
import org.norralor.notiaggregatelib.receiver.AppsChangedReceiver;
import org.norralor.notiaggregatelib.service.NotiListenerService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class NotiAggregateTest {
    /**
     * Empty screen the aggregate is told to open; the intent that starts it carries the listSize
     * and label extras.
     */
    public static class Result extends Activity {
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private NotiListenerService service;

    @After
    public void disconnect() {
        // Disconnects the listener a test connected, so it is not left connected.
        if (service != null) service.onListenerDisconnected();
    }

    private NotiListenerService connect() {
        // setupService creates the service, and onListenerConnected is then called by hand, as the
        // system would do on binding.
        service = Robolectric.setupService(NotiListenerService.class);
        service.onListenerConnected();
        return service;
    }

    /**
     * Counts every Notification_Aggregate_open broadcast sent since the test began, because the
     * shadow application records all of them.
     */
    private int openBroadcasts() {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if ("Notification_Aggregate_open".equals(i.getAction())) n++;
        }
        return n;
    }

    private Intent runAggregate() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // The marker is queued after the aggregate task, and the test relies on it running only
        // once that task is done.
        TaskDispatcher.execute(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        });
        // Fails the test if the marker has not run within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Runs what the aggregate posted to the main looper, such as starting the result screen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void accessIsAskedForThenBroadcastOncePerGrant() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No listener is enabled yet.
        assertFalse(NotiAggregate.checkPermission(app));
        NotiAggregate.requestPermission(activity);
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());

        // The secure setting lists enabled listeners as package/class, and adding this app's
        // service is what grants access.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                app.getPackageName() + "/" + NotiListenerService.class.getName());
        assertTrue(NotiAggregate.checkPermission(app));
        assertTrue(NotiAggregate.canUseSDK(app));
        assertTrue(NotiAggregate.isOpen(app));
        connect();
        // Connecting twice after one grant sends only one open broadcast.
        connect();
        assertEquals(1, openBroadcasts());

        // A new request re-arms the broadcast, so the next connection sends a second one.
        NotiAggregate.requestPermission(activity);
        connect();
        assertEquals(2, openBroadcasts());
    }

    @Test
    public void aggregateClearsOtherAppsClearableNotificationsAndCountsThem() throws Exception {
        connect();
        // The ongoing flag marks a notification the user cannot clear.
        Notification ongoing = new Notification();
        ongoing.flags |= Notification.FLAG_ONGOING_EVENT;
        shadowOf(service).addActiveNotification("com.other", 1, new Notification());
        shadowOf(service).addActiveNotification("com.other", 2, new Notification());
        shadowOf(service).addActiveNotification("com.other", 3, ongoing);
        // Of the four, only ids 1 and 2 are another app's clearable notifications.
        shadowOf(service).addActiveNotification(app.getPackageName(), 4, new Notification());

        NotiAggregate.startAggregate(app, Result.class.getName());
        Intent started = runAggregate();
        assertEquals(Result.class.getName(), started.getComponent().getClassName());
        // listSize 2 counts just those two; the ongoing one and the app's own stay, which leaves
        // two active.
        assertEquals(2, started.getIntExtra("listSize", -1));
        assertNull(started.getStringExtra("label"));
        assertEquals(2, service.getActiveNotifications().length);
    }

    @Test
    public void aggregateWithoutAListenerStillShowsTheResultWithItsLabel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // No listener was connected, so there is nothing to clear.
        NotiAggregate.startAggregateAndExtra(activity, Result.class.getName(), "WhiteResultCard");
        Intent started = runAggregate();
        // The count is 0 with no listener, yet the result screen still opens and carries the label
        // passed in.
        assertEquals(0, started.getIntExtra("listSize", -1));
        assertEquals("WhiteResultCard", started.getStringExtra("label"));
    }

    @Test
    public void packageChangesReachAppManagerAndTheLocalBroadcast() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.foo";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.foo";
        info.applicationInfo.nonLocalizedLabel = "Foo";
        shadowOf(app.getPackageManager()).installPackage(info);
        AppsChangedReceiver receiver = new AppsChangedReceiver();
        // The added package's name is read from the shadow package manager.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.foo")));
        assertEquals("Foo", AppManager.getInstance().getAppName(app, "com.foo"));

        final List<String> removed = new ArrayList<>();
        // Collects the package name from each package_removed local broadcast.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                removed.add(intent.getStringExtra("packagename"));
            }
        }, new IntentFilter("package_removed"));
        // Uninstalled first, so the later name lookup cannot find it.
        shadowOf(app.getPackageManager()).deletePackage("com.foo");
        // Data without the package: scheme sends no broadcast, so only com.foo is expected.
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("com.bar")));
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_FULLY_REMOVED, Uri.parse("package:com.foo")));
        // Local broadcasts are delivered on the main looper, so it is idled before reading them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[com.foo]", removed.toString());
        // After the removal, the lookup gives back the package name itself.
        assertEquals("com.foo", AppManager.getInstance().getAppName(app, "com.foo"));
    }
}
