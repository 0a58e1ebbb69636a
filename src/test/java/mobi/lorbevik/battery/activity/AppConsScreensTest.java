/*
 * Walks from the list of per-app power use to an app's detail screen. After fresh singletons, one
 * non-system package is installed and given 600 of run time and 3 of CPU in today's table. The
 * list loads on a worker thread, so the test waits for one row and lays the list out so the row
 * exists as a child view. It then clicks the row and builds the detail activity from the intent
 * the list started.
 */
package mobi.lorbevik.battery.activity;

import static mobi.lorbevik.battery.AppConsTestSupport.await;
import static mobi.lorbevik.battery.AppConsTestSupport.install;
import static mobi.lorbevik.battery.AppConsTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.lorbevik.battery.AppConsTestSupport;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.appcons.db.StatTimeManager;

@RunWith(RobolectricTestRunner.class)
public class AppConsScreensTest {

    @Before
    public void setUp() throws Exception {
        AppConsTestSupport.resetSingletons();
    }

    @Test
    public void listRowOpensTheAppsDetail() throws Exception {
        install("com.example.maps", "Maps", false);
        record(StatTimeManager.getTodayTableName(), "com.example.maps", 600, 3);

        final AppConsListActivity list = Robolectric.setupActivity(AppConsListActivity.class);
        assertNotEquals(0, list.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.app_cons_list);
        await(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, list.findViewById(R.id.app_cons_empty).getVisibility());
        // Without measure and layout the RecyclerView has no child views, so getChildAt would
        // return null.
        rows.measure(1080, 1920);
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();

        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(AppConsDetailActivity.class.getName(), intent.getComponent().getClassName());
        AppConsDetailActivity detail = Robolectric.buildActivity(AppConsDetailActivity.class, intent).setup().get();
        assertEquals("Maps", ((TextView) detail.findViewById(R.id.app_cons_name)).getText().toString());
        // With one app recorded it holds all of the day's use, so the share is 100%; the 600 of
        // run time shows as 10 min and the 3 of CPU as 3 s.
        assertEquals("100%", ((TextView) detail.findViewById(R.id.app_cons_percent)).getText().toString());
        assertEquals("In use 10 min today, CPU 3 s",
                ((TextView) detail.findViewById(R.id.app_cons_usage)).getText().toString());
    }
}
