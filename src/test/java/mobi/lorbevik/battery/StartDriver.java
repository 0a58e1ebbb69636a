/*
 * Launches the app the way a user would. It asks the package manager for the launch intent and
 * builds that activity, then idles the main looper until the activity starts another one. It
 * builds that one too and prints the screen's class and every visible non-empty text. Build and
 * idle happen together in open, so each screen's posted work has run before it is inspected.
 */
package mobi.lorbevik.battery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): launches the manifest's launcher activity in Robolectric, follows it to the
 * screen it opens, and prints that screen's class and visible texts. Run on its own with
 * {@code -Dtest=StartDriver}; its name keeps it out of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartDriver {

    @Test
    public void start() throws Exception {
        Intent launch = MyApp.getAppContext().getPackageManager()
                .getLaunchIntentForPackage(MyApp.getAppContext().getPackageName());
        Activity first = open(launch);
        Intent next = null;
        // The launch screen waits for the app's cache, which loads on a background thread.
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(first).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        Activity shown = next == null ? first : open(next);
        System.out.println("screen: " + shown.getClass().getName());
        print(shown.getWindow().getDecorView());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // The intent must name an explicit component, since the class is loaded from that name.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void print(View view) {
        // A view that is not VISIBLE is skipped with all its children, so hidden branches print
        // nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
