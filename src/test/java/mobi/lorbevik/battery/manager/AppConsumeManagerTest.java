/*
 * Checks that AppConsumeManager lists only installed apps with nonzero use on the chosen day, and
 * gives each its share of that day's total. Apps and usage rows are written through
 * AppConsTestSupport. load then runs the asynchronous loadAppList and waits for its callback
 * before the assertions read the list.
 */
package mobi.lorbevik.battery.manager;

import static mobi.lorbevik.battery.AppConsTestSupport.await;
import static mobi.lorbevik.battery.AppConsTestSupport.install;
import static mobi.lorbevik.battery.AppConsTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mobi.lorbevik.battery.AppConsTestSupport;
import mobi.lorbevik.battery.appcons.db.StatTimeManager;
import mobi.lorbevik.battery.data.AppConsumeInfo;

@RunWith(RobolectricTestRunner.class)
public class AppConsumeManagerTest {

    @Before
    public void setUp() throws Exception {
        // Clears the support class's singletons so that no state kept in them from an earlier test
        // carries over.
        AppConsTestSupport.resetSingletons();
    }

    /**
     * loadAppList answers through a callback, which may come on another thread, so the list goes
     * into an AtomicReference and await polls until it is set. daysAgo 0 reads today's table and 1
     * reads yesterday's, as the test's two calls show.
     */
    private List<AppConsumeInfo> load(int daysAgo) throws Exception {
        final AtomicReference<List<AppConsumeInfo>> result = new AtomicReference<>();
        new AppConsumeManager(RuntimeEnvironment.getApplication()).loadAppList(daysAgo, result::set);
        await(() -> result.get() != null);
        return result.get();
    }

    @Test
    public void ranksTheChosenDaysUseAndMarksSystemApps() throws Exception {
        install("com.example.user", "User", false);
        install("com.example.sys", "Sys", true);
        install("com.example.idle", "Idle", false);
        install("com.example.old", "Old", false);
        String today = StatTimeManager.getTodayTableName();
        // Of today's rows only user and sys are listed: idle has zero use and gone is not
        // installed. Shares come from the first number: sys is 180 of 240, which is 75, and user
        // is 60 of 240, which is 25. So sys ranks first although its second number is the smaller.
        record(today, "com.example.user", 60, 9);
        record(today, "com.example.sys", 180, 1);
        record(today, "com.example.idle", 0, 0);
        record(today, "com.example.gone", 600, 0); // no longer installed
        record(StatTimeManager.getYesterdayTableName(), "com.example.old", 30, 0);

        List<AppConsumeInfo> apps = load(0);
        assertEquals(2, apps.size());
        assertEquals("com.example.sys", apps.get(0).getPackageName());
        assertTrue(apps.get(0).isSystemApp());
        assertEquals(75, apps.get(0).getPercent());
        assertFalse(apps.get(1).isSystemApp());
        assertEquals(25, apps.get(1).getPercent());

        // Yesterday holds only old's row, so old alone is listed with the whole 100 percent, and
        // today's rows do not reach that day's list.
        List<AppConsumeInfo> yesterday = load(1);
        assertEquals(1, yesterday.size());
        assertEquals("Old", yesterday.get(0).getAppName());
        assertEquals(100, yesterday.get(0).getPercent());
    }
}
