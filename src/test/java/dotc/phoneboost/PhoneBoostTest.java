/*
 * Tests the phone boost flow with a faked ActivityManager. setUp registers a plain Activity as the
 * boost's result screen, setAvailable feeds the free memory the code reads, and launch() starts
 * PhoneBoostActivity from the launcher's own intent. The tests cover the kill pass and its result,
 * the five-minute shortcut, stopping the radar animation on leave, and the usage figure. total is
 * read once from MemoryInfoUtil so that every expectation scales with it.
 */
package dotc.phoneboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.animation.Animator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowChoreographer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import dotc.phoneboost.activity.PhoneBoostActivity;
import dotc.phoneboost.util.MemoryInfoUtil;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class PhoneBoostTest {
    private Application app;
    private ShadowActivityManager activityManager;
    private final long total = MemoryInfoUtil.getTotalMemory();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        PhoneBoostLauncher.init(app, "x", Activity.class);
    }

    /**
     * Sets only availMem; the other fields keep their defaults.
     */
    private void setAvailable(long bytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = bytes;
        activityManager.setMemoryInfo(info);
    }

    private PhoneBoostActivity launch() {
        PhoneBoostLauncher.launch(app);
        // getNextStartedActivity consumes the intent, so later calls in a test see only activities
        // started after this one.
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(PhoneBoostActivity.class, intent).setup().get();
    }

    @Test
    public void boostKillsTheRunningAppsOffTheWhitelistShowsTheirIconsAndOpensTheResult() throws Exception {
        List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<>();
        for (String pkg : new String[]{"com.a", "com.b", "com.c", "com.android.systemui"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
            running.add(new ActivityManager.RunningAppProcessInfo(pkg, 1, null));
        }
        activityManager.setProcesses(running);
        // Free memory is a quarter before launch and half after, so the reading taken after the
        // kill pass is 50% used.
        setAvailable(total / 4);

        PhoneBoostActivity activity = launch();
        setAvailable(total / 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // the kill pass runs on a worker thread; wait until it has read memory again
        Field state = PhoneBoostActivity.class.getDeclaredField("state");
        state.setAccessible(true);
        Field afterPercent = state.getType().getField("afterPercent");
        afterPercent.setAccessible(true);
        for (int i = 0; i < 300 && afterPercent.get(state.get(activity)) == null; i++) {
            Thread.sleep(100);
        }
        // Eight seconds of looper time lets the animations finish and the result screen start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        // com.android.systemui is skipped, so the last package killed is com.c.
        assertEquals("com.c", activityManager.getBackgroundPackage());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.img_icon6).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.img_icon4).getVisibility());
        assertEquals("50", ((TextView) activity.findViewById(R.id.tv_memory_size)).getText().toString());
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), result.getComponent().getClassName());
        assertEquals("phone_boost", result.getStringExtra("TYPE"));
        assertEquals(50, result.getIntExtra("use_memory", -1));
        // Subtracts the measured gain, total/2 − total/4, written as total − total/4 − total/2;
        // clean_space must exceed it by 200 to 300 MiB.
        long freed = result.getLongExtra("clean_space", 0) - (total - total / 4 - total / 2);
        assertTrue(freed >= 200L << 20 && freed < 300L << 20);
        assertTrue(PrefsUtil.getLong(app, "last_boost_time", 0L) > 0);
    }

    @Test
    public void aBoostWithinFiveMinutesGoesStraightToTheResult() {
        // A boost 4 minutes ago falls within the five minutes, so the screen skips the boost,
        // reports 0 usage and finishes.
        PrefsUtil.putLong(app, "last_boost_time", System.currentTimeMillis() - 4 * 60 * 1000);
        PhoneBoostActivity activity = launch();

        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("use_memory", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheBoostStopsTheRadar() throws Exception {
        // frames held back: the radar has not run its course when the screen is left
        ShadowChoreographer.setPaused(true);
        PhoneBoostLauncher.launch(app);
        ActivityController<PhoneBoostActivity> controller =
                Robolectric.buildActivity(PhoneBoostActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // Back is pressed while the radar is still running, then the lifecycle is taken down;
        // rotateAnimator is private and read by reflection.
        controller.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.pause().stop().destroy();
        Field radar = PhoneBoostActivity.class.getDeclaredField("rotateAnimator");
        radar.setAccessible(true);
        assertFalse(((Animator) radar.get(controller.get())).isRunning());
    }

    @Test
    public void memoryUsageIsTheUsedShareOfTotal() {
        setAvailable(total / 4);
        // A quarter free means 75% used.
        assertEquals(75, PhoneBoostLauncher.getMemoryUsage());
    }
}
