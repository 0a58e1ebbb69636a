/*
 * Drives BatteryChargeManager through plug and unplug events and checks what it saves in
 * preferences, which charge records ChargeReporter then holds, and which local broadcasts go out.
 * Battery state is set on MyApp before each event, and plugEvent advances the main looper so
 * posted work runs. A receiver registered before every test collects the broadcast intents in
 * arrival order. The last test checks BatteryModeManager's tab and resume signals through the same
 * receiver.
 */
package mobi.lorbevik.battery.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.ChargeRecordActivity;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.report.charge.ChargeReportData;
import mobi.lorbevik.battery.report.charge.ChargeReporter;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class BatteryChargeManagerTest {
    /**
     * Filled by the receiver below in arrival order; actions() mirrors it index for index, so
     * indexOf on actions finds the first intent of an action here.
     */
    private final List<Intent> received = new ArrayList<>();

    @Before
    public void listen() {
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{"charge_fragment_power_connected", "charge_fragment_power_disconnected",
                "charge_fragment_all_progress_update", "charge_fragment_progress_view_update",
                "battery_fragment_in", "main_activity_onresume"}) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(MyApp.getAppContext()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    private static void battery(int level) {
        // A scale of 100 makes the level a percentage directly. The plug type is always USB, which
        // the first test expects to find saved as plugged.
        MyApp.setBatteryInfo(new BatteryInfo(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB)));
    }

    private static void plugEvent(boolean connected) {
        BatteryChargeManager.getInstance().onChargeStateChanged(connected);
        // Idles the main looper 300 ms ahead so that work the manager posts with a delay has run
        // before the test looks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private List<String> actions() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : received) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void chargeSessionStoresTheStartAndWritesTheRecordOnUnplug() {
        battery(30);
        plugEvent(true);
        Context ctx = MyApp.getAppContext();
        assertEquals(30, PrefsUtil.getInt(ctx, "start_level", -1));
        assertEquals(BatteryManager.BATTERY_PLUGGED_USB, PrefsUtil.getInt(ctx, "plugged", -1));
        assertTrue(actions().contains("charge_fragment_power_connected"));

        // Raising the level from 30 to 55 and selecting the charge tab before the unplug gives the
        // session a rise to record. It also makes the progress-view broadcast carry charge_tab_in
        // true.
        battery(55);
        BatteryChargeManager.getInstance().onBatteryInfoChanged(MyApp.getBatteryInfo());
        BatteryChargeManager.getInstance().onTabSelected(true);
        plugEvent(false);
        List<ChargeReportData> records = new ChargeReporter(ctx).loadRecords();
        assertEquals(1, records.size());
        assertTrue(actions().contains("charge_fragment_all_progress_update"));
        assertTrue(actions().contains("charge_fragment_power_disconnected"));
        Intent tab = received.get(actions().indexOf("charge_fragment_progress_view_update"));
        assertTrue(tab.getBooleanExtra("charge_tab_in", false));

        // The record screen lists the one stored record, and its first row's text begins with that
        // record's year and a dash.
        ChargeRecordActivity screen = Robolectric.buildActivity(ChargeRecordActivity.class).setup().get();
        ListView list = (ListView) screen.findViewById(R.id.charge_record_list);
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith(records.get(0).year + "-"));
    }

    /** Unplugs a session that started at startLevel hoursAgo; returns the report type or 0 for none. */
    private int unplug(int startLevel, int hoursAgo, int endLevel, int trickleStatus) {
        Context ctx = MyApp.getAppContext();
        PrefsUtil.put(ctx, "start_level", startLevel);
        // The start time is moved back by hoursAgo hours in milliseconds (10 hours is 36,000,000
        // ms), so the session the manager measures spans that many hours.
        PrefsUtil.put(ctx, "start_time_mills", System.currentTimeMillis() - hoursAgo * 3600_000L);
        PrefsUtil.putInt(ctx, "trickle_status", trickleStatus);
        battery(endLevel);
        int before = new ChargeReporter(ctx).loadRecords().size();
        plugEvent(false);
        List<ChargeReportData> records = new ChargeReporter(ctx).loadRecords();
        // Records pile up across calls, so the count is compared before and after. ChargeReporter
        // lists the newest first, so get(0) is the record this unplug wrote.
        return records.size() == before ? 0 : records.get(0).type;
    }

    @Test
    public void unplugPicksTheFirstMatchingReportType() {
        // Traced cases: 90 to 100 over 10 hours with trickle status 2 gives type 3. 20 to 100 over
        // 2 hours gives 1 with status 2 but 2 with status 1. A rise of 20 points, 40 to 60 in an
        // hour with status 0, still gives 2.
        assertEquals(3, unplug(90, 10, 100, 2));
        assertEquals(1, unplug(20, 2, 100, 2));
        assertEquals(2, unplug(20, 2, 100, 1));
        assertEquals(2, unplug(40, 1, 60, 0));
        received.clear();
        // A rise of 19 points writes no record, yet the disconnect broadcast still goes out. A
        // fall from 50 to 49 writes none and sends nothing at all.
        assertEquals(0, unplug(40, 1, 59, 0));
        assertTrue(actions().contains("charge_fragment_power_disconnected"));
        received.clear();
        assertEquals(0, unplug(50, 12, 49, 2));
        assertTrue(received.isEmpty());
    }

    @Test
    public void modeTabSignals() {
        // onTabSelected(false) sends battery_fragment_in and onActivityResume sends
        // main_activity_onresume. Idling the looper delivers both, in call order and with nothing
        // else.
        BatteryModeManager.getInstance().onTabSelected(false);
        BatteryModeManager.getInstance().onActivityResume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("battery_fragment_in", "main_activity_onresume"), actions());
    }
}
