/*
 * Fetches a weather report on the IntentService worker thread and keeps it in prefs through
 * WeatherUtils.
 */
package mobi.lorbevik.battery.fragment.weather.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import mobi.lorbevik.battery.fragment.weather.util.WeatherUtils;
import weatherdata.WeatherSource;

/** Fetches the weather at the last known location and keeps it for the weather card. */
public class WeatherService extends IntentService {

    public WeatherService() {
        super("WeatherService");
    }

    public static void start(Context context) {
        // Each call queues one fetch, and queued fetches run one after another.
        context.startService(new Intent(context, WeatherService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Location location = WeatherUtils.getLastLocation(this);
        // No permission or no known location: nothing is fetched, and the last saved report stays.
        if (location == null) return;
        WeatherSource.Report report = WeatherSource.query(location.getLatitude(), location.getLongitude());
        // A failed query also leaves the old report in place.
        if (report != null) {
            WeatherUtils.saveWeather(this, report.city, report.temperature, report.condition);
        }
    }
}
