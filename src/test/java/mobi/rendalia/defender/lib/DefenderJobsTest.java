/*
 * Drives the standby module end to end under Robolectric by creating BackgroundService and sending
 * it broadcasts such as screen on, screen off, time tick and battery changes. Results are read
 * from the views added to the window manager, the analytics categories caught by a listener, the
 * module's preferences and its log lines. setUp gives every test the same start: AsyncTasks run
 * inline, the keyguard reports restricted input, the minimum gap between showings is zero, and
 * only this app's own process is listed. The helpers idle the main looper after each broadcast, so
 * receivers and the work they post have run before any assertion. tearDown destroys the service a
 * test created.
 */
package mobi.rendalia.defender.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mobi.lorbevik.battery.ConfigServerSupport;
import mobi.lorbevik.battery.activity.StandbySettingActvity;
import mobi.lorbevik.battery.util.AppConstants;
import mobi.rendalia.defender.lib.analytics.AnalyticsSendHelper;
import mobi.rendalia.defender.lib.utils.DefenderLog;
import mobi.rendalia.defender.lib.utils.PrefUtils;

/** The standby module's jobs, run through BackgroundService as it joins the parts. */
@RunWith(RobolectricTestRunner.class)
public class DefenderJobsTest {
    /**
     * The host app's package, which setProcesses gives the real pid of this process and the
     * priority lists place after other.app.
     */
    private static final String PKG = "mobi.lorbevik.battery";
    private Application app;
    /**
     * Categories from the analytics listener in arrival order; the gate checks read the last one.
     */
    private final List<String> events = new ArrayList<>();
    private final List<String> segments = new ArrayList<>();
    private ServiceController<BackgroundService> service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Every event the module reports comes through this listener, and only its category and
        // segment are kept.
        AnalyticsSendHelper.setAnalyticsListener((name, category, action, label, params, segment) -> {
            events.add(category);
            segments.add(segment);
        });
        // AsyncTasks run on the calling thread as soon as they are executed, so their results
        // exist when the next line asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The overlay shows only while the keyguard reports restricted input; eachFailingGate
        // turns this off to get Standby_Unexecute_NotLockScreen.
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);
        // A zero minimum gap lets the dismissal test show the overlay on four screen-ons in a row,
        // while the gate test sets 60000 to block it.
        PrefUtils.putLong(app, "Defender_ShowTime", 0);
        setProcesses(PKG);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void setProcesses(String... names) {
        List<ActivityManager.RunningAppProcessInfo> list = new ArrayList<>();
        for (String name : names) {
            ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name,
                    name.equals(PKG) ? Process.myPid() : 9000 + list.size(), null);
            list.add(info);
        }
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(list);
    }

    private void startService() {
        // Only onCreate runs here, and no start command is delivered, unlike the config test.
        service = Robolectric.buildService(BackgroundService.class).create();
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Runs the receivers and anything they post to the main looper before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void screenOn() {
        send(Intent.ACTION_SCREEN_ON);
        // Also advances the main looper's clock by one second, so work posted with a delay of up
        // to a second after screen on runs as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private List<View> overlay() {
        // The shadow window manager lists every view added and not yet removed, so its size is the
        // number of overlay panels on screen.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private String lastEvent() {
        // Null when nothing was reported, which is what assertBlocked(null) expects for the
        // priority-list gate.
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    private void battery(int level) {
        // Sticky, so a receiver registered later for battery changes still gets this level; a
        // scale of 100 makes the level a percentage.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initAndTheConfigDownloadSaveTheServerRules() throws Exception {
        // The URL is already stored before init is called here, with pubid 2000 and module id 3300
        // in its query.
        assertTrue(PrefUtils.getString(app, "defender_config_url").startsWith(AppConstants.CONFIG_HOST + "/p/config?pubid=2000&moduleid=3300&"));
        ConfigServerSupport configs = new ConfigServerSupport();
        try {
            // The local server answers for module 3300 with this JSON, and each field is checked
            // below against the preference or getter it lands in.
            configs.put("3300", "{\"defender\":{\"file_ver\":\"2\",\"segment_id\":\"seg7\",\"defenderEnable\":true,"
                    + "\"ui_type\":1,\"showDenfenderMaxTimesPerDay\":3,\"priority_list\":[\"other.app\",\"" + PKG + "\"]}}");
            // Clears services started earlier, so the next started service read is the one that
            // init starts.
            shadowOf(app).clearStartedServices();
            DefenderSDK.init(app, "2000", configs.server.getHost(), (n, c, a, l, p, s) -> events.add(c));
            Intent start = shadowOf(app).getNextStartedService();
            assertEquals(BackgroundService.class.getName(), start.getComponent().getClassName());
            // startCommand delivers the start intent, and the service is expected to start
            // DefenderIntentService with the load-config action.
            service = Robolectric.buildService(BackgroundService.class, start).create().startCommand(0, 1);
            Intent load = shadowOf(app).getNextStartedService();
            assertEquals(DefenderIntentService.ACTION_LOAD_CONFIG, load.getAction());

            // onHandleIntent is called directly, so the download runs on the test thread and
            // finishes before the next line.
            Robolectric.buildService(DefenderIntentService.class, load).create().get().onHandleIntent(load);
            // Runs what the load posted back to the main looper.
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("2", PrefUtils.getString(app, "Defender_fileVer"));
            assertEquals("seg7", DefenderSDK.getSegmentID());
            // getShowDenfenderMaxTimesPerDay reads the Defender_MaxTimesPerDay preference, and the
            // later check for 9 relies on that.
            assertEquals(3, DefenderSDK.getShowDenfenderMaxTimesPerDay(app));
            assertEquals(1, PrefUtils.getInt(app, "Defender_Ui_Type"));
            assertEquals("[\"other.app\",\"" + PKG + "\"]", PrefUtils.getString(app, "mddl_priority_list"));
            assertTrue(events.contains("Standby_Get_Config_Success"));

            // Within three hours nothing is asked; after that the server has nothing newer, and
            // the rules stay as they are.
            PrefUtils.putInt(app, "Defender_MaxTimesPerDay", 9);
            events.clear();
            Robolectric.buildService(DefenderIntentService.class, load).create().get().onHandleIntent(load);
            // No event at all, not even Standby_Get_Config, shows that no request was made.
            assertTrue(events.isEmpty());
            // Zeroing the last fetch time puts it more than three hours in the past.
            PrefUtils.putLong(app, "defender_config_lasttime", 0);
            Robolectric.buildService(DefenderIntentService.class, load).create().get().onHandleIntent(load);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("Standby_Get_Config"), events);
            assertEquals(9, DefenderSDK.getShowDenfenderMaxTimesPerDay(app));
        } finally {
            // Stops the local server even when an assertion has failed, so it does not outlive the
            // test.
            configs.server.stop();
        }
    }

    @Test
    public void overlayShowsOnScreenOnAndEachDismissalRemovesIt() {
        startService();
        // Four ways the overlay must go away: screen off, unlock, an incoming call ringing, and
        // the close button on the first overlay view.
        Runnable[] dismissals = {
                () -> send(Intent.ACTION_SCREEN_OFF),
                () -> send(Intent.ACTION_USER_PRESENT),
                () -> shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING),
                () -> overlay().get(0).findViewById(R.id.defender_close).performClick(),
        };
        for (Runnable dismissal : dismissals) {
            screenOn();
            // With no ui type stored, a single panel is added.
            assertEquals(1, overlay().size());
            // Uses containsAll because events pile up across the loop and are never cleared in
            // this test.
            assertTrue(events.containsAll(Arrays.asList("Standby_Execute", "Standby_AD_Execute_Load")));
            // Lets the work posted by the showing finish before the dismissal acts on it.
            shadowOf(Looper.getMainLooper()).idle();
            dismissal.run();
            // An empty list after each dismissal is what lets the next screenOn show a fresh
            // panel, which is then counted.
            assertTrue(overlay().isEmpty());
        }
        // Four showings today, one per dismissal; the key ends in AdHelper.todayOfYear(), so the
        // count is kept per day.
        assertEquals(4, PrefUtils.getInt(app, "defender_showed_index_today" + mobi.rendalia.defender.lib.control.AdHelper.todayOfYear()));
    }

    /**
     * Each check starts with an empty event list, so lastEvent() is the reason the gate just
     * reported, or null when it reported none.
     */
    private void assertBlocked(String event) {
        events.clear();
        screenOn();
        assertTrue(overlay().isEmpty());
        assertEquals(event, lastEvent());
    }

    @Test
    public void eachFailingGateStopsTheOverlayWithItsEvent() {
        startService();
        // other.app is placed ahead of this package in the priority list.
        PrefUtils.putString(app, "mddl_priority_list", "[\"other.app\",\"" + PKG + "\"]");
        ActivityManager.RunningServiceInfo other = new ActivityManager.RunningServiceInfo();
        other.service = new ComponentName("other.app.x", "S");
        // A running service from other.app.x is expected to count for the higher-priority
        // other.app entry, which stops the overlay without any event.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(Arrays.asList(other));
        assertBlocked(null);
        // Each gate is tripped alone and set back right after, so each later check fails only on
        // its own gate, and the order of these steps matters.
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(new ArrayList<>());

        DefenderSDK.setDefenderEnable(app, false);
        assertBlocked("Standby_Unexecute_MainSwitch");
        DefenderSDK.setDefenderEnable(app, true);

        // With the less-than switch on, 80% battery blocks the overlay and 50% lets it through.
        DefenderSDK.setDefenderLessThanSwitch(app, true);
        battery(80);
        assertBlocked("Standby_Unexecute_Battery");
        battery(50);

        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(false);
        assertBlocked("Standby_Unexecute_NotLockScreen");
        shadowOf(app.getSystemService(KeyguardManager.class)).setinRestrictedInputMode(true);

        PrefUtils.putLong(app, "Defender_ShowTime", 60000);
        // A last showing just now, with a 60000 gap, blocks; setting the gap back to 0 frees the
        // overlay while last_showtime stays where it is.
        PrefUtils.putLong(app, "last_showtime", System.currentTimeMillis());
        assertBlocked("Standby_Unexecute_Intervial");
        PrefUtils.putLong(app, "Defender_ShowTime", 0);

        PrefUtils.putInt(app, "Defender_MaxTimesPerDay", 0);
        // A daily limit of 0 blocks even the first showing, and 5 leaves room for the final
        // screenOn.
        assertBlocked("Standby_Unexecute_Max_Times");
        PrefUtils.putInt(app, "Defender_MaxTimesPerDay", 5);

        DefenderSDK.setBatteryBoosterState(app, true);
        // A booster state that is on is reported as Standby_Unexecute_FastCharge.
        assertBlocked("Standby_Unexecute_FastCharge");
        DefenderSDK.setBatteryBoosterState(app, false);

        // With every gate passing again, the overlay appears.
        screenOn();
        assertEquals(1, overlay().size());
    }

    @Test
    public void settingsButtonsOfBothUiTypesAndTheSettingsScreen() {
        // Ui type 1 gives two panels, each with its own settings button, and the two buttons
        // behave differently.
        PrefUtils.putInt(app, "Defender_Ui_Type", 1);
        startService();
        screenOn();
        assertEquals(2, overlay().size());
        // the right-hand panel's settings button only dismisses
        overlay().get(1).findViewById(R.id.defender_settings).performClick();
        assertTrue(overlay().isEmpty());
        // The action is the package name followed directly by open_defender_settings, with no
        // separator.
        assertTrue(shadowOf(app).getBroadcastIntents().stream().noneMatch(i -> (PKG + "open_defender_settings").equals(i.getAction())));

        screenOn();
        overlay().get(0).findViewById(R.id.defender_settings).performClick();
        assertTrue(overlay().isEmpty());
        // Idles first, so an activity start posted to the main looper is included.
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(StandbySettingActvity.class.getName(), open.getComponent().getClassName());

        // the settings screen's box is the module's switch
        StandbySettingActvity screen = Robolectric.buildActivity(StandbySettingActvity.class, open).setup().get();
        CheckBox box = (CheckBox) screen.findViewById(mobi.lorbevik.battery.R.id.l0);
        // Checked because the module's switch is still on by default.
        assertTrue(box.isChecked());
        box.performClick();
        assertFalse(DefenderSDK.getDefenderSwitch(app));
    }

    @Test
    public void screenOffCleansAndScreenOnReportsTheCountTheStandbyTimeAndTheTickAsksForConfig() {
        // Two other processes besides this app's own; only these are listed when the screen goes
        // off.
        setProcesses(PKG, "com.other.app:remote", "com.android.phone");
        startService();
        battery(80);
        send(Intent.ACTION_SCREEN_OFF);
        // The shadow reports the last package handed to killBackgroundProcesses, and the expected
        // com.other.app is the process name without its :remote suffix.
        assertEquals("com.other.app", shadowOf(app.getSystemService(ActivityManager.class)).getBackgroundPackage());
        // Back to this app alone, so the next screen on finds nothing new to clean.
        setProcesses(PKG);
        screenOn();
        List<String> logs = new ArrayList<>();
        // Screen-on results are read from the module's log lines under DefenderLog.TAG.
        ShadowLog.getLogsForTag(DefenderLog.TAG).forEach(l -> logs.add(l.msg));
        assertTrue(logs.contains("cleaned processes: 2"));
        // Minutes and seconds only here, while the later +3:53:20 adds hours when they are not
        // zero.
        assertTrue(logs.contains("standby time: +30:00"));

        logs.clear();
        battery(40);
        // Moves the clock 100 hours ahead before the next screen on, with the battery now at 40%.
        ShadowSystemClock.advanceBy(Duration.ofHours(100));
        screenOn();
        ShadowLog.getLogsForTag(DefenderLog.TAG).forEach(l -> logs.add(l.msg));
        assertTrue(logs.contains("standby time: +3:53:20"));

        shadowOf(app).clearStartedServices();
        // The minute tick is what makes the service ask for the config again.
        send(Intent.ACTION_TIME_TICK);
        assertEquals(DefenderIntentService.ACTION_LOAD_CONFIG, shadowOf(app).getNextStartedService().getAction());
    }
}
