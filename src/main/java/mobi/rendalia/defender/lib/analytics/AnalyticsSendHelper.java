/*
 * Forwards analytics events to one listener held in a static field, tagging each with a fixed app
 * name and the segment ID from DefenderSDK; with no listener set, every event is dropped. The
 * per-day variant stores the last sent UTC day of year under a key built from the category, so it
 * sends at most once per category per day.
 */
package mobi.rendalia.defender.lib.analytics;

import android.content.Context;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import mobi.rendalia.defender.lib.DefenderSDK;
import mobi.rendalia.defender.lib.utils.PrefUtils;

public class AnalyticsSendHelper {
    /**
     * Shared across the process, null until the first setAnalyticsListener call, and replaced by
     * each later call.
     */
    private static AnalyticsListener mAnalyticsListener;
    public static void setAnalyticsListener(AnalyticsListener listener){
        mAnalyticsListener = listener;
    }
    public static void sendEvent(String eventCategory, String eventAction, String eventLabel) {
        if (mAnalyticsListener != null) {
            mAnalyticsListener.sendEvent("defendersdk", eventCategory, eventAction, eventLabel, null, DefenderSDK.getSegmentID());
        }
    }

    public static void sendEventPerDay(Context context, String eventCategory, String eventAction, String eventLabel) {
        if (mAnalyticsListener != null) {
            int last_send_day = PrefUtils.getInt(context, "last_send_day"+eventCategory);
            int today = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.CHINA).get(Calendar.DAY_OF_YEAR);
            if (today != last_send_day) {
                sendEvent(eventCategory, eventAction, eventLabel);
                PrefUtils.putInt(context, "last_send_day"+eventCategory, today);
            }
        }
    }

    public interface AnalyticsListener{
         void sendEvent(String appName, String eventCategory, String eventAction, String eventLabel, String eventParams, String segmentId);

    }
}
