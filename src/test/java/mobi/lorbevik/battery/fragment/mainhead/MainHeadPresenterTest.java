/*
 * Drives MainHeadPresenter with a fake MainHeadView that records what it is given. The level and
 * the available time go into calls, the flagged apps into apps, and the check title into title.
 * The test fakes three installed, running packages and a saved user whitelist. It then checks that
 * a battery update produces the header values and a problem verdict. After the whitelist is
 * widened, reset() followed by startCheck() must give a healthy verdict with a new title.
 */
package mobi.lorbevik.battery.fragment.mainhead;

import static mobi.lorbevik.battery.AppConsTestSupport.install;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.data.ChargeRecord;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class MainHeadPresenterTest {

    private final List<String> calls = new ArrayList<>();
    private List<ChargeRecord> apps;
    private String title;

    private final MainHeadView view = new MainHeadView() {
        public void setBatteryInfo(BatteryInfo info, boolean anim) { calls.add("level " + info.getLevel()); }
        public void setAvailable(int h, int m, boolean anim, BatteryInfo info) { calls.add(h + ":" + m); }
        public void setRunAppModels(List<ChargeRecord> list) { apps = list; }
        public void setCheckTitle(String t, boolean running, boolean anim) { title = t; }
        // Details are not checked, so this call records nothing.
        public void setCheckDetail(String msg, int progress, int res, boolean showApkIcon) { }
    };

    /** A running user app makes a power problem; once it is whitelisted the header is healthy. */
    @Test
    public void powerProblemCheck() {
        Context app = MyApp.getAppContext();
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        for (String pkg : new String[]{"com.example.a", "com.example.kept", "com.example.sys"}) {
            // Only the package ending in sys is installed as a system app, and each package also
            // gets a running process with its own name.
            install(pkg, pkg, pkg.endsWith("sys"));
            processes.add(new ActivityManager.RunningAppProcessInfo(pkg, 1, new String[]{pkg}));
        }
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);
        // The whitelist is a comma-terminated list of package names.
        PrefsUtil.putString(app, "pre_key_user_whitelist", "com.example.kept,");

        MainHeadPresenter presenter = new MainHeadPresenter(app, view);
        presenter.updateBatteryInfo(new BatteryInfo(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)));
        // For a 50% battery the presenter passes the level first, then 12 h 0 min as the available
        // time.
        assertEquals("[level 50, 12:0]", calls.toString());
        assertFalse(presenter.isHealthy());
        assertEquals(1, MyApp.getState());
        // Of the three running apps, kept is whitelisted and sys is a system app, which leaves
        // only com.example.a to flag.
        assertEquals(1, apps.size());
        assertEquals("com.example.a", apps.get(0).getPackageName());
        assertEquals("1 apps are draining the battery", title);

        PrefsUtil.putString(app, "pre_key_user_whitelist", "com.example.kept,com.example.a,");
        // reset() comes before startCheck(false), which runs the check again against the new
        // whitelist and now finds no app to flag.
        presenter.reset();
        presenter.startCheck(false);
        assertTrue(presenter.isHealthy());
        assertEquals(3, MyApp.getState());
        assertEquals("Battery is in good shape", title);
    }
}
