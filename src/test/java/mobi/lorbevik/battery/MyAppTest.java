/*
 * Checks that Robolectric starts the manifest's MyApp with its static context, start time and
 * stats helper set. It also checks that BatteryInfo computes its figures from a battery broadcast
 * and keeps its raw fields through a Parcel round trip.
 */
package mobi.lorbevik.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Parcel;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.lorbevik.battery.data.BatteryInfo;

@RunWith(RobolectricTestRunner.class)
public class MyAppTest {

    @Test
    public void manifestApplicationStartsWithItsStatics() {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        assertSame(app, MyApp.getAppContext());
        assertTrue(MyApp.startTime > 0);
        assertNotNull(MyApp.getStatsHelper(app));
    }

    @Test
    public void batteryInfoReadsTheBroadcastAndSurvivesAParcel() {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 100)
                .putExtra(BatteryManager.EXTRA_SCALE, 200)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 312);
        BatteryInfo info = new BatteryInfo(intent);
        // Level 100 over scale 200 gives 50 percent.
        assertEquals(50, info.getPercent());
        // Twelve times sixty in total, given back in the list as 12 and then 0.
        assertEquals(12 * 60, info.getRemainingTime());
        assertEquals(12, (int) info.getRemainingTimes().get(0));
        assertEquals(0, (int) info.getRemainingTimes().get(1));

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinding to the start is needed before reading, or createFromParcel would read past
        // what was written.
        parcel.setDataPosition(0);
        BatteryInfo copy = BatteryInfo.CREATOR.createFromParcel(parcel);
        assertEquals(100, copy.getLevel());
        assertEquals(BatteryManager.BATTERY_PLUGGED_AC, copy.getPlugged());
        assertEquals(312, copy.getTemperature());
    }
}
