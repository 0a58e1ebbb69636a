/*
 * Applies BatteryTimeManager's preset modes and reads back the system settings, radios, ringer,
 * alarm and broadcast that result. Modes are taken from getModes by index, so the test fixes the
 * order of that list. Index 1 turns brightness, timeout and radios down, index 2 also sets
 * vibrate, and index 0 restores automatic brightness and Wi-Fi. The smart-mode flag is checked
 * separately through its preference.
 */
package mobi.lorbevik.battery.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.mode.bean.PowerSaveModel;
import mobi.lorbevik.battery.mode.service.MyIntentService;
import mobi.lorbevik.battery.util.PrefsUtil;

@RunWith(RobolectricTestRunner.class)
public class BatteryTimeManagerTest {

    @Test
    public void applyModeWritesTheModesSettings() throws Exception {
        Context ctx = MyApp.getAppContext();
        ContentResolver cr = ctx.getContentResolver();
        WifiManager wifi = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        BatteryTimeManager manager = BatteryTimeManager.getInstance();
        List<PowerSaveModel> modes = manager.getModes();
        // Wi-Fi and Bluetooth start on so that mode 1 switching them off can be seen.
        wifi.setWifiEnabled(true);
        BluetoothAdapter.getDefaultAdapter().enable();

        manager.applyMode(modes.get(1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
        // Brightness is a percentage of the 0 to 255 range in integer arithmetic: 10 × 255 / 100 =
        // 25.
        assertEquals(10 * 255 / 100, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(60000, Settings.System.getInt(cr, Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(wifi.isWifiEnabled());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(1, manager.getCurrentModeType());
        // Mode 1 also schedules a repeating alarm every 600,000 ms, ten minutes, whose pending
        // intent starts MyIntentService. The first broadcast the app sends is MODE_STATE_CHANGED.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(600_000L, alarm.getIntervalMs());
        Intent clean = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(MyIntentService.class.getName(), clean.getComponent().getClassName());
        assertEquals("battery.MODE_STATE_CHANGED", shadowOf((android.app.Application) ctx).getBroadcastIntents().get(0).getAction());

        manager.applyMode(modes.get(2));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());

        // Mode 0 undoes mode 1: brightness returns to automatic and Wi-Fi is enabled again.
        // Applying it leaves smart mode off; setAutoMode(true) turns it on by writing
        // mode_setting_enable.
        manager.applyMode(modes.get(0));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(cr, Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertTrue(wifi.isWifiEnabled());
        assertFalse(manager.isSmartModeOn());
        manager.setAutoMode(true);
        assertTrue(PrefsUtil.getBoolean(ctx, "mode_setting_enable", false));
        assertTrue(manager.isSmartModeOn());
    }
}
