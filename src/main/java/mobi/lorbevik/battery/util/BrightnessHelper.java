/*
 * Static wrappers over Settings.System for the screen brightness and its mode. Each call reads or
 * writes the system setting directly, with nothing cached here.
 */
package mobi.lorbevik.battery.util;

import android.content.Context;
import android.provider.Settings;

/**
 * Reads and writes the screen brightness in the system settings (0 to 255; mode 0 manual, 1
 * automatic).
 */
public class BrightnessHelper {

    public static int getBrightness(Context context) {
        // 255 is returned when the setting is missing.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0xFF);
    }

    public static int getBrightnessMode(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }

    /** Switches to manual brightness at the given value. */
    public static void setBrightness(Context context, int brightness) {
        // The mode is switched to manual first, so the value written next applies as a fixed
        // level.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
    }

    /**
     * Only the mode changes; the stored brightness value stays as it was.
     */
    public static void setAutoBrightness(Context context) {
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }
}
