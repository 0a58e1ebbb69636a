/*
 * Checks that EventReporter calls end up as events in the StatAnalytics singleton. Each event
 * carries the segment from the saved app config, unless the call passes its own segment. setUp
 * writes that config, clears the AppConfig loader so the config is read again, and records how
 * many events the shared singleton already holds. sent() then returns only the events added after
 * that mark, so each test counts only its own events.
 */
package mobi.lorbevik.battery.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import com.stat.analytics.StatAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import mobi.lorbevik.battery.ConfigServerSupport;
import mobi.lorbevik.battery.config.AppConfig;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {
    private Application app;
    private StatAnalytics stats;
    private int before;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = app.openFileOutput("app_config.json", Context.MODE_PRIVATE)) {
            out.write("{\"version\":3,\"segment_id\":\"seg7\"}".getBytes(StandardCharsets.UTF_8));
        }
        // Without clearing the static loader, a config cached by an earlier test would be used and
        // the segment would not be seg7.
        ConfigServerSupport.resetStatic(AppConfig.class, "sLoader");
        stats = StatAnalytics.getInstance(app);
        before = stats.getEvents().size();
    }

    private List<StatAnalytics.Event> sent() {
        List<StatAnalytics.Event> all = stats.getEvents();
        // A view over the tail of the full list, so it is taken again after each new event rather
        // than kept.
        return all.subList(before, all.size());
    }

    @Test
    public void eventsReachAnalyticsWithTheConfiguredSegment() {
        EventReporter.logEvent("CleanClick", "main", 5L);
        EventReporter.logEventInt("GPFBReceiverEvent", "seg", null, 1);
        EventReporter.logRawEvent("cat", "Raw", "l", "v", "x", "s9");

        List<StatAnalytics.Event> events = sent();
        assertEquals(3, events.size());
        assertEquals("CleanClick", events.get(0).eventId);
        // Numeric values arrive as strings: 5L becomes "5" and the int 1 below becomes "1".
        assertEquals("5", events.get(0).value);
        assertEquals("seg7", events.get(0).segmentId);
        assertEquals("GPFBReceiverEvent", events.get(1).eventId);
        assertEquals("1", events.get(1).value);
        // The last argument of logRawEvent wins over the configured seg7.
        assertEquals("s9", events.get(2).segmentId);
    }

    @Test
    public void oncePerDayEventIsSentOnceADayAndNullValueStaysNull() {
        EventReporter.logEventOncePerDay("Daily", null, null);
        // This is the same day as the call above, so this call is dropped and the null value of
        // the first call is what was sent.
        EventReporter.logEventOncePerDay("Daily", null, 2L);
        assertEquals(1, sent().size());
        assertNull(sent().get(0).value);

        int today = PrefsUtil.getInt(app, "last_send_dayDaily", 0);
        // Moves the stored day to one that differs from today and is never 0, the default getInt
        // returns when nothing is stored. For example, today 1 gives 2 and today 200 gives 199, so
        // the next call counts as a new day.
        PrefsUtil.putInt(app, "last_send_dayDaily", today == 1 ? 2 : today - 1);
        EventReporter.logEventOncePerDay("Daily", null, 3L);
        assertEquals(2, sent().size());
    }
}
