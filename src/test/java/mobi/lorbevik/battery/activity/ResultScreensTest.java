/*
 * Robolectric tests of one-tap optimization, the junk-clean flow and the result screens. Each test
 * builds an activity with the intent extras its producing module passes on, advances the paused
 * main looper to run timed steps and delayed prompts, then reads views, stored values and the next
 * started activity. Several values are shared across the app and the tests: MyApp's state, the
 * saved remaining time, the external storage root held by junk-engine items, and the application's
 * queue of started activities, which `started` drains one entry at a time.
 */
package mobi.lorbevik.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.junkclean.model.AppCacheItem;
import com.rendalia.junkclean.util.FileDeleter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.scanresult.FunctionResultCpuCoolActivity;
import mobi.lorbevik.battery.activity.scanresult.FunctionResultJunkCleanActivity;
import mobi.lorbevik.battery.activity.scanresult.FunctionResultPhoneBoostActivity;
import mobi.lorbevik.battery.activity.scanresult.FunctionResultSecurityActivity;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.fragment.normal.PowerResultFragment;
import mobi.lorbevik.battery.manager.RemainingTimeCalculator;

/** Jobs 5-7 of issue 15: one-tap optimization, junk clean, the result screens. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    /**
     * Removes the next started intent from the application's queue and returns its class name, or
     * null when the queue is empty. Each call consumes one entry.
     */
    private static String started(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void oneTapOptimizationGoesFromLoadingToTheResultCards() {
        Application app = RuntimeEnvironment.getApplication();
        MyApp.setState(1);
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100);
        Intent intent = new Intent(app, PowerOptimizationActivity.class)
                .putExtra("batteryInfo", new BatteryInfo(battery));
        ActivityController<PowerOptimizationActivity> controller =
                Robolectric.buildActivity(PowerOptimizationActivity.class, intent).setup();
        PowerOptimizationActivity activity = controller.get();
        // Ten seconds of looper time in 500 ms steps. By the end, the loading step must have
        // handed the container over to the result fragment.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        }
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.il);
        assertTrue(shown instanceof PowerResultFragment);
        // the loading step saved the time (50% is 12 h of use) for the result page of a later, healthy visit
        assertEquals(12, RemainingTimeCalculator.getSavedHours(app));
        // Minutes are stored separately from hours, so 12 h exactly leaves 0 here.
        assertEquals(0, RemainingTimeCalculator.getSavedMinutes(app));
        assertTrue(shown.getView().findViewById(R.id.hn) != null);
        // recreated (e.g. rotated), the screen keeps its whitelist menu icon and the usage card
        // still shows the saved 12 h 0 min
        activity = controller.recreate().get();
        // After recreation the whitelist menu icon still has a drawable set.
        assertTrue(((ImageView) activity.findViewById(R.id.le)).getDrawable() != null);
        shown = activity.getSupportFragmentManager().findFragmentById(R.id.il);
        // Two more seconds let the recreated fragment fill its usage card before the card is read.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        assertEquals(app.getString(R.string.mh), ((TextView) shown.getView().findViewById(R.id.mn)).getText().toString());
        assertEquals(View.VISIBLE, shown.getView().findViewById(R.id.mo).getVisibility());

        activity.finish();
        // Finishing the optimization screen starts MainActivity.
        assertEquals(MainActivity.class.getName(), started(app));
        controller.pause().stop().destroy(); // stops the power-save manager it started
    }

    @Test
    public void junkCleanScansCleansAndOpensTheResultWithTheCleanedSize() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo chrome = new PackageInfo();
        chrome.packageName = "com.android.chrome";
        shadowOf(app.getPackageManager()).installPackage(chrome);
        // the junk engine keeps the storage root it first saw (its items hold it in a static): clean there
        File ext = new File(AppCacheItem.externalRoot);
        // Clears anything left under that root by earlier runs, then points Environment at the
        // same directory, so files created through Environment land where the engine scans.
        FileDeleter.deletePath(ext.getPath());
        ShadowEnvironment.setExternalStorageDirectory(ext.toPath());
        // One 100-byte file in an installed package's cache directory is the only counted junk,
        // which gives the 100 bytes asserted below.
        File junk = new File(Environment.getExternalStorageDirectory(), "Android/data/com.android.chrome/files/cache/a.bin");
        junk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write(new byte[100]);
        }
        // the APK of an app that is not installed is "not suggested": listed, kept, not counted
        File apk = new File(ext, "Download/old.apk");
        apk.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/old.apk")) {
            Files.copy(in, apk.toPath());
        }

        ActivityController<CleanActivity> controller = Robolectric.buildActivity(CleanActivity.class).setup();
        Intent next = null;
        // The scan runs off the main thread. Each turn sleeps 50 ms of real time and then idles
        // 300 ms of looper time, for up to 300 turns (about 15 s of sleeping), until some activity
        // start appears. If none appears, next stays null and the assertion below fails the test.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
            next = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(FunctionResultJunkCleanActivity.class.getName(), next.getComponent().getClassName());
        // -1 is the default for a missing extra. 100 means exactly the junk file's bytes were
        // reported and the APK was not counted.
        assertEquals(100L, next.getLongExtra("CleanSpace", -1));
        assertFalse(junk.exists());
        assertTrue(apk.exists());
        // The clean screen finishes itself once it has opened the result.
        assertTrue(controller.get().isFinishing());
    }

    /** A result screen's prompt comes 3 s after it opens, as its own window; one left before then shows none. */
    @Test
    public void resultScreensPromptOnlyWhileOpen() {
        // Each screen is created and destroyed at once, before its 3 s prompt. After 4 s of looper
        // time no dialog has been shown by any of them.
        for (Class<? extends Activity> screen : Arrays.asList(FunctionResultJunkCleanActivity.class,
                FunctionResultCpuCoolActivity.class, FunctionResultSecurityActivity.class)) {
            Robolectric.buildActivity(screen).setup().pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // no overlay permission: an ordinary window, not a system alert the window manager refuses
        Intent clean = new Intent(RuntimeEnvironment.getApplication(), FunctionResultJunkCleanActivity.class)
                .putExtra("CleanSpace", 100L);
        // This screen stays open, so after 4 s its prompt exists, and its window type is
        // TYPE_APPLICATION.
        Robolectric.buildActivity(FunctionResultJunkCleanActivity.class, clean).setup();
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION,
                ShadowDialog.getLatestDialog().getWindow().getAttributes().type);
    }

    @Test
    public void resultScreensShowWhatTheirModulesHandOn() {
        Application app = RuntimeEnvironment.getApplication();
        // the junk result after a clean that found nothing: the title, not a blank header
        Intent clean = new Intent(app, FunctionResultJunkCleanActivity.class)
                .putExtra("CleanSpace", 0L).putExtra("title", app.getString(R.string.lg));
        // With CleanSpace 0, the header shows the passed title text.
        FunctionResultJunkCleanActivity junk =
                Robolectric.buildActivity(FunctionResultJunkCleanActivity.class, clean).setup().get();
        assertEquals(app.getString(R.string.lg), ((TextView) junk.findViewById(R.id.gd)).getText().toString());

        // the phone-boost module's extras
        Intent boost = new Intent(app, FunctionResultPhoneBoostActivity.class)
                .putExtra("clean_space", 650L * 1024 * 1024).putExtra("use_memory", 35);
        // 650 × 1024 × 1024 bytes of cleaned space, with 35 as the memory use.
        FunctionResultPhoneBoostActivity boosted =
                Robolectric.buildActivity(FunctionResultPhoneBoostActivity.class, boost).setup().get();
        // The header is string j8 formatted with "35%". The size view begins with "650", so the
        // bytes are shown in units of 1024 × 1024.
        assertEquals(app.getString(R.string.j8, "35%"), ((TextView) boosted.findViewById(R.id.gd)).getText().toString());
        assertTrue(((TextView) boosted.findViewById(R.id.ge)).getText().toString().startsWith("650"));
        // Empties the queue so that the only intent left afterwards is the one started by Back.
        shadowOf(app).clearNextStartedActivities();
        boosted.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), started(app));

        // the notification-clean result with its count
        Intent noti = new Intent(app, NotiAggregateResultActivity.class).putExtra("listSize", 5);
        NotiAggregateResultActivity result =
                Robolectric.buildActivity(NotiAggregateResultActivity.class, noti).setup().get();
        // Runs the posted work before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The listSize extra of 5 ends up as the "5" argument of string iw.
        assertEquals(app.getString(R.string.iw, "5"), ((TextView) result.findViewById(R.id.mp)).getText().toString());
        // The notification-clean result stays open after showing its count.
        assertFalse(result.isFinishing());
    }
}
