/*
 * Checks that when AppKillService connects while a force-stop enable is pending and startTarget is
 * 1, it starts NotiAggregateResultActivity with from set to appkillservice and clears the pending
 * flag.
 */
package mobi.lorbevik.battery.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.lorbevik.battery.util.ForceStopHelper;

@RunWith(RobolectricTestRunner.class)
public class AppKillServiceTest {

    @Test
    public void turnedOnFromThePromptItBringsBackTheScreenThatAsked() {
        ForceStopHelper.setPendingEnable(true);
        // startTarget is static, so it is set before the service is created and connected.
        AppKillService.startTarget = 1;
        AppKillService service = Robolectric.setupService(AppKillService.class);
        service.onServiceConnected();

        Intent intent = shadowOf(service).getNextStartedActivity();
        assertEquals("mobi.lorbevik.battery.activity.NotiAggregateResultActivity", intent.getComponent().getClassName());
        assertEquals("appkillservice", intent.getStringExtra("from"));
        assertFalse(ForceStopHelper.isPendingEnable());
    }
}
