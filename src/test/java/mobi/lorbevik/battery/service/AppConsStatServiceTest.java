/*
 * Seeds three usage tables and one app's usage stats, starts AppConsStatService once, and waits
 * for it to write today's run time. It then checks what the service did to each table.
 * AppConsTestSupport installs the package, writes rows and polls, and its singletons are reset
 * first so state from earlier tests is cleared.
 */
package mobi.lorbevik.battery.service;

import static mobi.lorbevik.battery.AppConsTestSupport.await;
import static mobi.lorbevik.battery.AppConsTestSupport.install;
import static mobi.lorbevik.battery.AppConsTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageStatsManager;
import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

import mobi.lorbevik.battery.AppConsTestSupport;
import mobi.lorbevik.battery.appcons.db.AppConsInfo;
import mobi.lorbevik.battery.appcons.db.AppConsProxy;
import mobi.lorbevik.battery.appcons.db.StatTimeManager;

@RunWith(RobolectricTestRunner.class)
public class AppConsStatServiceTest {

    @Before
    public void setUp() throws Exception {
        AppConsTestSupport.resetSingletons();
    }

    @Test
    public void recordsTodaysUseAndDropsTablesOlderThanTwoDays() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        install("com.example.video", "Video", false);
        long now = System.currentTimeMillis();
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // 150,000 ms in the foreground is expected to become run time 150 in today's row, that is
        // 150,000 / 1000.
        shadowOf(usm).addUsageStats(UsageStatsManager.INTERVAL_BEST,
                ShadowUsageStatsManager.UsageStatsBuilder.newBuilder().setPackageName("com.example.video")
                        .setFirstTimeStamp(now - 60_000).setLastTimeStamp(now - 1000)
                        .setTotalTimeInForeground(150_000).build());
        final String today = StatTimeManager.getTodayTableName();
        String yesterday = StatTimeManager.getYesterdayTableName();
        // The arguments are table, package, run time and CPU time, as the later reads show. The
        // year-2000 table is far older than two days, while yesterday and today come from
        // StatTimeManager so the test holds on any date.
        record("table20000101", "com.example.video", 1, 1);
        record(yesterday, "com.example.video", 5, 0);
        record(today, "com.example.video", 10, 7);

        // The write is not finished when startCommand returns, so await polls until today's run
        // time reaches 150.
        Robolectric.buildService(AppConsStatService.class).create().startCommand(0, 1);
        final AppConsProxy proxy = new AppConsProxy(app);
        await(() -> proxy.queryAppConsInfo(today, "com.example.video").getRunTime() == 150);

        AppConsInfo info = proxy.queryAppConsInfo(today, "com.example.video");
        assertEquals(7, (int) info.getCpuTime()); // the day keeps its highest CPU reading
        // Yesterday's run time of 5 is untouched and its table is kept, while the year-2000 table
        // is dropped.
        assertEquals(5, (int) proxy.queryAppConsInfo(yesterday, "com.example.video").getRunTime());
        assertFalse(proxy.getAllTables().contains("table20000101"));
        assertTrue(proxy.getAllTables().contains(yesterday));
    }
}
