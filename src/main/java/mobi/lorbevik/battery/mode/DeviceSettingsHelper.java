/*
 * Static helpers that each push one device setting to the system: a repeating cleanup alarm,
 * screen brightness and timeout, Wi-Fi and Bluetooth power, ringer mode, and the sound-effect and
 * haptic-feedback flags. They hold no state, can be called in any order, and fetch their system
 * service or content resolver fresh on every call. Some use the caller's Context while others go
 * through MyApp.getAppContext().
 */
package mobi.lorbevik.battery.mode;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.provider.Settings;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.mode.service.MyIntentService;
import mobi.lorbevik.battery.util.BrightnessHelper;

public class DeviceSettingsHelper {

    /**
     * Takes an interval in seconds; -1 means no alarm is scheduled and any existing one is left as
     * it is.
     */
    public static void scheduleCleanAlarm(int cleant) {
        if (cleant != -1) {
            // 定时进行清理
            Intent intentClean = new Intent(MyApp.getAppContext(), MyIntentService.class);
            intentClean.setAction("mobi.lorbevik.battery.mode.action.clean");
            // Request code 0 plus the fixed action make every call build a matching PendingIntent,
            // so FLAG_UPDATE_CURRENT reuses it and AlarmManager replaces the earlier alarm instead
            // of adding a second one.
            PendingIntent pendingIntentAutoClean = PendingIntent.getService(MyApp.getAppContext(), 0, intentClean, PendingIntent.FLAG_UPDATE_CURRENT);

            Context context = MyApp.getAppContext();
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // The first run fires right away, then repeats every cleant seconds converted to
            // milliseconds, e.g. 300 becomes 300000; ELAPSED_REALTIME does not wake a sleeping
            // device, so a due run waits until the device is awake.
            alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), cleant * 1000, pendingIntentAutoClean);
        }
    }

    public static void setScreenBrightness(Context context, int screenBrightness) {
        BrightnessHelper.setBrightness(context, screenBrightness);
    }

    public static void setScreenTimeout(Context context, int screenTimeOut) {
        try {
            // The setting is stored in milliseconds, so 30 seconds is written as 30000; without
            // permission to write system settings the SecurityException is only logged and the
            // timeout keeps its old value.
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, screenTimeOut * 1000);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public static void setWifiEnabled(Context context, boolean enable) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(enable);
    }

    public static void setVibrateMode(Context context, boolean enable) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Turning vibrate off sets the normal ringer mode rather than the mode that was in force
        // before, so it also leaves silent mode.
        if (enable) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    public static void setBluetoothEnabled(boolean enabled) {
        final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (enabled) {
            // enable() and disable() only start the change; the adapter reaches its new state some
            // time after the call returns.
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    public static void setSilentMode(Context context, boolean enable) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (enable) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        } else {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        }
    }

    public static void setSoundEffectsEnabled(Context context, boolean enabled) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (enabled) {
            Settings.System.putInt(MyApp.getAppContext().getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 1);
            audioManager.loadSoundEffects();
        } else {
            Settings.System.putInt(MyApp.getAppContext().getContentResolver(), Settings.System.SOUND_EFFECTS_ENABLED, 0);
            audioManager.unloadSoundEffects();
        }
    }

    public static void setHapticFeedbackEnabled(boolean enabled) {
        if (enabled) {
            Settings.System.putInt(MyApp.getAppContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 1);
        } else {
            Settings.System.putInt(MyApp.getAppContext().getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, 0);
        }
    }
}
