/*
 * Reads the device's last known location and keeps the last weather report as three prefs values
 * that the weather card reads back.
 */
package mobi.lorbevik.battery.fragment.weather.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import mobi.lorbevik.battery.util.PrefsUtil;

/** Location access and the last weather report, kept in prefs for the weather card. */
public class WeatherUtils {

    public static boolean hasLocationPermission(Context context) {
        return context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** The last known location of any provider, or null. */
    public static Location getLastLocation(Context context) {
        // Checked first, because getLastKnownLocation throws a SecurityException without the
        // permission.
        if (!hasLocationPermission(context)) return null;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only enabled providers are tried, in the order the system lists them; the first one with
        // a fix wins, however old that fix is.
        for (String provider : lm.getProviders(true)) {
            Location location = lm.getLastKnownLocation(provider);
            if (location != null) return location;
        }
        return null;
    }

    public static void saveWeather(Context context, String city, int temperature, String condition) {
        // The three values are always written together, so a saved city means the other two are
        // set as well.
        PrefsUtil.putString(context, "weather_city", city);
        PrefsUtil.putInt(context, "weather_temperature", temperature);
        PrefsUtil.putString(context, "weather_condition", condition);
    }

    public static String getCity(Context context) {
        // The empty default means that no report has been saved.
        return PrefsUtil.getString(context, "weather_city", "");
    }

    public static int getTemperature(Context context) {
        return PrefsUtil.getInt(context, "weather_temperature", 0);
    }

    public static String getCondition(Context context) {
        return PrefsUtil.getString(context, "weather_condition", "");
    }
}
