/*
 * Keeps the power-save modes: a fixed list of three, plus the chosen type and the on switch, both
 * held in preferences, and applies a mode to the device. The remaining-time readouts add the
 * battery's extra time only while the switch is on. They defer to RemainingTimeCalculator while an
 * optimization's promised time lasts. All state lives in preferences, so the lazily made single
 * instance holds none of its own.
 */
package mobi.lorbevik.battery.manager;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.R;
import mobi.lorbevik.battery.data.BatteryInfo;
import mobi.lorbevik.battery.mode.DeviceSettingsHelper;
import mobi.lorbevik.battery.mode.bean.PowerSaveModel;
import mobi.lorbevik.battery.util.BrightnessHelper;
import mobi.lorbevik.battery.util.PrefsUtil;

/**
 * The power-save modes: the list, the mode in force (pref save_mode_type) and the switch that turns
 * modes on (pref mode_setting_enable). Applying a mode writes its device settings.
 */
public class BatteryTimeManager {
    private static BatteryTimeManager sInstance;

    public static BatteryTimeManager getInstance() {
        if (sInstance == null) {
            sInstance = new BatteryTimeManager();
        }
        return sInstance;
    }

    public boolean isAutoMode() {
        return PrefsUtil.getBoolean(MyApp.getAppContext(), "mode_setting_enable", false);
    }

    public void setAutoMode(boolean auto) {
        PrefsUtil.putBoolean(MyApp.getAppContext(), "mode_setting_enable", auto);
    }

    /** The smart mode (type 0) is in force and modes are on. */
    public boolean isSmartModeOn() {
        // Type 0 alone is not enough: with the switch off no mode counts as on, even though the
        // stored type defaults to 0.
        return isAutoMode() && getCurrentModeType() == 0;
    }

    public int getCurrentModeType() {
        // 0, the smart mode, when nothing was stored yet.
        return PrefsUtil.getInt(MyApp.getAppContext(), "save_mode_type", 0);
    }

    public List<PowerSaveModel> getModes() {
        Context c = MyApp.getAppContext();
        List<PowerSaveModel> modes = new ArrayList<>();
        // Types 0 to 2 match the position in the list. Smart: 120 s timeout, 50% brightness but
        // state 2 so automatic brightness wins, a clean every 1800 s, touch feedback and Wi-Fi on.
        modes.add(new PowerSaveModel(0, c.getString(R.string.mode_smart), c.getString(R.string.mode_smart_desc),
                true, 120, 50, 1800, 2, 2, false, true, false, false, true));
        // Longest life: 60 s timeout, 10% brightness, a clean every 600 s, everything else off.
        // Sleep below differs only in cleaning every 3600 s and having vibration on.
        modes.add(new PowerSaveModel(1, c.getString(R.string.mode_longest), c.getString(R.string.mode_longest_desc),
                false, 60, 10, 600, 0, 1, true, false, false, false, false));
        modes.add(new PowerSaveModel(2, c.getString(R.string.mode_sleep), c.getString(R.string.mode_sleep_desc),
                false, 60, 10, 3600, 0, 1, true, false, true, false, false));
        return modes;
    }

    /**
     * Writes the mode's brightness, screen timeout, Wi-Fi, ringer, Bluetooth and touch feedback,
     * schedules its background clean and makes it the current mode.
     */
    public void applyMode(PowerSaveModel mode) {
        Context c = MyApp.getAppContext();
        // State 2 means automatic brightness, so the percent is not written then.
        if (mode.getBigLightState() == 2) {
            BrightnessHelper.setAutoBrightness(c);
        } else {
            // Maps the percent onto the 0 to 255 brightness scale with integer division: 10 gives
            // 25, 50 gives 127.
            DeviceSettingsHelper.setScreenBrightness(c, mode.getPercent() * 0xFF / 100);
        }
        // A timeout of -1 is not written, so the device keeps its current timeout.
        if (mode.getTimeout() != -1) {
            DeviceSettingsHelper.setScreenTimeout(c, mode.getTimeout());
        }
        DeviceSettingsHelper.setWifiEnabled(c, mode.isWifiOn());
        DeviceSettingsHelper.setVibrateMode(c, mode.isVibrateOn());
        DeviceSettingsHelper.setBluetoothEnabled(mode.isBluetoothOn());
        DeviceSettingsHelper.setSoundEffectsEnabled(c, mode.isTouchSwitchOn());
        DeviceSettingsHelper.setHapticFeedbackEnabled(mode.isTouchSwitchOn());
        DeviceSettingsHelper.scheduleCleanAlarm(mode.getDuration());
        // Stored after the settings are written, so the broadcast below and later reads see the
        // new type.
        PrefsUtil.putInt(c, "save_mode_type", mode.getType());
        // the quick-settings card refreshes its tiles on this action
        c.sendBroadcast(new Intent("battery.MODE_STATE_CHANGED").setPackage(c.getPackageName()));
    }

    /** The battery's remaining minutes, with the expected saving added while modes are on. */
    public int getRemainingMinutes() {
        BatteryInfo info = MyApp.getBatteryInfo();
        if (info == null) {
            return 0;
        }
        // Extra time counts only while modes are on; no battery info yet gives 0.
        return info.getRemainingTime() + (isAutoMode() ? info.getExtraTime() : 0);
    }

    /** The time an optimization promised while it lasts, else the remaining minutes. */
    public int getAvailableMinutes() {
        int promised = RemainingTimeCalculator.getRemainingTime();
        // A promised time that has run out reads as 0 and falls back to the battery estimate.
        return promised > 0 ? promised : getRemainingMinutes();
    }
}
