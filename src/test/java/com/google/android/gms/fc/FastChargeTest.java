/*
 * Exercises the fast-charge module against a local config server and the Robolectric application.
 * setUp clears the ChargePrefs, ChargeConfigLoader and AppResourceProvider singletons so each test
 * binds fresh ones to its own application, points the SDK config at the test server and empties
 * the started-services queue. The tests cover config loading and server updates, MonitorService
 * reacting to power and screen broadcasts, the charging and settings screens, the user and log
 * switches, ChargePrefs show limits and the gift image download. tearDown stops the server that
 * each setUp starts.
 */
package com.google.android.gms.fc;

import static mobi.lorbevik.battery.ConfigServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.fc.core.common.AppResourceProvider;
import com.google.android.gms.fc.core.common.FcLog;
import com.google.android.gms.fc.core.config.jsonbean.FcSdkConfig;
import com.google.android.gms.fc.core.service.MonitorService;
import com.google.android.gms.fc.core.state.ChargePrefs;
import com.google.android.gms.fc.sdk.FastCharge;
import com.google.android.gms.fc.sdk.config.ChargeConfigLoader;
import com.google.android.gms.fc.sdk.service.TaskIntentService;
import com.google.android.gms.fc.sdk.ui.PbChargingActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mobi.lorbevik.battery.ConfigServerSupport;
import mobi.lorbevik.battery.activity.BatteryInfoSettingActvity;

