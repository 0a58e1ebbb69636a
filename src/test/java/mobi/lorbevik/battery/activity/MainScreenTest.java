/*
 * Robolectric tests of the main screen: each builds MainActivity after storing a battery reading,
 * then drives the bottom bar, the end-side drawer and its menu rows, and checks which activity
 * starts next, which analytics events were logged and when the delayed guide dialog appears. The
 * helpers work through state that outlives a single call: the battery info on MyApp, the secure
 * setting listing notification listeners, and the StatAnalytics event list that `logged` scans.
 * The main looper does not run posted work by itself, so every test idles it after clicks, and
 * drawer slides are finished by `settle`. The notification test resets the static
 * NotiAggregateReceiver.source at its end.
 */
package mobi.lorbevik.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.stat.analytics.StatAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.dialog.GuideDialog;
import mobi.lorbevik.battery.fragment.MainFragment;
import mobi.lorbevik.battery.fragment.charge.SaveFragment;
import mobi.lorbevik.battery.receiver.NotiAggregateReceiver;
import mobi.lorbevik.battery.util.FormatUtil;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Scans every event recorded so far by the analytics singleton for the app context. It returns
     * true on the first matching id and false when the list is empty or nothing matches, so a true
     * result may come from any earlier step of the test, not only the last click.
     */
    private static boolean logged(String eventId) {
        for (StatAnalytics.Event e : StatAnalytics.getInstance(MyApp.getAppContext()).getEvents()) {
            if (eventId.equals(e.eventId)) return true;
        }
        return false;
    }

    /** The battery reading that the charge tab shows (a device has it from the sticky broadcast). */
    static void seedBattery() {
        // Level 60 on a scale of 100 is a 60% reading. Storing it before setup() means the
        // activity already finds a reading while it is being created.
        MyApp.setBatteryInfo(new BatteryInfo(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60).putExtra(BatteryManager.EXTRA_SCALE, 100)));
    }

    /** No notification access; an empty value also clears the support library's cached grant. */
    static void noNotificationAccess() {
        Settings.Secure.putString(MyApp.getAppContext().getContentResolver(), "enabled_notification_listeners", "");
    }

    /** Ends the drawer's slide: the clock past its end, one scroll step, the idle callback. */
    private static void settle(DrawerLayout drawer) {
        SystemClock.setCurrentTimeMillis(SystemClock.uptimeMillis() + 1000);
        drawer.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the drawer row with the given label. */
    private static void clickMenuRow(MainActivity main, int label) {
        // Each row is built fresh from the adapter instead of taken from the list's children, so
        // this works without measuring or laying out the list. Labels are compared with
        // contentEquals because getText returns a CharSequence.
        ListView list = (ListView) main.findViewById(R.id.uo);
        String text = main.getString(label);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.contentEquals(((TextView) row.findViewById(R.id.zw)).getText())) {
                row.performClick();
                return;
            }
        }
        // Reached only when no row carries the label, which fails the test with that label in the
        // message.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void tabsDrawerMenuAndGiftBox() {
        seedBattery();
        // setup() runs create, start, resume and makes the activity visible; the idle that follows
        // runs the work posted during those steps.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.hi);
        assertEquals(4, pager.getAdapter().getCount());
        ViewGroup bar = (ViewGroup) main.findViewById(R.id.hj);
        View giftBox = main.findViewById(R.id.hf);

        // Clicking bar child i selects pager page i. The gift box is hidden on page 2 and shown
        // again on page 0.
        bar.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.GONE, giftBox.getVisibility());
        bar.getChildAt(0).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, giftBox.getVisibility());
        assertTrue(((FragmentPagerAdapter) pager.getAdapter()).getItem(0) instanceof SaveFragment);

        DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.hd);
        // This button opens the drawer on the END side. settle finishes the slide, because
        // isDrawerOpen only reports true or false once the slide is over.
        main.findViewById(R.id.hg).performClick();
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        // While the drawer is open, Back is consumed (onKeyDown returns true) and closes the
        // drawer instead of leaving the screen.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.END));

        // getNextStartedActivity removes the intent it returns from the queue, so each assertion
        // sees only the intent started by the click just before it.
        clickMenuRow(main, R.string.qi);
        assertEquals(SettingActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        clickMenuRow(main, R.string.qg);
        assertEquals(CleanActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.hh).performClick();
        // The click path logs MainGiftBoxClick, and nothing in this test has logged
        // MainGiftBoxShow.
        assertTrue(logged("MainGiftBoxClick"));
        assertFalse(logged("MainGiftBoxShow"));

        // Back on the home tab, leaving at once drops the home page's delayed work: the guide
        // that is due shows on the home tab, not on the one left for. The header is added once.
        PrefsUtil.putLong(main, "agreed_time", 1L);
        bar.getChildAt(2).performClick();
        bar.getChildAt(0).performClick();
        bar.getChildAt(2).performClick();
        // idleFor moves the paused looper's clock forward two seconds and runs every runnable that
        // falls due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(ShadowDialog.getLatestDialog());
        bar.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
        // Counts MainFragment instances in the activity's fragment manager. Exactly one after
        // several trips to the home tab shows the header is not added again.
        int headers = 0;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MainFragment) headers++;
        }
        assertEquals(1, headers);
        bar.getChildAt(2).performClick();
        bar.getChildAt(0).performClick();
        // The activity is torn down right after a last trip to the home tab, while delayed work
        // may still be queued. The idle that follows runs whatever remains after destroy, and the
        // test fails if that throws.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Home and back at once: the home page the pager keeps still runs its delayed guide. */
    @Test
    public void homePageKeepsItsWorkWhenTheUserComesBack() {
        seedBattery();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Agreement is stored after setup, so the guide becomes due only when the home page
        // schedules its work on the tab switch below.
        FormatUtil.markAgreed(MyApp.getAppContext());
        ViewGroup bar = (ViewGroup) controller.get().findViewById(R.id.hj);
        bar.getChildAt(2).performClick();
        bar.getChildAt(0).performClick();
        // This lifecycle cycle is the user pressing Home and returning. The page the pager kept
        // must still show its guide after two seconds.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);
    }

    @Test
    public void notificationTenAsksForAccessOrOpensTheCleaner() {
        seedBattery();
        noNotificationAccess();
        // The isfromnoti flag together with noti_id 10 marks this as a tap on notification 10.
        Intent tap = new Intent(MyApp.getAppContext(), MainActivity.class)
                .putExtra("isfromnoti", true).putExtra("noti_id", 10);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, tap).setup();
        MainActivity main = controller.get();
        // With no listener access, the tap opens the notification listener settings and logs
        // NotiCleanPushClick.
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS",
                shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(logged("NotiCleanPushClick"));

        // Grants access by listing this package's listener service component in the secure
        // setting.
        Settings.Secure.putString(main.getContentResolver(), "enabled_notification_listeners",
                main.getPackageName() + "/org.norralor.notiaggregatelib.service.NotiListenerService");
        ((ViewPager) main.findViewById(R.id.hi)).setCurrentItem(2);
        // Delivers the same tap to the running activity. Now that access exists, it sets the
        // receiver's source to PUSH and moves the pager back to page 0 from page 2.
        controller.newIntent(tap);
        assertEquals("PUSH", NotiAggregateReceiver.source);
        assertEquals(0, ((ViewPager) main.findViewById(R.id.hi)).getCurrentItem());
        // The source is static, so it is reset to keep PUSH from reaching later tests.
        NotiAggregateReceiver.source = "OTHER";
    }
}
