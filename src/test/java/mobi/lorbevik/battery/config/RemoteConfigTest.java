/*
 * Drives the config loaders against the local server in ConfigServerSupport. Answers are set per
 * key with put, a reload or download runs in the background, and waitFor polls until its effect
 * shows. setUp clears the static AppConfig and AdPromoteConfig loaders and the FrequencyLimiter
 * instance so that nothing cached by another test is reused. setUp also turns on DebugLog, because
 * one test waits on the loader's log. tearDown stops the server and turns logging off again. The
 * last test checks the daily download counter without the server.
 */
package mobi.lorbevik.battery.config;

import static mobi.lorbevik.battery.ConfigServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.lorbevik.battery.ConfigServerSupport;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.FrequencyStore;

@RunWith(RobolectricTestRunner.class)
public class RemoteConfigTest {
    private Application app;
    private ConfigServerSupport configs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ConfigServerSupport.resetStatic(AppConfig.class, "sLoader");
        ConfigServerSupport.resetStatic(AdPromoteConfig.class, "sLoader");
        ConfigServerSupport.resetStatic(FrequencyLimiter.class, "instance");
        configs = new ConfigServerSupport();
        // The log line awaited in the saved-config test is only readable through ShadowLog while
        // this is on.
        DebugLog.enableDebug(true);
    }

    @After
    public void tearDown() {
        configs.server.stop();
        DebugLog.enableDebug(false);
    }

    private String savedFile(String name) throws Exception {
        return new String(Files.readAllBytes(new File(app.getFilesDir(), name).toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void appConfigComesFromTheAssetThenIsReplacedByANewerDownload() throws Exception {
        // This is the first read, before any download, and it gives version 1.
        assertEquals(1, AppConfig.getConfig(app).getVersion());
        AtomicInteger changes = new AtomicInteger();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changes.incrementAndGet();
            }
        }, new IntentFilter("ActionAppConfigChange"));
        String json = "{\"version\":2,\"segment_id\":\"s2\",\"dialog\":{\"oneday_max_times\":4}}";
        // The server answers key 96 with this version 2 config, which reload then fetches
        // asynchronously.
        configs.put("96", json);

        AppConfig.reload(app);
        waitFor(() -> AppConfig.getConfig(app).getVersion() == 2);

        assertEquals("s2", AppConfig.getConfig(app).getSegmentId());
        assertEquals(4, AppConfig.getConfig(app).getDialog().getOneday_max_times());
        // One newer download fires the change broadcast exactly once, and the file then holds the
        // downloaded text byte for byte.
        assertEquals(1, changes.get());
        assertEquals(json, savedFile("app_config.json"));
    }

    @Test
    public void savedConfigWinsOverTheAssetAndAnswer102LeavesItAsIs() throws Exception {
        String saved = "{\"version\":5,\"segment_id\":\"s5\"}";
        try (FileOutputStream out = app.openFileOutput("app_config.json", Context.MODE_PRIVATE)) {
            out.write(saved.getBytes(StandardCharsets.UTF_8));
        }
        // The saved version 5 is read instead of the packaged version 1.
        assertEquals(5, AppConfig.getConfig(app).getVersion());
        configs.put("96", "{\"version\":3,\"segment_id\":\"s3\"}");

        AppConfig.reload(app);
        // The offered version 3 is older, so no value changes. The test therefore waits for the
        // loader's log message instead of for a new version.
        waitFor(() -> ShadowLog.getLogsForTag("ConfigLoader").stream().anyMatch(l -> l.msg.contains("没有新配置")));

        assertEquals("s5", AppConfig.getConfig(app).getSegmentId());
        // Neither the config in memory nor the saved file is replaced.
        assertEquals(saved, savedFile("app_config.json"));
    }

    @Test
    public void adPromoteConfigDownloadsModule104() throws Exception {
        String json = "{\"version\":4,\"main_activity_place\":{\"ifshow\":true}}";
        configs.put("104", json);

        AdPromoteConfig.downloadConfig(app);
        // The download ends by writing app_promote_ad.json, so the file's existence marks
        // completion.
        waitFor(() -> new File(app.getFilesDir(), "app_promote_ad.json").exists());

        assertEquals(json, savedFile("app_promote_ad.json"));
    }

    @Test
    public void downloadCountLimitsWithinADayAndStartsAgainNextDay() {
        FrequencyLimiter limiter = FrequencyLimiter.getInstance(app);
        FrequencyLimiter.LimitKey key = FrequencyLimiter.LimitKey.DOWNLOAD_CONFIG;
        // Each setLastTime call below counts as one download at a time just before now.
        long justNow = System.currentTimeMillis() - 10;
        for (int i = 0; i < 3; i++) {
            limiter.setLastTime(key, justNow);
        }
        // With arguments 1 and 3, three recorded downloads are still allowed, and the fourth call
        // below makes the key limited.
        assertFalse(limiter.isLimited(key, 1, 3));
        limiter.setLastTime(key, justNow);
        assertTrue(limiter.isLimited(key, 1, 3));

        // A FrequencyStore named after the key reaches the same stored state the limiter reads.
        // Moving the last time three days back therefore starts the count again at 0.
        new FrequencyStore(app, key.name()).setLastTime(System.currentTimeMillis() - 3 * 24 * 60 * 60 * 1000L);
        assertEquals(0, limiter.getCount(key));
    }
}
