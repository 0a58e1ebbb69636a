/*
 * Covers the launch path: the splash screen routes a first run to the guide and a later run to the
 * main screen. The guide's start button writes each switch and opens the main screen. The
 * agreement box and the app config control what the guide shows and allows. Robolectric gives each
 * test fresh preferences, so each test starts from the first-run state, and the second half of the
 * routing test sets the flags itself.
 */
package mobi.lorbevik.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;

import com.elneren.maxlibrary.util.ConfigStore;
import com.google.android.gms.cleaner.prefs.CleanerPrefs;
import com.google.android.gms.fc.core.state.ChargePrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.config.AppConfig;
import mobi.lorbevik.battery.config.jsonbean.AppConfigBean;
import mobi.lorbevik.battery.util.PrefsUtil;
import mobi.rendalia.defender.lib.DefenderSDK;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /** Starts the splash and waits for the screen it opens once the app's cache has loaded. */
    private static Intent routeFromSplash() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Up to 200 passes of idle, check and a 50 ms sleep, about ten seconds; null means the
        // splash never moved on.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) {
                // The splash must already be finishing when it hands over.
                assertTrue(splash.isFinishing());
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void splashRoutesFirstRunToGuideLaterToMainAndAddsTheShortcutOnce() throws Exception {
        Intent first = routeFromSplash();
        assertEquals(GuideActivity.class.getName(), first.getComponent().getClassName());
        assertTrue(PrefsUtil.getBoolean(MyApp.getAppContext(), "first_launch_addShortCut", false));

        // Marking the agreement accepted, with the shortcut flag already set, is what sends the
        // second launch to MainActivity.
        PrefsUtil.putBoolean(MyApp.getAppContext(), "access_user_agreement", true);
        PrefsUtil.putBoolean(MyApp.getAppContext(), "first_launch_addShortCut", true);
        Intent later = routeFromSplash();
        assertEquals(MainActivity.class.getName(), later.getComponent().getClassName());
    }

    @Test
    public void guideStartAppliesEachSwitchAndOpensMain() {
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((CheckBox) guide.findViewById(R.id.h8)).setChecked(false);
        ((CheckBox) guide.findViewById(R.id.h5)).setChecked(false);
        ((CheckBox) guide.findViewById(R.id.gz)).setChecked(false);
        // With those three boxes cleared, the checks below expect the defender, cleaner and config
        // switches off while the charge user switch stays on.
        guide.findViewById(R.id.h_).performClick();

        assertTrue(PrefsUtil.getBoolean(guide, "access_user_agreement", false));
        assertFalse(DefenderSDK.getDefenderSwitch(guide));
        assertFalse(CleanerPrefs.isEnabled(guide));
        assertTrue(ChargePrefs.getInstance(guide).isUserSwitchEnabled());
        assertFalse(new ConfigStore(guide).isConfigEnabled());
        assertEquals(MainActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void guideAgreementGatesStartAndConfigHidesRows() throws Exception {
        AppConfigBean.IfShowBean ifShow = AppConfig.getConfig(MyApp.getAppContext()).getIfShow();
        // The bean from getConfig is changed in place through reflection; the test relies on the
        // guide reading this same bean when it is built.
        Field fastCharge = AppConfigBean.IfShowBean.class.getDeclaredField("fastCharge");
        fastCharge.setAccessible(true);
        fastCharge.set(ifShow, false);
        try {
            Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
            assertEquals(View.GONE, guide.findViewById(R.id.gy).getVisibility());
            assertEquals(View.VISIBLE, guide.findViewById(R.id.h4).getVisibility());

            ((CheckBox) guide.findViewById(R.id.ha)).setChecked(false);
            // Clearing the agreement box must disable start, while the terms link stays usable.
            assertFalse(guide.findViewById(R.id.h_).isEnabled());
            guide.findViewById(R.id.hb).performClick();
            assertEquals(TermsAndPrivacyActivity.class.getName(),
                    shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
            // The first call took the terms intent off the queue, so null here shows the click
            // started nothing else.
            assertNull(shadowOf(guide).getNextStartedActivity());
        } finally {
            // Runs even when an assertion fails, so later tests in the process get true back.
            fastCharge.set(ifShow, true);
        }
    }
}
