/*
 * Exercises PowerSaveManager's super save. It opens the app details page for each app it may stop,
 * moving on by one for each KillEvent posted on EventBus. Meanwhile it keeps an overlay window
 * showing the remaining count, and at the end it reports the time gained to its callbacks. setUp
 * installs five running apps, a whitelist, a default keyboard and a half-full battery, then starts
 * a fresh manager on a WhiteListSaveActivity; tearDown stops it. Other tests cover the dialog
 * shown when the accessibility service is off and the two-minute wait after a run.
 */
package mobi.lorbevik.battery.manager;

import static mobi.lorbevik.battery.AppConsTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.WhiteListSaveActivity;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.data.event.BatteryEvents;
import mobi.lorbevik.battery.fragment.FragmentHost;
import mobi.lorbevik.battery.fragment.card.CardExtendedUsageFragment;
import mobi.lorbevik.battery.fragment.card.CardPowerSaveFragment;
import mobi.lorbevik.battery.service.AppKillService;
import mobi.lorbevik.battery.util.ForceStopHelper;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.lorbevik.battery.widget.SuperSaveProgressView;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveManagerTest {
    /**
     * Screen the manager is started on; the details pages it opens are read from this activity's
     * started intents.
     */
    private WhiteListSaveActivity activity;

    /** a and b use power; kept is whitelisted, ime is the keyboard, sys a system app. */
    @Before
    public void setUp() {
        Context app = MyApp.getAppContext();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String pkg : new String[]{"com.example.a", "com.example.kept", "com.example.ime", "com.example.sys", "com.example.b"}) {
            // Each package is installed under its own name with one running process; only
            // com.example.sys is a system app.
            install(pkg, pkg, pkg.endsWith("sys"));
            ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[]{pkg});
            processes.add(process);
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // Makes com.example.ime the default keyboard, so it is kept out of the run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, "com.example.ime/.Ime");
        PrefsUtil.putString(app, "pre_key_user_whitelist", "com.example.kept,");
        // A level of 100 on a scale of 200 puts the battery at 50 percent.
        MyApp.setBatteryInfo(new BatteryInfo(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 200)));
        activity = Robolectric.setupActivity(WhiteListSaveActivity.class);
        PowerSaveManager.stop(); // a manager another test's screen started would keep its own screen
        PowerSaveManager.start(activity, 0);
    }

    @After
    public void tearDown() {
        // Stops the manager so that the next test's setUp begins from none.
        PowerSaveManager.stop();
    }

    private String nextDetailsPage() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        // The details intent carries package:<name>, so the scheme-specific part is the package
        // name.
        return intent.getData().getSchemeSpecificPart();
    }

    private List<View> windows() {
        // Views added through the window manager, which is where the progress overlay lives.
        return ((ShadowWindowManagerImpl) shadowOf((WindowManager) MyApp.getAppContext().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    private SuperSaveProgressView overlay() {
        for (View view : windows()) {
            if (view instanceof SuperSaveProgressView) return (SuperSaveProgressView) view;
        }
        return null;
    }

    @Test
    public void eachKillEventMovesOnUntilTheGainIsReported() {
        // Listing AppKillService as an enabled accessibility service lets the run go straight to
        // the details pages, instead of the dialog the next test sees.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                "mobi.lorbevik.battery/mobi.lorbevik.battery.service.AppKillService");
        final int[] gained = new int[2];
        PowerSaveManager manager = PowerSaveManager.getInstance();
        manager.addCallback((h, m) -> { gained[0] = h; gained[1] = m; });
        assertTrue(manager.shouldRun());
        // the result cards of a screen that has closed hear no gain
        CardExtendedUsageFragment usage = new CardExtendedUsageFragment();
        CardPowerSaveFragment superSave = new CardPowerSaveFragment();
        FragmentHost host = FragmentHost.host(usage, superSave);
        View saveButton = superSave.getView().findViewById(R.id.mr);
        assertEquals(View.VISIBLE, saveButton.getVisibility());
        // The cards are removed before the run, so the later check on the save button shows that a
        // closed screen's card is left as it was.
        host.getSupportFragmentManager().beginTransaction().remove(usage).remove(superSave).commitNow();
        assertEquals(0, AppKillService.startTarget);

        // Only a and b are targets: kept is whitelisted, ime is the default keyboard and sys is a
        // system app. So the overlay starts at 2/2 and a's page opens first.
        manager.runSuperSave();
        assertEquals("com.example.a", nextDetailsPage());
        // The count text is the second child of the overlay's first child.
        TextView count = (TextView) ((ViewGroup) overlay().getChildAt(0)).getChildAt(1);
        assertEquals("2/2", count.getText().toString());

        // Each KillEvent opens the next target's page and lowers the count.
        EventBus.getDefault().post(new BatteryEvents.KillEvent());
        assertEquals("com.example.b", nextDetailsPage());
        assertEquals("1/2", count.getText().toString());

        EventBus.getDefault().post(new BatteryEvents.KillEvent());
        // The second event ends the run: no page opens, the overlay is removed and the callback
        // receives the gain.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(overlay());
        // 30 % of the 720 minutes left at 50 %
        assertEquals(3, gained[0]);
        assertEquals(36, gained[1]);
        // The run stamps power_supersave_executed_lasttime, which shouldRun reads, while
        // getSavedHours stays 0.
        assertTrue(PrefsUtil.getLong(activity, "power_supersave_executed_lasttime", 0) > 0);
        assertEquals(0, RemainingTimeCalculator.getSavedHours(activity));
        assertEquals(View.VISIBLE, saveButton.getVisibility());
    }

    @Test
    public void withoutTheServiceTheDialogLeadsToItsSettings() {
        // With no accessibility service enabled, the run shows a dialog and no overlay.
        PowerSaveManager.getInstance().runSuperSave();
        assertNull(overlay());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button opens the accessibility settings and leaves ForceStopHelper pending
        // enable.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        assertTrue(ForceStopHelper.isPendingEnable());
    }

    @Test
    public void theSaveWaitsTwoMinutesAfterARun() {
        PowerSaveManager manager = PowerSaveManager.getInstance();
        // A run one minute ago makes shouldRun false and a run three minutes ago allows it, in
        // line with a two-minute wait.
        PrefsUtil.putLong(activity, "power_supersave_executed_lasttime", System.currentTimeMillis() - 60 * 1000);
        assertFalse(manager.shouldRun());
        PrefsUtil.putLong(activity, "power_supersave_executed_lasttime", System.currentTimeMillis() - 3 * 60 * 1000);
        assertTrue(manager.shouldRun());
    }
}
