/*
 * Checks what CacheManager loads when the app starts, and which packages InstalledAppLoader
 * reports as protected or ignored. The first test lets the instance from the runner's own start
 * finish, then resets the singletons. It installs four apps with rising use and one running
 * process, calls onCreate again, and waits for the fresh instance to fill all its lists.
 */
package mobi.lorbevik.battery.manager;

import static mobi.lorbevik.battery.AppConsTestSupport.await;
import static mobi.lorbevik.battery.AppConsTestSupport.install;
import static mobi.lorbevik.battery.AppConsTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.lorbevik.battery.AppConsTestSupport;
import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.appcons.db.StatTimeManager;
import mobi.lorbevik.battery.fragment.card.CardFragmentState;
import mobi.lorbevik.battery.util.InstalledAppLoader;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest {

    @Test
    public void appStartLoadsNamesRecordsAndTopThreePowerApps() throws Exception {
        final MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        // The instance created with the application is awaited until loaded, so its load is over
        // before the reset and the new start.
        final CacheManager started = CacheManager.getInstance(app);
        await(started::isLoaded);
        AppConsTestSupport.resetSingletons();

        String today = StatTimeManager.getTodayTableName();
        for (int i = 1; i <= 4; i++) {
            install("com.example.app" + i, "App " + i, false);
            // App i records i × 60, so use runs 60, 120, 180 and 240 from app1 to app4.
            record(today, "com.example.app" + i, i * 60, 0);
        }
        // Only app2 has a running process, and getRecords is expected to hold just that one
        // package.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo("p", 42, new String[]{"com.example.app2"});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));

        app.onCreate();
        final CacheManager cache = CacheManager.getInstance(app);
        final AtomicInteger calls = new AtomicInteger();
        // Right after onCreate the new instance is still loading, so the listener added next is
        // called when that load completes.
        assertFalse(cache.isLoaded());
        cache.addUpdateListener(calls::incrementAndGet);
        await(() -> cache.isLoaded() && cache.getAppNames().size() == 4 && cache.getRecords().size() == 1);

        // The listener ran once. Power infos keep the top three by use (240, 180, 120), so app4
        // leads, app2 is third and app1 with 60 drops out. The card state still caches all four
        // apps.
        assertEquals(1, calls.get());
        assertEquals(3, cache.getPowerInfos().size());
        assertEquals("com.example.app4", cache.getPowerInfos().get(0).getPackageName());
        assertEquals("com.example.app2", cache.getPowerInfos().get(2).getPackageName());
        assertEquals(4, CardFragmentState.cachedAppList.size());
        assertTrue(cache.getAppNames().contains("App 1"));
        assertEquals("com.example.app2", cache.getRecords().get(0).getPackageName());

        // with cached power data, a reload answers the caller at once
        cache.reloadCache(calls::incrementAndGet);
        assertEquals(2, calls.get());
    }

    @Test
    public void onlySystemAppsAndExactWhitelistEntriesAreProtected() {
        Context app = RuntimeEnvironment.getApplication();
        install("com.example.sys", "Sys", true);
        install("a.b", "AB", false);
        // The whitelist is a comma list with a trailing comma. c.d is protected as an exact entry,
        // while a.b is not even though it appears inside xa.b, so entries are compared whole
        // rather than searched as substrings.
        app.getSharedPreferences("pref_utils", 0).edit().putString("pre_key_user_whitelist", "xa.b,c.d,").commit();
        assertTrue(InstalledAppLoader.isProtected(app, "com.example.sys"));
        assertTrue(InstalledAppLoader.isProtected(app, "c.d"));
        assertFalse(InstalledAppLoader.isProtected(app, "a.b"));
        // The app's own package counts as ignored.
        assertTrue(InstalledAppLoader.isIgnored(app.getPackageName()));
    }
}
