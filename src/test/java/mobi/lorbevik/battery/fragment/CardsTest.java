/*
 * Checks the cards of the home page and of the junk-clean result screen, each found in its real
 * host. main() builds MainActivity with a 60% battery, and homeCard() reads a card from the home
 * page's child fragments. Cards that need no particular screen are hosted in FragmentHost instead.
 * setUp resets the app-usage singletons, and install and record from AppConsTestSupport fake
 * installed apps and today's usage rows. Work that the cards post to the main looper is drained
 * with idle() or idleFor before a view is read, and await polls for lists that are filled in the
 * background.
 */
package mobi.lorbevik.battery.fragment;

import static mobi.lorbevik.battery.AppConsTestSupport.await;
import static mobi.lorbevik.battery.AppConsTestSupport.install;
import static mobi.lorbevik.battery.AppConsTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Arrays;

import mobi.lorbevik.battery.AppConsTestSupport;
import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.activity.MainActivity;
import mobi.lorbevik.battery.activity.scanresult.FunctionResultJunkCleanActivity;
import mobi.lorbevik.battery.appcons.db.StatTimeManager;
import mobi.lorbevik.battery.config.AppConfig;
import mobi.lorbevik.battery.config.jsonbean.AppConfigBean;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.fragment.card.CardBatteryUsageFragment;
import mobi.lorbevik.battery.fragment.card.CardCleanBatteryGuardFragment;
import mobi.lorbevik.battery.fragment.card.CardDeepCleanFragment;
import mobi.lorbevik.battery.fragment.card.CardExtendedUsageFragment;
import mobi.lorbevik.battery.fragment.card.CardFragment;
import mobi.lorbevik.battery.fragment.card.CardPowerSaveFragment;
import mobi.lorbevik.battery.manager.CardAnimManager;
import mobi.lorbevik.battery.manager.RemainingTimeCalculator;
import mobi.lorbevik.battery.fragment.card.CardJoinUsFragment;
import mobi.lorbevik.battery.fragment.card.CardNotiAggregateTitleFragment;
import mobi.lorbevik.battery.fragment.card.CardShortcutsFragment;
import mobi.lorbevik.battery.fragment.card.CardWeatherFragment;
import mobi.lorbevik.battery.fragment.weather.service.WeatherService;
import weatherdata.WeatherSource;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    /**
     * This is the application context; settings, broadcasts and strings in these tests all go
     * through it.
     */
    private final Context app = MyApp.getAppContext();

    @Before
    public void setUp() throws Exception {
        AppConsTestSupport.resetSingletons();
    }

    private static String tile(RecyclerView grid, int position) {
        // A RecyclerView makes no child views until it is measured and laid out. Without
        // scrolling, the child index is then taken as the adapter position.
        grid.measure(1080, 1920);
        grid.layout(0, 0, 1080, 1920);
        return ((TextView) grid.getChildAt(position).findViewById(R.id.r1)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen, with the home page (page 0) shown. */
    private static ActivityController<MainActivity> main() {
        // The battery info is set before the activity is built, so the home page reads level 60 of
        // scale 100 when it is created.
        MyApp.setBatteryInfo(new BatteryInfo(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 60).putExtra(BatteryManager.EXTRA_SCALE, 100)));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    /** A card that the home page hosts. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T homeCard(MainActivity main, int id) {
        // The support FragmentPagerAdapter tags each page "android:switcher:" + pager id + ":" +
        // position. This finds page 0, and the card is then looked up among that page's children
        // by container id.
        Fragment home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.hi + ":0");
        return (T) home.getChildFragmentManager().findFragmentById(id);
    }

    @Test
    public void shortcutsCardSetsBrightnessThroughTheDialogAndFollowsTheRinger() throws Exception {
        // Manual brightness mode at level 51 of 255, which the first tile shows as 20%.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 0);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        CardShortcutsFragment card = homeCard(main().get(), R.id.main_shortcuts);
        RecyclerView grid = (RecyclerView) card.getView(); // the grid (mt) is the card's root, which takes the host tag's id
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("20%", tile(grid, 0));

        grid.getChildAt(0).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView options = (ListView) dialog.findViewById(R.id.option_list);
        // The dialog opens with item 2 checked, the entry that matches the current 20%.
        assertEquals(2, options.getCheckedItemPosition());
        options.performItemClick(null, 4, 4); // 50%
        idle();
        // Item 4 writes 127, which is 255 / 2 rounded down, and the tile then shows 50%.
        assertEquals(127, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals("50%", tile(grid, 0));

        app.sendBroadcast(new Intent(AudioManager.RINGER_MODE_CHANGED_ACTION)
                .putExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_VIBRATE));
        idle();
        // The ringer broadcast is sent through the real context. After the looper runs, the fourth
        // tile shows string m4 for vibrate mode.
        assertEquals(app.getString(R.string.m4), tile(grid, 3));
    }

    @Test
    public void guardAndDeepCleanCardsAskForDeviceAdmin() {
        CardCleanBatteryGuardFragment guard = homeCard(main().get(), R.id.uy);
        guard.getView().findViewById(R.id.lk).performClick();
        // The admin request is started from the card's own activity, so it is read from that
        // activity's shadow.
        Intent intent = shadowOf(guard.getActivity()).getNextStartedActivity();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, intent.getAction());
        assertEquals("mobi.lorbevik.battery.receiver.CustomDeviceAdminReceiver",
                ((android.content.ComponentName) intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN)).getClassName());
        // The deep-clean card lives on the result screen, not on the home page, and is found there
        // by its container id.
        FunctionResultJunkCleanActivity result = Robolectric.buildActivity(FunctionResultJunkCleanActivity.class).setup().get();
        CardDeepCleanFragment deepClean = (CardDeepCleanFragment) result.getSupportFragmentManager().findFragmentById(R.id.result_deep_clean);
        deepClean.getView().findViewById(R.id.mi).performClick();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, shadowOf(result).getNextStartedActivity().getAction());
    }

    @Test
    public void countUsageAndJoinUsCards() throws Exception {
        install("com.example.maps", "Maps", false);
        // One usage row for today on an installed user app, which is the one row the usage card
        // waits for below.
        record(StatTimeManager.getTodayTableName(), "com.example.maps", 600, 3);
        CardNotiAggregateTitleFragment count = new CardNotiAggregateTitleFragment();
        FragmentHost.host(count);
        // A count above zero is formatted into the title, and zero switches to the fixed string
        // gt.
        count.setNotiCount(3);
        assertEquals("3 notifications cleaned", ((TextView) count.getView().findViewById(R.id.mp)).getText().toString());
        count.setNotiCount(0);
        assertEquals(app.getString(R.string.gt), ((TextView) count.getView().findViewById(R.id.mp)).getText().toString());

        CardBatteryUsageFragment usage = homeCard(main().get(), R.id.main_battery_usage);
        final RecyclerView rows = (RecyclerView) usage.getView().findViewById(R.id.m1);
        // The usage list is filled off the main thread, so the test polls until its single row
        // appears.
        await(() -> rows.getAdapter().getItemCount() == 1);

        // The private misc field of the loaded config's domain is set by reflection before the
        // result screen is built. The join-us card then shows, and its button opens misc followed
        // by /joinus.
        Field misc = AppConfigBean.DomainBean.class.getDeclaredField("misc");
        misc.setAccessible(true);
        misc.set(AppConfig.getConfig(app).getDomain(), "https://example.org");
        FunctionResultJunkCleanActivity result = Robolectric.buildActivity(FunctionResultJunkCleanActivity.class).setup().get();
        CardJoinUsFragment joinUs = (CardJoinUsFragment) result.getSupportFragmentManager().findFragmentById(R.id.result_join_us);
        assertEquals(View.VISIBLE, joinUs.getCardView().getVisibility());
        joinUs.getView().findViewById(R.id.mi).performClick();
        assertEquals("https://example.org/joinus", shadowOf(result).getNextStartedActivity().getDataString());
    }

    @Test
    public void weatherCardShowsTheServicesReport() {
        // The granted permission, the enabled network provider and the simulated fix give the
        // weather code a location, and WeatherSource holds the report it will return.
        shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(48.1);
        here.setLongitude(11.6);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
        WeatherSource.put(new WeatherSource.Report("Munich", 21, "Sunny"));

        ActivityController<MainActivity> main = main();
        CardWeatherFragment card = homeCard(main.get(), R.id.go);
        // A report is already available, yet the card stays hidden right after the home page is
        // built.
        assertEquals(View.GONE, card.getCardView().getVisibility());

        // a report fetched while the app runs shows when the home page comes back
        Robolectric.buildIntentService(WeatherService.class, new Intent(app, WeatherService.class)).create().handleIntent();
        main.pause().resume();
        assertEquals(View.VISIBLE, card.getCardView().getVisibility());
        assertEquals("Munich", ((TextView) card.getView().findViewById(R.id.weather_city)).getText().toString());
        // The temperature is shown as the number followed by a degree sign.
        assertEquals("21°", ((TextView) card.getView().findViewById(R.id.weather_temperature)).getText().toString());
    }

    @Test
    public void extendedUsageCardAnimatesTheGainAndSuperSaveCardShowsItsStatus() {
        CardExtendedUsageFragment usage = new CardExtendedUsageFragment();
        CardPowerSaveFragment superSave = new CardPowerSaveFragment();
        FragmentHost.host(usage, superSave);
        usage.updateTime(2, 30, true);
        // After updateTime(2, 30, true), the text view mn holds string mh.
        assertEquals(app.getString(R.string.mh), ((TextView) usage.getView().findViewById(R.id.mn)).getText().toString());

        // the super power save reports 45 minutes gained: 2h30 + 0h45
        usage.onRemainingTime(0, 45);
        superSave.onRemainingTime(0, 45);
        // Two seconds of looper time let the animation finish before the text is read.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        assertEquals("3h 15min", ((TextView) usage.getView().findViewById(R.id.mo)).getText().toString());
        // The new remaining time is also persisted, split into whole hours and minutes.
        assertEquals(3, RemainingTimeCalculator.getSavedHours(app));
        assertEquals(15, RemainingTimeCalculator.getSavedMinutes(app));
        // a second gain of 0h50 adds to the new time
        usage.onRemainingTime(0, 50);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // 3h 15min plus 50 min is 4h 05min, and the minutes are shown without a leading zero.
        assertEquals("4h 5min", ((TextView) usage.getView().findViewById(R.id.mo)).getText().toString());
        assertEquals(4, RemainingTimeCalculator.getSavedHours(app));
        assertEquals(5, RemainingTimeCalculator.getSavedMinutes(app));
        // After its own onRemainingTime call, the super-save card hides mr and shows ms.
        assertEquals(View.GONE, superSave.getView().findViewById(R.id.mr).getVisibility());
        assertEquals(View.VISIBLE, superSave.getView().findViewById(R.id.ms).getVisibility());
    }

    @Test
    public void aSecondSlideInMovesOnlyItsOwnCards() {
        CardPowerSaveFragment first = new CardPowerSaveFragment();
        CardPowerSaveFragment second = new CardPowerSaveFragment();
        FragmentHost.host(first, second);
        CardAnimManager anim = new CardAnimManager();
        anim.startAnim(Arrays.<CardFragment>asList(first), null);
        // One second of looper time completes the slide-in, so the margin change below comes after
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // the first card, slid in, is then moved down by 7 px; sliding in the second leaves it there
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) first.getCardView().getLayoutParams();
        params.topMargin = 7;
        first.getCardView().setLayoutParams(params);
        // Only second is passed here, so first's 7 px margin must survive this run.
        anim.startAnim(Arrays.<CardFragment>asList(second), null);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(7, ((ViewGroup.MarginLayoutParams) first.getCardView().getLayoutParams()).topMargin);
    }
}
