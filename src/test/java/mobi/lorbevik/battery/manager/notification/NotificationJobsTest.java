/*
 * Drives the battery receiver, the plug/unplug receiver and the notification managers end to end
 * under Robolectric. Each test checks what lands in MyApp's battery info, on the EventBus, in
 * preferences and in the shadow NotificationManager. The test object subscribes to the battery
 * events itself and collects them in order, so assertions read the last item for the latest event.
 * Every test starts from a fresh NotificationCreateManager singleton and a 60 % unplugged battery.
 * Limits are tuned by writing into the live config bean through reflection, and pushed
 * notifications are looked up by a tag equal to the bean's simple class name plus their id.
 */
package mobi.lorbevik.battery.manager.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.ConfigServerSupport;
import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.activity.CleanActivity;
import mobi.lorbevik.battery.activity.PowerOptimizationActivity;
import mobi.lorbevik.battery.config.AppConfig;
import mobi.lorbevik.battery.config.ConfigPrefs;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.data.event.BatteryEvents;
import mobi.lorbevik.battery.manager.notification.notificationbean.LowPower20Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.Push11Notification;
import mobi.lorbevik.battery.manager.notification.notificationbean.SuggestCleanNotification;
import mobi.lorbevik.battery.manager.notification.notificationbean.SuggestStopNotification;
import mobi.lorbevik.battery.receiver.BatteryReceiver;
import mobi.lorbevik.battery.receiver.ConnectReceiver;
import mobi.lorbevik.battery.util.PrefsUtil;

/** Battery tracking, plug/unplug, the resident notification and the pushed ones (jobs 1-4). */
@RunWith(RobolectricTestRunner.class)
public class NotificationJobsTest {
    private final List<Object> events = new ArrayList<>();
    private Application app;
    private NotificationManager nm;

    @Subscribe
    public void on(BatteryEvents.BatteryChangedEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(BatteryEvents.BatteryLowEvent e) {
        events.add(e);
    }

    @Subscribe
    public void on(BatteryEvents.ChargeFullEvent e) {
        events.add(e);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        // Singletons outlive the test's application: start each test from a fresh one.
        ConfigServerSupport.resetStatic(NotificationCreateManager.class, "sInstance");
        // Every test begins from the same stored battery, so a level left over from an earlier
        // test cannot cross a threshold here.
        MyApp.setBatteryInfo(battery(60, 0));
        // Registered for this instance only; without the unregister in tearDown the old test
        // object would keep receiving events alongside the next one.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Scale is 100, so the tests expect getPercent() to equal level, for example 44 gives 44
     * below. Android gives temperature in tenths of a degree, so 312 is 31.2 °C.
     */
    private static Intent batteryIntent(int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
    }

    private static BatteryInfo battery(int level, int plugged) {
        return new BatteryInfo(batteryIntent(level, plugged));
    }

    /**
     * Writes one field of the show-notification config bean in place. A byte field takes value
     * through a (byte) cast, which keeps only the low 8 bits; every other field type goes through
     * setInt.
     */
    private static void setConfig(String field, int value) throws Exception {
        Object bean = AppConfig.getConfig(MyApp.getAppContext()).getShowNotification();
        Field f = bean.getClass().getDeclaredField(field);
        f.setAccessible(true);
        if (f.getType() == byte.class) f.setByte(bean, (byte) value); else f.setInt(bean, value);
    }

    @Test
    public void batteryBroadcastFillsInfoPostsEventsAndReachesNotifications() throws Exception {
        // registered is static (set with a null target); clearing it lets register run again even
        // if an earlier test already registered.
        Field registered = BatteryReceiver.class.getDeclaredField("registered");
        registered.setAccessible(true);
        registered.setBoolean(null, false);
        // Sent sticky before registering, so registration returns this intent at once and the
        // percent is 57 without idling the looper.
        app.sendStickyBroadcast(batteryIntent(57, 0));
        BatteryReceiver receiver = new BatteryReceiver();
        receiver.register(app);
        assertEquals(57, MyApp.getBatteryInfo().getPercent());
        app.sendBroadcast(batteryIntent(44, BatteryManager.BATTERY_PLUGGED_AC));
        // Ordinary broadcasts are delivered on the main looper, so idle must run before the stored
        // info is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(44, MyApp.getBatteryInfo().getPercent());
        assertEquals(44, ((BatteryEvents.BatteryChangedEvent) events.get(events.size() - 1)).batteryInfo.getPercent());
        // Low carries no battery extras: its event hands on the stored info.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(44, ((BatteryEvents.BatteryLowEvent) events.get(events.size() - 1)).batteryInfo.getPercent());
        receiver.unregister(app);
        // The resident notification follows the battery.
        assertNotNull(shadowOf(nm).getNotification(100));
    }

    @Test
    public void unplugAtFullMarksChargeAndPlugRearmsLowPower() {
        // At 90 % unplugged, disconnecting stamps last_total_charge_date, posts ChargeFullEvent as
        // the first event and posts Push8Notification with id 8.
        MyApp.setBatteryInfo(battery(90, 0));
        new ConnectReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_DISCONNECTED));
        assertTrue(PrefsUtil.getLong(app, "last_total_charge_date", 0) > 0);
        assertTrue(events.get(0) instanceof BatteryEvents.ChargeFullEvent);
        assertNotNull(shadowOf(nm).getNotification("Push8Notification", 8));

        // Forcing the flag false first means the assertion below proves POWER_CONNECTED sets it to
        // true, not that it merely kept its value; the read's default is false too.
        PrefsUtil.putBoolean(app, "notification_low_power_20_can_show", false);
        new ConnectReceiver().onReceive(app, new Intent(Intent.ACTION_POWER_CONNECTED));
        assertTrue(PrefsUtil.getBoolean(app, "notification_low_power_20_can_show", false));
    }

