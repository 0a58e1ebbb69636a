/*
 * Test activity that takes any number of fragments. It builds the activity through its full
 * lifecycle, adds each fragment to the content view with commitNow so the views exist at once, and
 * then drains the main looper so work posted during creation has run.
 */
package mobi.lorbevik.battery.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.robolectric.Robolectric;

/** A plain screen that hosts the fragment under test, as the main screen's pages do. */
public class FragmentHost extends FragmentActivity {

    public static FragmentHost host(Fragment... fragments) {
        FragmentHost activity = Robolectric.buildActivity(FragmentHost.class).setup().get();
        for (Fragment f : fragments) {
            activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
