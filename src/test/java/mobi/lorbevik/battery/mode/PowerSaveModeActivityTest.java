/*
 * Opens the power-save modes screen under Robolectric with a 50 % battery and auto mode on, then
 * works through the list rows. It checks the remaining-time text, applies a mode, and follows the
 * row buttons to the description and update pages. Finally it turns auto mode off from the screen
 * and checks that R.id.io turns visible. BatteryTimeManager is a singleton, so the mode and
 * auto-mode state set here carry through every step.
 */
package mobi.lorbevik.battery.mode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.manager.BatteryTimeManager;
import mobi.lorbevik.battery.mode.activity.PowerSaveModeActivity;
import mobi.lorbevik.battery.mode.activity.PowerSaveModeDescActivity;
import mobi.lorbevik.battery.mode.activity.PowerSaveModeUpdateActivity;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class PowerSaveModeActivityTest {

    private static View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not bound, so callers
        // idle the looper first and ask only for positions 0 to 2.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void modesListHighlightsAppliesAndOpensTheDetailPages() {
        MyApp.setBatteryInfo(new BatteryInfo(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50).putExtra(BatteryManager.EXTRA_SCALE, 100)));
        // Set before the activity is built, and with it on R.id.io starts INVISIBLE.
        BatteryTimeManager.getInstance().setAutoMode(true);
        PowerSaveModeActivity activity = Robolectric.buildActivity(PowerSaveModeActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.dc);
        // Idling lets the RecyclerView bind its rows before row() reads them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.io).getVisibility());
        // 12 h left at 50 %, plus the 30 % saving while modes are on: 936 minutes
        assertEquals("15 h 36 min left", ((TextView) row(list, 0, R.id.a1c)).getText().toString());

        // Clicking R.id.a1_ in row 2 saves the name Sleep, sets mode type 2, and row 2 then shows
        // the same 15 h 36 min.
        row(list, 2, R.id.a1_).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Sleep", PrefsUtil.getString(activity, "save_mode_name", ""));
        assertEquals(2, BatteryTimeManager.getInstance().getCurrentModeType());
        assertEquals("15 h 36 min left", ((TextView) row(list, 2, R.id.a1c)).getText().toString());

        // R.id.a1a in row 0 opens the description page and in row 1 the update page; that started
        // intent is then built into a real activity to check the texts it shows.
        row(list, 0, R.id.a1a).performClick();
        assertEquals(PowerSaveModeDescActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        row(list, 1, R.id.a1a).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(PowerSaveModeUpdateActivity.class.getName(), detail.getComponent().getClassName());
        PowerSaveModeUpdateActivity page = Robolectric.buildActivity(PowerSaveModeUpdateActivity.class, detail).setup().get();
        assertEquals("Longest life", page.getTitleView().getText().toString());
        assertEquals("Brightness 10%", ((TextView) page.findViewById(R.id.iw)).getText().toString());
        assertEquals("Screen off after 1 minute", ((TextView) page.findViewById(R.id.is)).getText().toString());

        // Clicking R.id.in turns auto mode off, and R.id.io turns VISIBLE again.
        activity.findViewById(R.id.in).performClick();
        assertFalse(BatteryTimeManager.getInstance().isAutoMode());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.io).getVisibility());
    }
}