    @Test
    public void residentNotificationShowsBatteryAndFollowsItsSwitch() {
        NotificationCreateManager manager = NotificationCreateManager.getInstance();
        // Turning the switch on posts the untagged id 100 notification, flagged both no-clear and
        // ongoing so it cannot be swiped away.
        manager.setAllowPopResidentNotification(app, true);
        Notification n = shadowOf(nm).getNotification(100);
        assertNotNull(n);
        assertTrue((n.flags & Notification.FLAG_NO_CLEAR) != 0);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PowerOptimizationActivity.class.getName(), tap.getComponent().getClassName());
        // The resident tap carries noti_id 0, while the pushed SuggestCleanNotification below
        // carries 1, and both open PowerOptimizationActivity.
        assertEquals(0, tap.getIntExtra("noti_id", -1));

        manager.setAllowPopResidentNotification(app, false);
        // Switching off both cancels id 100 and persists the choice, read back through
        // ConfigPrefs.
        assertNull(shadowOf(nm).getNotification(100));
        assertFalse(ConfigPrefs.isResidentNotificationAllowed(app));
    }

    @Test
    public void pushIsCountedReplacedDismissedAndRestored() throws Exception {
        // The dismiss time is counted in seconds: with 30 set, the notification is gone after 31 s
        // of idling below.
        setConfig("push1_dismis_time", 30);
        NotificationShowManager show = NotificationCreateManager.getInstance().getNotificationShowManager();
        // The extra arguments are today's date and 0. Afterwards today's push-1 counter reads 1
        // and notification_last_noti starts with 1_.
        show.showNormalNotification(new SuggestCleanNotification(), new Object[]{NotiUtil.getInstance().getNowDate(), 0});
        Notification n = shadowOf(nm).getNotification("SuggestCleanNotification", 1);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PowerOptimizationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("noti_id", 0));
        assertEquals(1, NotiUtil.getInstance().push1ShowTimesNowDate());
        assertTrue(PrefsUtil.getString(app, "notification_last_noti", "").startsWith("1_"));

        // Restart: the saved one is posted again by the new manager.
        nm.cancelAll();
        // Only the singleton is reset, and preferences survive, so the repost can come only from
        // what the new manager reads back.
        ConfigServerSupport.resetStatic(NotificationCreateManager.class, "sInstance");
        show = NotificationCreateManager.getInstance().getNotificationShowManager();
        assertNotNull(shadowOf(nm).getNotification("SuggestCleanNotification", 1));

        // Auto-dismiss after the configured seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        // 31 s is one second past the configured 30 s. idleFor advances the main looper's clock,
        // which is what fires the delayed dismiss.
        assertNull(shadowOf(nm).getNotification("SuggestCleanNotification", 1));

        // Same priority: the higher id replaces the lower one.
        show.showNormalNotification(new SuggestCleanNotification(), null);
        show.showNormalNotification(new SuggestStopNotification(), null);
        assertNull(shadowOf(nm).getNotification("SuggestCleanNotification", 1));
        assertNotNull(shadowOf(nm).getNotification("SuggestStopNotification", 2));
    }

    @Test
    public void push7WaitsForARecordedLastUse() throws Exception {
        NotificationCreateManager manager = NotificationCreateManager.getInstance();
        // With no last-use time recorded, a plain 60 % battery change posts nothing under
        // Push7Notification.
        manager.handleBatteryInfoChange(battery(60, 0));
        assertNull(shadowOf(nm).getNotification("Push7Notification", 7));
        setConfig("push7_priority", 2);
        // Last use is set 4 days back, 4 × 24 × 3600 × 1000 = 345,600,000 ms. With push7_priority
        // at 2, the same battery change now posts id 7.
        PrefsUtil.putLong(app, "notification_last_use_time", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
        manager.handleBatteryInfoChange(battery(60, 0));
        assertNotNull(shadowOf(nm).getNotification("Push7Notification", 7));
    }

    @Test
    public void dailyCapCountsPushes11To13() {
        NotificationShowManager show = NotificationCreateManager.getInstance().getNotificationShowManager();
        assertTrue(show.canShowNotification());
        // Two push-12 shows recorded for today reach the daily cap, so canShowNotification turns
        // false and even LowPower20 with id 4 is held back.
        NotiUtil.getInstance().putStringPush12(NotiUtil.getInstance().getNowDate(), 2);
        assertFalse(show.canShowNotification());
        show.showNormalNotification(new LowPower20Notification(), null);
        assertNull(shadowOf(nm).getNotification("LowPower20Notification", 4));
    }

    @Test
    public void lowBatteryPostsOncePerDischargeAndPush11TapOpensJunkClean() throws Exception {
        NotificationCreateManager manager = NotificationCreateManager.getInstance();
        // 18 % unplugged posts LowPower20 and clears its can-show flag, so it cannot post again
        // until a plug sets the flag back, as the connect test shows.
        manager.handleBatteryInfoChange(battery(18, 0));
        assertNotNull(shadowOf(nm).getNotification("LowPower20Notification", 4));
        assertFalse(PrefsUtil.getBoolean(app, "notification_low_power_20_can_show", true));

        NotificationShowManager show = manager.getNotificationShowManager();
        setConfig("push11_priority", 2);
        show.showNormalNotification(new Push11Notification(), null);
        Notification n = shadowOf(nm).getNotification("Push11Notification", 11);
        // Sending the content intent runs the tap handling. After idling, id 11 is cancelled and
        // CleanActivity is the next activity started.
        n.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(nm).getNotification("Push11Notification", 11));
        assertEquals(CleanActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
