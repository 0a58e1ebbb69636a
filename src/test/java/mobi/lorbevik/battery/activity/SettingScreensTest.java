/*
 * Robolectric tests of the settings screen, the language list and the terms page. The test
 * instance is itself an EventBus subscriber and counts LocaleChangedEvent posts in `localeEvents`
 * while it is registered. Values chosen by clicks are read back through ConfigPrefs, and started
 * screens through the activity's queue of started intents.
 */
package mobi.lorbevik.battery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import mobi.lorbevik.battery.ConfigServerSupport;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.config.ConfigPrefs;
import mobi.lorbevik.battery.data.event.BatteryEvents;
import mobi.lorbevik.battery.manager.notification.NotificationCreateManager;

/** Settings switches and rows, language choice, terms page (job 6). */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    /**
     * JUnit makes a new instance per test method, so this count starts at 0 in each test.
     */
    private int localeEvents;

    @Subscribe
    public void on(BatteryEvents.LocaleChangedEvent e) {
        localeEvents++;
    }

    @Test
    public void settingsSwitchesAndRows() throws Exception {
        // Clears NotificationCreateManager's static sInstance so the settings screen does not pick
        // up one left by an earlier test.
        ConfigServerSupport.resetStatic(NotificationCreateManager.class, "sInstance");
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        CheckBox normal = (CheckBox) activity.findViewById(R.id.kq);
        // The normal-notification box starts checked, and one click turns the stored permission
        // off.
        assertTrue(normal.isChecked());
        normal.performClick();
        assertFalse(ConfigPrefs.isNormalNotificationAllowed(activity));
        activity.findViewById(R.id.kw).performClick();
        assertEquals(LanguageSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ky).performClick();
        assertEquals(TermsAndPrivacyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void languageChoiceIsSavedAndPosted() {
        LanguageSettingActivity activity = Robolectric.setupActivity(LanguageSettingActivity.class);
        ListView list = (ListView) activity.findViewById(R.id.hc);
        shadowOf(list).populateItems();
        // Only the first click is made while registered, so the later clicks add nothing to the
        // count, and exactly one event is expected.
        EventBus.getDefault().register(this);
        shadowOf(list).performItemClick(1);
        EventBus.getDefault().unregister(this);
        assertEquals(activity.getResources().getStringArray(R.array.a)[1], ConfigPrefs.getLanguage(activity));
        assertEquals(1, localeEvents);
        // Item 5 switches the resources to Arabic and lays the window out right to left.
        shadowOf(list).performItemClick(5);
        assertEquals(new Locale("ar"), activity.getResources().getConfiguration().locale);
        assertEquals(View.LAYOUT_DIRECTION_RTL, activity.getWindow().getDecorView().getLayoutDirection());
        shadowOf(list).performItemClick(0);
        assertEquals("AUTO", ConfigPrefs.getLanguage(activity));
    }

    @Test
    public void termsPageLoadsThePrivacyUrl() {
        // The URL takes language and country from the default locale, so this fixes them to en and
        // US.
        Locale.setDefault(Locale.US);
        TermsAndPrivacyActivity activity = Robolectric.setupActivity(TermsAndPrivacyActivity.class);
        WebView web = (WebView) activity.findViewById(R.id.l1);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/about/privacy?channel=supobattery&language=en&country=US"));
    }
}
