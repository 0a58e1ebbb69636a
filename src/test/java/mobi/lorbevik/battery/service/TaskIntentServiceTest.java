/*
 * Runs TaskIntentService twice against a local config server. The first run must download both
 * configs, and the second, inside the hour, must be refused by the frequency limit. The config
 * loaders and the limiter are static, so setUp clears them and starts a fresh server, and tearDown
 * stops it.
 */
package mobi.lorbevik.battery.service;

import static mobi.lorbevik.battery.ConfigServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

import mobi.lorbevik.battery.ConfigServerSupport;
import mobi.lorbevik.battery.config.AdPromoteConfig;
import mobi.lorbevik.battery.config.AppConfig;
import mobi.lorbevik.battery.config.FrequencyLimiter;

@RunWith(RobolectricTestRunner.class)
public class TaskIntentServiceTest {
    private ConfigServerSupport configs;

    @Before
    public void setUp() throws Exception {
        ConfigServerSupport.resetStatic(AppConfig.class, "sLoader");
        ConfigServerSupport.resetStatic(AdPromoteConfig.class, "sLoader");
        ConfigServerSupport.resetStatic(FrequencyLimiter.class, "instance");
        configs = new ConfigServerSupport();
    }

    @After
    public void tearDown() {
        configs.server.stop();
    }

    /**
     * Under Robolectric, start only records the service intent. This takes the intent back and
     * calls onHandleIntent directly, on the test thread.
     */
    private void runStartedService(Application app) {
        TaskIntentService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(TaskIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void downloadsBothConfigsThenNotAgainWithinTheHour() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        configs.put("96", "{\"version\":2}");
        configs.put("104", "{\"version\":2}");

        runStartedService(app);
        // The downloads finish asynchronously, so waitFor polls for version 2 and for the promote
        // file on disk.
        waitFor(() -> AppConfig.getConfig(app).getVersion() == 2
                && new File(app.getFilesDir(), "app_promote_ad.json").exists());

        // Version 9 is served now, but the second run only writes the limiter's YBPref log line,
        // and the stored version stays 2.
        configs.put("96", "{\"version\":9}");
        runStartedService(app);
        assertTrue(ShadowLog.getLogsForTag("YBPref").stream().anyMatch(l -> l.msg.contains("时间太短")));
        assertEquals(2, AppConfig.getConfig(app).getVersion());
    }
}
