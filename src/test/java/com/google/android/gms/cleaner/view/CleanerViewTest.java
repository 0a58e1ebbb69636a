/*
 * Drives the cleaner overlay end to end under Robolectric. setUp fakes 4000 MB of memory with 1000
 * MB free and two running processes, and unlock() broadcasts the user-present event and picks the
 * CleanerView out of the window manager's views. The tests then check the scan, kill, percent and
 * self-close, the settings and close buttons, and the settings screen's switch. The last test
 * calls CleanerView.applyCleanStrategy directly with hand-made snapshots.
 */
package com.google.android.gms.cleaner.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.android.gms.cleaner.R;
import com.google.android.gms.cleaner.CleanerSwitch;
import com.google.android.gms.cleaner.config.CleanConfigInfo;
import com.google.android.gms.cleaner.prefs.CleanerPrefs;
import com.google.android.gms.cleaner.util.MemoryUtils.MemorySnapshot;
import com.stat.analytics.StatAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import mobi.lorbevik.battery.activity.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class CleanerViewTest {
    /**
     * Decimal megabyte; 1% of the faked 4000 MB total is 40 MB, which the released-memory check
     * relies on.
     */
    static final long MB = 1000000L;
    Application app;
    ActivityManager am;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4000 * MB;
        info.availMem = 1000 * MB;
        shadowOf(am).setMemoryInfo(info);
        // the app's own package comes last: were it killed, it would be the last killed package
        shadowOf(am).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo("com.other", 10, new String[] {"com.other"}),
                new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 11, new String[] {app.getPackageName()})));
    }

    List<View> windowViews() {
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return wm.getViews();
    }

    /**
     * The looper must be idled before the window views are searched so the broadcast receiver has
     * run; null means no CleanerView was added, which the settings test uses to show the overlay
     * is off.
     */
    CleanerView unlock() {
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        for (View view : windowViews()) {
            if (view instanceof CleanerView) return (CleanerView) view;
        }
        return null;
    }

    @Test
    public void unlockShowsTheOverlayWhichCleansAndClosesItself() throws Exception {
        CleanerSwitch.setEnabled(true);
        CleanerView view = unlock();
        TextView killed = view.findViewById(R.id.cleanersdk_txt_kill_package_name);

        // the enter animation has started the scan; its snapshots come back on the main thread
        for (int i = 0; i < 100 && killed.getVisibility() != View.VISIBLE; i++) {
            // Polls up to 100 times with 20 ms of real time each, because only results already
            // posted to the main looper appear after idling.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("killing: com.other", killed.getText().toString());
        assertEquals("com.other", shadowOf(am).getBackgroundPackage());
        assertTrue(CleanerPrefs.getLastCleanTime(app) > 0);
        // memory stood at 25% and none came free, so the first clean shows the out-of-interval gain: 10-20 points
        int percent = Integer.parseInt(((TextView) view.findViewById(R.id.cleanersdk_percent)).getText().toString().replace("%", ""));
        assertTrue(percent >= 35 && percent <= 45);
        // Each point above the starting 25 stands for 40 MB of the total, so a shown 40% must read
        // 600M.
        String released = ((TextView) view.findViewById(R.id.cleanersdk_txt_release_memory_number)).getText().toString();
        assertEquals((percent - 25) * 40 + "M", released);

        // The overlay's ad request is seen only as a recorded ad_load_failed event in the
        // cleanersdk category.
        boolean adRequested = false;
        for (StatAnalytics.Event e : StatAnalytics.getInstance(app).getEvents()) {
            adRequested |= "cleanersdk".equals(e.category) && "ad_load_failed".equals(e.eventId);
        }
        assertTrue(adRequested);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(8000 + 1000));
        assertTrue(windowViews().isEmpty());
    }

    @Test
    public void settingsButtonClosesAtOnceAndOpensSettingsCloseButtonAnimatesOut() {
        CleanerSwitch.setEnabled(true);
        unlock().findViewById(R.id.cleanersdk_btn_settings).performClick();
        // Checked without idling: the settings button removes the view at once, while the close
        // button below leaves it in place until its exit animation has run.
        assertTrue(windowViews().isEmpty());
        assertEquals("mobi.lorbevik.battery.activity.SettingActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        unlock().findViewById(R.id.cleanersdk_btn_close).performClick();
        assertEquals(1, windowViews().size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(windowViews().isEmpty());
    }

    @Test
    public void settingsScreenSwitchesTheOverlayOffAndOn() {
        CleanerSwitch.setEnabled(true);
        unlock().findViewById(R.id.cleanersdk_btn_settings).performClick();
        CheckBox autoClean = (CheckBox) Robolectric.buildActivity(SettingActivity.class, shadowOf(app).getNextStartedActivity())
                .setup().get().findViewById(R.id.setting_auto_clean);
        assertTrue(autoClean.isChecked());
        autoClean.performClick();
        // Unchecking writes the disabled flag, so the next unlock adds no overlay; checking again
        // brings it back.
        assertFalse(CleanerPrefs.isEnabled(app));
        assertEquals(null, unlock());
        autoClean.performClick();
        assertNotNull(unlock());
    }

    @Test
    public void cleanStrategyReplacesOnlySmallGainsWithTheIntervalsRange() {
        CleanConfigInfo config = new CleanConfigInfo();
        config.thresholdConfig.threshold = 5;
        config.thresholdConfig.min = 7;
        config.thresholdConfig.max = 7;
        config.thresholdConfig.outOfIntervalThreshold = 5;
        config.thresholdConfig.outOfIntervalMin = 30;
        config.thresholdConfig.outOfIntervalMax = 30;
        long now = System.currentTimeMillis();

        List<MemorySnapshot> big = Arrays.asList(new MemorySnapshot(1000 * MB, 200 * MB, ""),
                new MemorySnapshot(1000 * MB, 300 * MB, "a"));
        // The gain is 100 MB of 1000 MB, 10 points, above threshold 5, so the very same list
        // object comes back.
        assertSame(big, CleanerView.applyCleanStrategy(big, config, now));

        List<MemorySnapshot> small = Arrays.asList(new MemorySnapshot(1000 * MB, 200 * MB, ""),
                new MemorySnapshot(1000 * MB, 205 * MB, "a"), new MemorySnapshot(1000 * MB, 201 * MB, "b"),
                new MemorySnapshot(1000 * MB, 210 * MB, "c"));
        // Here the last snapshot gains only 10 MB, 1 point; with the last clean at now, the
        // in-interval 7 points replace it, so 200 MB becomes 270 MB at the end and 235 MB at index
        // 1, while the package names stay.
        List<MemorySnapshot> recent = CleanerView.applyCleanStrategy(small, config, now);
        assertEquals(200 * MB, recent.get(0).available);
        assertEquals(235 * MB, recent.get(1).available);
        assertEquals(270 * MB, recent.get(3).available);
        assertEquals("c", recent.get(3).packageName);

        // A time one millisecond past the interval switches to the out-of-interval range: 30
        // points of 1000 MB put the last snapshot at 500 MB.
        List<MemorySnapshot> old = CleanerView.applyCleanStrategy(small, config, now - config.thresholdConfig.interval - 1);
        assertEquals(500 * MB, old.get(3).available);
    }
}
