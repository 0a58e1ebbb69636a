/*
 * Checks the charge, power-mode and ranking tabs, each hosted alone in FragmentHost. battery()
 * sets the level, status and plug state in MyApp that the tabs read. send() posts a local
 * broadcast with the charge_tab_in extra and then runs 1.1 s of main-looper time so delayed
 * updates land. Most tab buttons start activities through the application context, so those
 * intents are read from the application's shadow, while the ranking tab starts its detail screen
 * from the host activity. setUp resets the app-usage singletons that install and record fill.
 */
package mobi.lorbevik.battery.fragment;

import static mobi.lorbevik.battery.AppConsTestSupport.await;
import static mobi.lorbevik.battery.AppConsTestSupport.install;
import static mobi.lorbevik.battery.AppConsTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.fc.sdk.ui.PbChargingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import mobi.lorbevik.battery.AppConsTestSupport;
import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.AppConsDetailActivity;
import mobi.lorbevik.battery.activity.ChargeRecordActivity;
import mobi.lorbevik.battery.appcons.db.StatTimeManager;
import mobi.lorbevik.battery.data.AppPowerConsInfoParcelable;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.fragment.charge.AppConsumeFragment;
import mobi.lorbevik.battery.fragment.charge.ChargeFragment;
import mobi.lorbevik.battery.fragment.charge.PowerModeFragment;
import mobi.lorbevik.battery.mode.activity.PowerSaveModeActivity;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {

    private static void battery(int level, int status, int plugged) {
        MyApp.setBatteryInfo(new BatteryInfo(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged)));
    }

    private static void send(String action, boolean tabIn) {
        LocalBroadcastManager.getInstance(MyApp.getAppContext())
                .sendBroadcast(new Intent(action).putExtra("charge_tab_in", tabIn));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() throws Exception {
        AppConsTestSupport.resetSingletons();
    }

    @Test
    public void chargeTabShowsTheEstimateThatNeverRisesAndOpensItsScreens() {
        battery(40, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        ChargeFragment fragment = new ChargeFragment();
        FragmentHost.host(fragment);
        View root = fragment.getView();
        send("charge_fragment_progress_view_update", true);
        assertEquals("40", text(root, R.id.sw));
        assertEquals(MyApp.getAppContext().getString(R.string.de), text(root, R.id.sx));
        // 2 h on AC for the missing 60%: 1 h 12 min
        assertEquals("1", text(root, R.id.t2));
        assertEquals("12", text(root, R.id.t4));
        // While charging, t5 shows child 1; after unplugging, the trickle test expects child 0.
        assertEquals(1, ((android.widget.ViewAnimator) root.findViewById(R.id.t5)).getDisplayedChild());

        // a lower level while charging would give a longer estimate: the shown one stays
        battery(30, BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_PLUGGED_AC);
        // At 30% the missing 70% would take 1 h 24 min. The level text follows to 30, but the
        // minutes stay at 12.
        send("charge_fragment_all_progress_update", false);
        assertEquals("30", text(root, R.id.sw));
        assertEquals("12", text(root, R.id.t4));

        root.findViewById(R.id.t6).performClick();
        assertEquals(ChargeRecordActivity.class.getName(),
                shadowOf((android.app.Application) MyApp.getAppContext()).getNextStartedActivity().getComponent().getClassName());
        root.findViewById(R.id.to).performClick();
        assertEquals(PbChargingActivity.class.getName(),
                shadowOf((android.app.Application) MyApp.getAppContext()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chargeTabShowsTheTrickleCountdownAtFullAndTheBandWhenUnplugged() {
        // These two saved values put the tab in its trickle state, so at full charge t4 shows the
        // stored 7 instead of an estimate.
        PrefsUtil.putInt(MyApp.getAppContext(), "trickle_status", 1);
        PrefsUtil.putInt(MyApp.getAppContext(), "trickle_time", 7);
        battery(100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB);
        ChargeFragment fragment = new ChargeFragment();
        FragmentHost.host(fragment);
        View root = fragment.getView();
        send("charge_fragment_progress_view_update", true);
        assertEquals("7", text(root, R.id.t4));
        assertEquals(MyApp.getAppContext().getString(R.string.qw), text(root, R.id.sz));
        // In this state t1 is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.t1).getVisibility());

        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // Unplugging switches sz to string dg, sets t5 back to child 0 and writes trickle_status
        // 3.
        send("charge_fragment_power_disconnected", false);
        assertEquals(MyApp.getAppContext().getString(R.string.dg), text(root, R.id.sz));
        assertEquals(0, ((android.widget.ViewAnimator) root.findViewById(R.id.t5)).getDisplayedChild());
        assertEquals(3, PrefsUtil.getInt(MyApp.getAppContext(), "trickle_status"));
    }

    @Test
    public void powerModeTabShowsModeTimeAndLevelAndOpensTheModes() {
        battery(15, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        PowerModeFragment fragment = PowerModeFragment.newInstance();
        FragmentHost.host(fragment);
        View root = fragment.getView();
        // At 15% while discharging, uk shows string hp and sq takes the color fu.
        assertEquals(MyApp.getAppContext().getString(R.string.hp), text(root, R.id.uk));
        int minutes = mobi.lorbevik.battery.manager.BatteryTimeManager.getInstance().getRemainingMinutes();
        // uc shows only the minutes left over after whole hours of BatteryTimeManager's estimate;
        // for example, 135 minutes shows 15.
        assertEquals(String.valueOf(minutes % 60), text(root, R.id.uc));
        assertEquals(MyApp.getAppContext().getResources().getColor(R.color.fu),
                ((ColorDrawable) root.findViewById(R.id.sq).getBackground()).getColor());

        LocalBroadcastManager.getInstance(MyApp.getAppContext()).sendBroadcast(new Intent("battery_fragment_in"));
        shadowOf(Looper.getMainLooper()).idle();
        // The level text u9 is read only after the tab-entered broadcast has been handled.
        assertEquals("15", text(root, R.id.u9));

        root.findViewById(R.id.uf).performClick();
        assertEquals(PowerSaveModeActivity.class.getName(),
                shadowOf((android.app.Application) MyApp.getAppContext()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rankingTabFiltersSystemAppsByTheSavedFlagAndOpensTheDetail() throws Exception {
        install("com.example.maps", "Maps", false);
        install("com.android.phone", "Phone", true);
        record(StatTimeManager.getTodayTableName(), "com.example.maps", 600, 3);
        record(StatTimeManager.getTodayTableName(), "com.android.phone", 300, 2);
        // One user app and one system app each have usage today. The saved filter flag is true,
        // which hides the system app, so the list first settles at one row.
        PrefsUtil.putBoolean(MyApp.getAppContext(), "RANK_SYSTEM_FILTER", true);

        AppConsumeFragment fragment = AppConsumeFragment.newInstance();
        FragmentHost host = FragmentHost.host(fragment);
        final RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.dc);
        // The list loads off the main thread, hence the polling.
        await(() -> list.getAdapter().getItemCount() == 1);

        CheckBox filter = (CheckBox) fragment.getView().findViewById(R.id.v_);
        assertTrue(filter.isChecked());
        // Unchecking clears the saved flag and reloads the list with both apps.
        filter.performClick();
        assertFalse(PrefsUtil.getFlag(MyApp.getAppContext(), "RANK_SYSTEM_FILTER"));
        assertEquals(2, list.getAdapter().getItemCount());

        // Measured and laid out so that the rows exist as child views; phone, with 300 against
        // 600, comes second.
        list.measure(1080, 1920);
        list.layout(0, 0, 1080, 1920);
        list.getChildAt(1).performClick(); // the system app, ranked second
        // The detail screen is started from the host activity and receives the chosen app as the
        // "appinfo" parcelable.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AppConsDetailActivity.class.getName(), intent.getComponent().getClassName());
        AppPowerConsInfoParcelable info = intent.getParcelableExtra("appinfo");
        assertTrue(info != null);
    }
}
