/*
 * Reads and writes the system screen-off timeout in milliseconds, reading 0 when the setting is
 * absent, and reads the current ringer mode from the audio service.
 */
package mobi.lorbevik.battery.util;

import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * The screen timeout (in ms) and the ringer mode, as the quick-settings card reads and sets them.
 */
public class SystemSettings {

    public static int getScreenTimeout(Context context) {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 0);
    }

    public static void setScreenTimeout(Context context, int millis) {
        // Writing a system setting needs the write-settings permission; without it putInt throws
        // SecurityException.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, millis);
    }

    public static int getRingerMode(Context context) {
        return ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
    }
}
