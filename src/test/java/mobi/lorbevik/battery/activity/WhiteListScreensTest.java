/*
 * Tests of the app whitelist: the manager's background scan of launchable apps, the save screen
 * that seeds and lists entries, the add screen that offers apps not yet listed, and the static
 * add, remove and filter calls. The whitelist lives in preferences under KEY as package names,
 * each followed by a comma. setUp clears the manager's static singleton before each test so a
 * cached scan from another test is not reused.
 */
package mobi.lorbevik.battery.activity;

import static mobi.lorbevik.battery.AppConsTestSupport.await;
import static mobi.lorbevik.battery.AppConsTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.manager.WhitelistManager;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class WhiteListScreensTest {
    /**
     * Each entry is a package name ended by a comma, so "a,b," holds two entries and "" holds
     * none.
     */
    private static final String KEY = "pre_key_user_whitelist";

    /** An installed user app with a launcher activity. */
    static void installLaunchable(String pkg, String label) {
        install(pkg, label, false);
        ShadowPackageManager pm = shadowOf(MyApp.getAppContext().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Registers pkg.Main with a MAIN/LAUNCHER filter so launcher queries return it. Without
        // this, the app is left out of the scan, as com.example.nolauncher is.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    @Before
    public void setUp() throws Exception {
        // Sets the private static field instance to null through reflection, so getInstance builds
        // a new manager.
        Field instance = WhitelistManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * A RecyclerView has no child rows until it is measured and laid out. Fixing a 1080 × 1920
     * size makes getChildAt return rows.
     */
    private static RecyclerView list(Activity activity) {
        RecyclerView rows = (RecyclerView) activity.findViewById(R.id.l3);
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        return rows;
    }

    @Test
    public void defaultListIsSeededAndAppsAreAddedAndRemoved() throws Exception {
        installLaunchable("com.android.contacts", "Contacts"); // on the whitelist asset
        installLaunchable("com.example.chat", "Chat");
        install("com.example.nolauncher", "Hidden", false);
        final WhitelistManager manager = WhitelistManager.getInstance(MyApp.getAppContext());
        manager.refreshInBackground();
        // The refresh runs off the main thread, so await polls until a cached result exists.
        await(() -> manager.getCachedResult() != null);
        assertEquals(2, manager.getCachedResult().getInstalledApps().size());

        WhiteListSaveActivity save = Robolectric.setupActivity(WhiteListSaveActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        // Opening the save screen seeds the default list. Only contacts is both installed and on
        // the asset, so it becomes the single stored entry.
        assertEquals("com.android.contacts,", PrefsUtil.getString(save, KEY, ""));
        assertEquals(2, list(save).getAdapter().getItemCount()); // recommended header + contacts

        save.findViewById(R.id.ld).performClick();
        Intent addIntent = shadowOf(save).getNextStartedActivity();
        assertEquals(WhiteListAddActivity.class.getName(), addIntent.getComponent().getClassName());
        WhiteListAddActivity add = Robolectric.buildActivity(WhiteListAddActivity.class, addIntent).setup().get();
        RecyclerView candidates = list(add);
        // Chat is the only candidate: contacts is already listed, and the app without a launcher
        // was never scanned.
        assertEquals(1, candidates.getAdapter().getItemCount());
        candidates.getChildAt(0).performClick();
        // Adding appends the new package after the existing entries.
        assertEquals("com.android.contacts,com.example.chat,", PrefsUtil.getString(save, KEY, ""));

        // Delivering a result to the save screen makes it reload, and the list now shows two
        // groups with their headers.
        shadowOf(save).receiveResult(addIntent, Activity.RESULT_CANCELED, null);
        RecyclerView rows = list(save);
        assertEquals(4, rows.getAdapter().getItemCount()); // both groups with their headers
        rows.getChildAt(3).performClick(); // chat, in the other group
        assertEquals("com.android.contacts,", PrefsUtil.getString(save, KEY, ""));
        assertEquals(2, rows.getAdapter().getItemCount());
        // Removing chat shrinks the adapter, so the list is laid out again before row 1, now
        // contacts, is clicked.
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(1).performClick();
        assertEquals("", PrefsUtil.getString(save, KEY, ""));
        // Once the last entry is removed the stored string is empty and the empty-state view is
        // shown.
        assertEquals(View.VISIBLE, save.findViewById(R.id.l4).getVisibility());
    }

    @Test
    public void whitelistEntriesMatchOnlyWhole() {
        MyApp app = (MyApp) MyApp.getAppContext();
        // "xcom.foo" contains com.foo and "com.foo.bar" starts with it. Neither counts as com.foo,
        // so com.foo stays a candidate while com.foo.bar is filtered out.
        PrefsUtil.putString(app, KEY, "com.foo.bar,xcom.foo,");
        List<ChargeRecord> candidates = WhiteListAddActivity.filterNotInWhitelist(
                Arrays.asList(new ChargeRecord(app, "com.foo"), new ChargeRecord(app, "com.foo.bar")), app);
        assertEquals(1, candidates.size());
        assertEquals("com.foo", candidates.get(0).getPackageName());

        WhitelistManager.addToWhitelist("com.foo", app);
        assertEquals("com.foo.bar,xcom.foo,com.foo,", PrefsUtil.getString(app, KEY, ""));
        // Adding a second time keeps a single copy: one removal brings back the original string
        // exactly.
        WhitelistManager.addToWhitelist("com.foo", app);
        WhitelistManager.removeFromWhitelist("com.foo", app);
        assertEquals("com.foo.bar,xcom.foo,", PrefsUtil.getString(app, KEY, ""));
    }
}
