/*
 * Robolectric tests of SdkInitializer against a ConfigServerSupport test server that is stopped
 * after each test. Each config test starts the SDK with initCollectingRemoteConfigs, takes the
 * AppStartService intent the init started and runs that service by hand. It then polls with
 * waitFor until the collected list or the maxsdk preferences show the pulled config. The other
 * tests call setFunctionEnabled and the usage-access helpers directly, then read the outcome from
 * those preferences or the shadowed application.
 */
package com.elneren.maxlibrary;

import static mobi.lorbevik.battery.ConfigServerSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.Settings;

import com.elneren.maxlibrary.background.AppStartService;
import com.elneren.maxlibrary.config.RemoteConfig;
import com.elneren.maxlibrary.util.ConfigStore;
import com.elneren.maxlibrary.util.SdkCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.ConfigServerSupport;

@RunWith(RobolectricTestRunner.class)
public class SdkInitializerTest {
    private Application app;
    private SharedPreferences prefs;
    private ConfigServerSupport configs;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The tests read the SDK's stored config values and switches from this file.
        prefs = app.getSharedPreferences("maxsdk", Context.MODE_PRIVATE);
        configs = new ConfigServerSupport();
    }

    @After
    public void tearDown() {
        configs.server.stop();
    }

    /** Starts the SDK against the test server; the list collects each config pulled from it. */
    private List<RemoteConfig> initCollectingRemoteConfigs() {
        final List<RemoteConfig> loaded = new ArrayList<>();
        SdkInitializer.initWithPubId(app, "2000", configs.server.getHost(), new SdkCore.ConfigListener() {
            @Override
            public void onConfigLoaded(RemoteConfig config, boolean fromRemote) {
                // Configs loaded from local storage are ignored, so the list grows by one per
                // server pull.
                if (fromRemote) loaded.add(config);
            }

            @Override
            public void onEvent(String event) {
            }
        });
        return loaded;
    }

    @Test
    public void remoteConfigIsPulledFromTheServerAndStored() throws Exception {
        // Served as the config for SdkCore.MODULE_ID before the SDK starts, so the first pull
        // receives it.
        configs.put(SdkCore.MODULE_ID, "{\"version\":\"3\",\"functionEnable\":1,\"forceOn\":2}");
        List<RemoteConfig> loaded = initCollectingRemoteConfigs();
        // The init must have started AppStartService. Robolectric records the start but does not
        // run the service, so the test creates it and delivers startCommand itself.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AppStartService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(AppStartService.class, started).create().startCommand(0, 1);

        // The pull finishes off the test thread; waitFor polls until the listener has added a
        // config.
        waitFor(() -> !loaded.isEmpty());
        assertEquals("3", loaded.get(0).version);
        // The pulled version is stored as a string, forceOn as an int, and the raw JSON is kept
        // whole.
        assertEquals("3", prefs.getString(ConfigStore.MX_SPHELPER_VERSION, null));
        assertEquals(3, prefs.getInt(ConfigStore.MX_INT_FORCE_ON_VERSION, 0));
        assertTrue(prefs.getString(ConfigStore.MX_STRING_COFIG_JSON, "").contains("\"forceOn\":2"));
    }

    @Test
    public void forceOnTurnsTheFeatureOnOnceForEachRemoteValue() throws Exception {
        // Starts with a stored force-on value of 3 and the feature off; the first pull must still
        // end with the feature on.
        prefs.edit().putInt(ConfigStore.MX_INT_FORCE_ON_VERSION, 3)
                .putBoolean(ConfigStore.MX_BOOLEAN_CONFIG_ENABLE, false).commit();
        configs.put(SdkCore.MODULE_ID, "{\"version\":\"3\",\"functionEnable\":1,\"forceOn\":3}");
        List<RemoteConfig> loaded = initCollectingRemoteConfigs();
        ServiceController<AppStartService> service = Robolectric.buildService(AppStartService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        waitFor(() -> prefs.getBoolean(ConfigStore.MX_BOOLEAN_CONFIG_ENABLE, false));

        // The feature is switched off. The next config changes the version but keeps forceOn 3, so
        // the switch must stay off after that pull.
        SdkInitializer.setFunctionEnabled(app, false);
        configs.put(SdkCore.MODULE_ID, "{\"version\":\"4\",\"functionEnable\":1,\"forceOn\":3}");
        // The last-pull time is zeroed so the second startCommand pulls the new config; the test
        // then waits for a second remote load.
        prefs.edit().putLong(ConfigStore.MX_LONG_LAST_PULL_CONFIG_TIME, 0).commit();
        service.startCommand(0, 2);
        waitFor(() -> loaded.size() == 2);
        // Leaves time for work done after the listener call, such as a late enable, before the
        // service is destroyed and the switch checked.
        Thread.sleep(300);
        service.destroy();
        assertFalse(prefs.getBoolean(ConfigStore.MX_BOOLEAN_CONFIG_ENABLE, true));
    }

    @Test
    public void switchingFastScanOffStampsTheCloseTimeOnce() throws Exception {
        SdkInitializer.setFunctionEnabled(app, false);
        assertFalse(prefs.getBoolean(ConfigStore.MX_BOOLEAN_CONFIG_ENABLE, true));
        long closed = prefs.getLong(ConfigStore.MX_LONG_LAST_CLOSE_CONFIG_TIME, 0);
        // Switching off stamps a non-zero close time.
        assertNotEquals(0, closed);

        // Waits so that a second stamp would carry a later time; the unchanged value shows that a
        // repeated switch-off does not stamp again.
        Thread.sleep(5);
        SdkInitializer.setFunctionEnabled(app, false);
        assertEquals(closed, prefs.getLong(ConfigStore.MX_LONG_LAST_CLOSE_CONFIG_TIME, 0));
    }

    @Test
    public void usageAccessSettingsOpenOnlyWhenAnExportedScreenHandlesThem() {
        // With no activity resolving the usage-access intent, the check is false.
        assertFalse(SdkInitializer.canOpenUsageAccessSettings(app));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "UsageAccess";
        // The resolved activity is marked both enabled and exported, which the test name sets as
        // the condition for opening.
        info.activityInfo.enabled = true;
        info.activityInfo.exported = true;
        // From here on, the shadowed package manager resolves the usage-access intent to this
        // activity.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), info);
        assertTrue(SdkInitializer.canOpenUsageAccessSettings(app));

        SdkInitializer.openUsageAccessSettings(app);
        // Opening the settings records a started activity whose action is the usage-access
        // settings action.
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
