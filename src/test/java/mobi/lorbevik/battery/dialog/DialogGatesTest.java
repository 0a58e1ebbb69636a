/*
 * Checks the show-once gates of three dialogs in a plain Robolectric activity: the rate prompt,
 * the home guide and the scan result card. The home guide also waits for the agreement flag kept
 * by FormatUtil. The scan result card dismisses itself on the main looper. Each gate is a static
 * check that turns false once its dialog has been shown, so the tests call it before and after
 * show().
 */
package mobi.lorbevik.battery.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.util.FormatUtil;

@RunWith(RobolectricTestRunner.class)
public class DialogGatesTest {

    /**
     * JUnit builds a new test instance per test method, so each test starts with its own activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /** The rating prompt shows once; its rate button opens the app's store page. */
    @Test
    public void rateDialogAsksOnce() {
        assertTrue(RateAppDialog.canShow(activity));
        RateAppDialog dialog = new RateAppDialog(activity);
        dialog.show();
        // Showing alone flips the gate; no button has to be pressed.
        assertFalse(RateAppDialog.canShow(activity));
        assertTrue(RateAppDialog.isShownBefore(activity));

        dialog.findViewById(R.id.rate_app_ok).performClick();
        Intent intent = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The started view intent points at a URI ending in details?id= plus this package name,
        // and the same click dismisses the dialog.
        assertTrue(intent.getDataString().endsWith("details?id=" + activity.getPackageName()));
        assertFalse(dialog.isShowing());
    }

    /** The home guide waits for the accepted terms, then shows once. */
    @Test
    public void homeGuideAfterAgreementOnce() {
        assertFalse(FormatUtil.shouldShowGuide(activity));
        FormatUtil.markAgreed(activity);
        // The guide check turns true only after markAgreed, and GuideDialog's own gate then still
        // has to agree.
        assertTrue(FormatUtil.shouldShowGuide(activity));
        assertTrue(GuideDialog.needShow(activity));
        new GuideDialog(activity, R.style.b1).show();
        assertFalse(GuideDialog.needShow(activity));
    }

    /** The result card closes itself and so starts the next step; a released one starts none. */
    @Test
    public void scanResultClosesItselfAndHandsOn() {
        final List<String> next = new ArrayList<>();
        // With type 1, the card's title is the text passed in.
        ScanResultDialog done = new ScanResultDialog(activity, 1, "5MB cleaned");
        done.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) { next.add("clean"); }
        });
        done.show();
        assertEquals("5MB cleaned", ((TextView) done.findViewById(R.id.tv_title)).getText().toString());

        // With type 3 and a null text, the card falls back to the fixed title checked below.
        ScanResultDialog cool = new ScanResultDialog(activity, 3, null);
        cool.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface d) { next.add("cool"); }
        });
        cool.show();
        assertEquals("CPU cooled down", ((TextView) cool.findViewById(R.id.tv_title)).getText().toString());
        // After release the card still closes, but its dismiss listener never runs, so only
        // "clean" ends up in next.
        cool.release();

        // 1.5 s of main-looper time is enough for both cards to close themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(done.isShowing());
        assertFalse(cool.isShowing());
        assertEquals("[clean]", next.toString());
    }
}