@RunWith(RobolectricTestRunner.class)
public class FastChargeTest {
    private Application app;
    private ConfigServerSupport configs;
    private ChargePrefs prefs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The statics must be cleared before getInstance below, or prefs would be the previous
        // test's instance.
        ConfigServerSupport.resetStatic(ChargePrefs.class, "instance");
        ConfigServerSupport.resetStatic(ChargeConfigLoader.class, "loader");
        ConfigServerSupport.resetStatic(AppResourceProvider.class, "instance");
        configs = new ConfigServerSupport();
        // MyApp has initialised the module; it is pointed at this test's config server
        prefs = ChargePrefs.getInstance(app);
        prefs.setSdkConfig(new FcSdkConfig(configs.server.getHost(), "2000"));
        // Anything the setup itself started is dropped, so getNextStartedService later returns
        // only services a test triggered.
        shadowOf(app).clearStartedServices();
    }

    @After
    public void tearDown() {
        configs.server.stop();
    }

    private void writeFile(String name, String text) throws Exception {
        Files.write(new File(app.getFilesDir(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Clearing the loader forces the next getConfig to read fastcharge.json again instead of
     * returning the cached config.
     */
    private String reloadedVersion() throws Exception {
        ConfigServerSupport.resetStatic(ChargeConfigLoader.class, "loader");
        return ChargeConfigLoader.getConfig(app).getVersion();
    }

    @Test
    public void configIsReadFromFilesElseFromTheAsset() throws Exception {
        assertEquals("1", ChargeConfigLoader.getConfig(app).getVersion());
        writeFile("fastcharge.json", "{\"version\":\"5\"}");
        assertEquals("5", reloadedVersion());
        writeFile("fastcharge.json", "{\"ui\":{}}");
        // A file without a version is rejected: the asset's version 1 comes back and the file is
        // deleted.
        assertEquals("1", reloadedVersion());
        assertFalse(new File(app.getFilesDir(), "fastcharge.json").exists());
    }

    @Test
    public void serverUpdateIsSavedAndARaisedEnforceCountSwitchesTheScreenBackOn() throws Exception {
        configs.put("3200", "{\"version\":\"2\",\"charge\":{\"enforceCount\":3}}");
        FastCharge.setUserSwitchEnable(app, false);
        ChargeConfigLoader.checkUpdate(app);
        // checkUpdate finishes in the background, so waitFor polls until the loaded config reports
        // the new version.
        waitFor(() -> "2".equals(ChargeConfigLoader.getConfig(app).getVersion()));
        // the first count is only stored
        assertEquals(3, prefs.getEnforceCount());
        assertFalse(prefs.isUserSwitchEnabled());
        assertTrue(new String(Files.readAllBytes(new File(app.getFilesDir(), "fastcharge.json").toPath()),
                StandardCharsets.UTF_8).contains("\"enforceCount\":3"));

        // The count rises from 3 to 4, which turns the user switch on and starts MonitorService
        // with trigger ENFORCE_OPEN; the queue is cleared first so that this start is the next one
        // read.
        configs.put("3200", "{\"version\":\"3\",\"charge\":{\"enforceCount\":4}}");
        shadowOf(app).clearStartedServices();
        ChargeConfigLoader.checkUpdate(app);
        waitFor(() -> "3".equals(ChargeConfigLoader.getConfig(app).getVersion()));
        assertTrue(prefs.isUserSwitchEnabled());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
        assertEquals("ENFORCE_OPEN", started.getStringExtra("trigger"));
    }

    /**
     * Polls for up to 2 s, idling the main looper and sleeping 20 ms between tries, because the
     * reaction may be posted from another thread. Null means nothing was started, which lets tests
     * assert that a screen was not shown.
     */
    private Intent startedActivityAfterEvent(String action) throws Exception {
        app.sendBroadcast(new Intent(action));
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(20);
        }
        return null;
    }

    @Test
    public void pluggingInShowsTheChargingScreenOncePerIntervalAndSwitchingOffStopsTheMonitor() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        ServiceController<MonitorService> monitor = Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);

        Intent shown = startedActivityAfterEvent(Intent.ACTION_POWER_CONNECTED);
        assertEquals(PbChargingActivity.class.getName(), shown.getComponent().getClassName());
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_DISCONNECTED));
        shadowOf(Looper.getMainLooper()).idle();
        // A second plug-in right after the first falls inside the show interval, so no activity
        // starts within the 2 s window.
        assertNull(startedActivityAfterEvent(Intent.ACTION_POWER_CONNECTED));

        // Turning the user switch off stops MonitorService, which shows up as the next stopped
        // service.
        FastCharge.setUserSwitchEnable(app, false);
        assertEquals(MonitorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        monitor.destroy();
    }

    @Test
    public void screenOnShowsTheChargingScreenOnlyWhileCharging() throws Exception {
        Environment.getExternalStorageDirectory().mkdirs();
        Robolectric.buildService(MonitorService.class).create().startCommand(0, 1);
        // Sticky broadcasts leave the battery state in place for later readers. EXTRA_PLUGGED 0
        // means not plugged, so a screen-on brings no charging screen, while BATTERY_PLUGGED_AC
        // does.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 0));
        assertNull(startedActivityAfterEvent(Intent.ACTION_SCREEN_ON));
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        assertEquals(PbChargingActivity.class.getName(),
                startedActivityAfterEvent(Intent.ACTION_SCREEN_ON).getComponent().getClassName());
    }

    @Test
    public void chargingScreenShowsTheBatteryAndItsSettingsActionGoesToTheApp() {
        // Level 100 on scale 200 must show as 50%, and a USB plug as Charging.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        PbChargingActivity activity = Robolectric.setupActivity(PbChargingActivity.class);
        assertEquals("50%", ((TextView) activity.findViewById(R.id.fc_level)).getText().toString());
        assertEquals("Charging", ((TextView) activity.findViewById(R.id.fc_state)).getText().toString());

        activity.findViewById(R.id.fc_settings).performClick();
        // Takes the last broadcast sent, the one from the settings click; it must be limited to
        // this app's package, and the click must finish the activity.
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals(PbChargingActivity.ACTION_GO_SETTINGS, sent.getAction());
        assertEquals(app.getPackageName(), sent.getPackage());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void settingsScreenShowsAndSetsTheUserSwitch() {
        // With the switch off the box starts unchecked; checking it turns the switch on and starts
        // MonitorService.
        FastCharge.setUserSwitchEnable(app, false);
        BatteryInfoSettingActvity activity = Robolectric.setupActivity(BatteryInfoSettingActvity.class);
        CheckBox box = (CheckBox) activity.findViewById(mobi.lorbevik.battery.R.id.fc_switch);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(prefs.isUserSwitchEnabled());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MonitorService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void userSwitchFollowsItsDefaultUntilSetAndTheLogSwitchComesByBroadcast() {
        // The default counts only while the user has set nothing: a false default turns the switch
        // off, but after an explicit true the same default changes nothing.
        assertTrue(prefs.isUserSwitchEnabled());
        FastCharge.setDefaultUserSwitchEnable(app, false);
        assertFalse(prefs.isUserSwitchEnabled());
        FastCharge.setUserSwitchEnable(app, true);
        FastCharge.setDefaultUserSwitchEnable(app, false);
        assertTrue(prefs.isUserSwitchEnabled());

        // The log switch arrives as a broadcast and must change both the stored flag and
        // FcLog.loggable.
        app.sendBroadcast(new Intent("mobi.yellow.battery.ACTION_OPEN_YBLOG"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs.isLoggable() && FcLog.loggable);
        app.sendBroadcast(new Intent("mobi.yellow.battery.ACTION_CLOSE_YBLOG"));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs.isLoggable() || FcLog.loggable);
    }

    @Test
    public void limitsTellTooManyFromTooSoon() {
        ChargePrefs.PrefKey key = ChargePrefs.PrefKey.SHOW_ACTIVITY;
        // checkLimit gives 0 when allowed, 1 when the count is used up and 2 when the interval has
        // not passed. With one show 5 s ago: interval 1000 ms with count 1 gives 1, count 2 gives
        // 0, interval 10000 ms gives 2, and -1 for both gives 0.
        assertEquals(0, prefs.checkLimit(key, 1000, 1));
        prefs.setTime(key, System.currentTimeMillis() - 5000);
        assertEquals(1, prefs.checkLimit(key, 1000, 1));
        assertEquals(0, prefs.checkLimit(key, 1000, 2));
        assertEquals(2, prefs.checkLimit(key, 10000, 2));
        assertEquals(0, prefs.checkLimit(key, -1, -1));
        // the day's count starts again on a new day
        prefs.setTime(key, System.currentTimeMillis() - 2 * 24 * 3600 * 1000L);
        prefs.setTime(key, System.currentTimeMillis());
        // Three setTime calls were made, yet the count is 1, because the last call fell on a new
        // day.
        assertEquals(1, prefs.getCount(key));
    }

    @Test
    public void giftImageIsDownloadedToLocalStorage() throws Exception {
        byte[] gif = "GIF89a-test".getBytes(StandardCharsets.US_ASCII);
        // Binding to port 0 picks a free port, which is read back below for the gifUrl; the
        // handler sends the bytes with their exact length.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/gift.gif", exchange -> {
            exchange.sendResponseHeaders(200, gif.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(gif);
            }
        });
        server.start();
        try {
            writeFile("fastcharge.json", "{\"version\":\"4\",\"ui\":{\"gifUrl\":\"http://127.0.0.1:"
                    + server.getAddress().getPort() + "/gift.gif\"}}");
            ConfigServerSupport.resetStatic(ChargeConfigLoader.class, "loader");
            // start only queues the intent; the test builds TaskIntentService with that intent,
            // runs startCommand itself, then waits for the file.
            TaskIntentService.start(app);
            Intent intent = shadowOf(app).getNextStartedService();
            Robolectric.buildService(TaskIntentService.class, intent).create().startCommand(0, 1);
            File saved = new File(app.getFilesDir(), "fc_gift.gif");
            waitFor(saved::exists);
            assertEquals("GIF89a-test", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII));
        } finally {
            // Stops the server with no delay even when an assertion fails.
            server.stop(0);
        }
    }
}
