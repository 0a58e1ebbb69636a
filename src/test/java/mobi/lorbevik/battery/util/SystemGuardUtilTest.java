/*
 * Checks that SystemGuardUtil.createShortcut pins exactly one shortcut with the given label and
 * aimed at MainActivity, reading the result back from the pinned list kept by Robolectric's
 * ShortcutManager.
 */
package mobi.lorbevik.battery.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class SystemGuardUtilTest {

    /** The home-screen shortcut is pinned through the launcher and opens the main screen. */
    @Test
    public void createShortcutPinsMainScreen() {
        Context app = MyApp.getAppContext();
        SystemGuardUtil.createShortcut(app, MainActivity.class, R.mipmap.a, "Battery");
        List<ShortcutInfo> pinned = app.getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());
        assertEquals("Battery", pinned.get(0).getShortLabel().toString());
        // Only the end of the class name is compared, so the check holds whatever package prefix
        // the component carries.
        assertTrue(pinned.get(0).getIntent().getComponent().getClassName().endsWith("MainActivity"));
    }
}
