/*
 * Drives MainActivity through its first show and then one pause and resume. It checks the
 * fragment, the header text and the function cards, the alternating card slot stored in
 * preferences, and the intent the one-tap button sends. Battery data and notification access are
 * first set through MainScreenTest's helpers.
 */
package mobi.lorbevik.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.fragment.MainFragment;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    @Test
    public void headerCardsAndOneTapOptimize() {
        MainScreenTest.seedBattery();
        MainScreenTest.noNotificationAccess();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Advances the looper clock by two seconds, so work posted with delays up to that runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.va) instanceof MainFragment);
        assertTrue(((TextView) main.findViewById(R.id.mw)).getText().length() > 0);
        List<String> functions = Arrays.asList(main.getString(R.string.gb), main.getString(R.string.ga),
                main.getString(R.string.gc), main.getString(R.string.lr), main.getString(R.string.lq));
        // Each of the three views must show one of the five function strings; the test does not
        // fix which string goes where.
        for (int id : new int[]{R.id.lo, R.id.lr, R.id.lu}) {
            assertTrue(functions.contains(((TextView) main.findViewById(id)).getText().toString()));
        }

        // The slot alternates: the battery-guard card first, the noti-clean card on the next resume.
        assertEquals("CardCleanBatteryGuardFragment", PrefsUtil.getString(main, "key_last_show_card_type", ""));
        assertTrue(main.findViewById(R.id.lk).isShown());
        assertFalse(main.findViewById(R.id.lw).isShown());
        // The same instance is paused and resumed, and both the stored type and the shown card
        // must switch.
        controller.pause().resume();
        assertEquals("CardCleanJunkNotiFragment", PrefsUtil.getString(main, "key_last_show_card_type", ""));
        assertTrue(main.findViewById(R.id.lw).isShown());

        main.findViewById(R.id.u3).performClick();
        Intent optimize = shadowOf(main).getNextStartedActivity();
        assertEquals(PowerOptimizationActivity.class.getName(), optimize.getComponent().getClassName());
        // The extra defaults to false here, so the assertion passes only if the button set it to
        // true.
        assertTrue(optimize.getBooleanExtra("fromMain", false));
        assertNotNull(optimize.getParcelableExtra("batteryInfo"));
    }
}
