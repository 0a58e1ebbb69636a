/*
 * Feeds locale, connectivity, service-state and SMS intents to their receivers through onReceive.
 * It checks what each leaves behind: an EventBus event, a delayed TaskIntentService start, or
 * analytics events. Only the connectivity path needs the looper's clock advanced.
 */
package mobi.lorbevik.battery.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.stat.analytics.StatAnalytics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.List;

import mobi.lorbevik.battery.data.event.BatteryEvents;
import mobi.lorbevik.battery.service.TaskIntentService;

/** Locale change, network back, and the analytics receivers (job 5). */
@RunWith(RobolectricTestRunner.class)
public class SystemReceiversTest {
    /**
     * Counted by the subscriber below while this test is registered.
     */
    private int localeEvents;

    @Subscribe
    public void on(BatteryEvents.LocaleChangedEvent e) {
        localeEvents++;
    }

    @Test
    public void localeNetworkAndAnalyticsBroadcasts() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);
        new ConfigurationChangeReceiver().onReceive(app, new Intent(Intent.ACTION_LOCALE_CHANGED));
        // Unregistered straight after the call, so exactly one locale event is expected.
        EventBus.getDefault().unregister(this);
        assertEquals(1, localeEvents);

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Drains services already queued, so the next started service can only come from the
        // connectivity receiver.
        while (shadowOf(app).getNextStartedService() != null) { }
        new ConnectivityChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        // Nothing has started after 19 s, and TaskIntentService has after 21 s in total, so the
        // start is delayed by more than 19 and at most 21 seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(TaskIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The service-state call has no check of its own beyond the total of at least two events
        // asserted below.
        new GFPBReceiver().onReceive(app, new Intent("android.intent.action.SERVICE_STATE"));
        new MySmsReceiver().onReceive(app, new Intent("android.provider.Telephony.SMS_RECEIVED"));
        List<StatAnalytics.Event> sent = StatAnalytics.getInstance(app).getEvents();
        StatAnalytics.Event sms = sent.get(sent.size() - 1);
        assertEquals("MySmsReceiverEvent", sms.eventId);
        // The label SMS_RECEIVED is the last part of the action sent.
        assertEquals("SMS_RECEIVED", sms.label);
        assertTrue(sent.size() >= 2);
    }
}
