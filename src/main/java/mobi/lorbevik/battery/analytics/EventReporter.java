/*
 * Forwards analytics events to the shared StatAnalytics instance, built on the application context
 * from MyApp, and mirrors most of them to the debug log. The Long-value helpers turn the value
 * into a string, pass a null category, and take the segment id from AppConfig. Reading that config
 * creates the AppConfig loader on first use. logEventOncePerDay adds a per-event gate kept in
 * preferences, so a given event id goes out at most once per UTC day of the year.
 */
package mobi.lorbevik.battery.analytics;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.config.AppConfig;
import mobi.lorbevik.battery.util.DebugLog;
import mobi.lorbevik.battery.util.PrefsUtil;

import com.stat.analytics.StatAnalytics;

public class EventReporter {
    /**
     * Sends with an empty extra string; a null value is passed on as a null string rather than
     * "null".
     */
    public static void logEvent(String eventId, String label, Long value) {
        DebugLog.logInfo("BatteryAnalytics", "eventId " + eventId + " label " + label + " value " + value);
        StatAnalytics.getInstance(MyApp.getAppContext()).sendEvent(null, eventId, label, value != null ? value.toString() : null, "", AppConfig.getConfig(MyApp.getAppContext()).getSegmentId());
    }

    /**
     * Passes every field through unchanged and writes nothing to the debug log.
     */
    public static void logRawEvent(String category, String eventId, String label, String value, String extra, String segmentId) {
        StatAnalytics.getInstance(MyApp.getAppContext()).sendEvent(category, eventId, label, value, extra, segmentId);
    }

    public static void logEventWithExtra(String eventId, String label, Long value, String extra) {
        DebugLog.logInfo("BatteryAnalytics", "eventId " + eventId + "label " + label + " value " + value);
        StatAnalytics.getInstance(MyApp.getAppContext()).sendEvent(null, eventId, label, value != null ? value.toString() : null, extra, AppConfig.getConfig(MyApp.getAppContext()).getSegmentId());
    }


    public static void setEnabled(boolean b) {
        StatAnalytics.getInstance(MyApp.getAppContext()).setEnabled(b);
    }

    public static int getSessionCount() {
        int count = StatAnalytics.getInstance(MyApp.getAppContext()).getSessionCount(MyApp.getAppContext());
        return count;
    }

    public static void logEventInt(String action, String label, String extra, int value) {
        StatAnalytics.getInstance(MyApp.getAppContext()).sendIntEvent(action, label, extra, value);
    }

    //发送事件，每天只发送一次
    public static void logEventOncePerDay(String eventId, String label, Long value){
        // The day is stored under a key built from the event id, so each event id has its own
        // gate. The default 0 never equals a DAY_OF_YEAR, which starts at 1, so the first call
        // always sends.
        int lastSendDay = PrefsUtil.getInt(MyApp.getAppContext(), "last_send_day"+eventId, 0);
        int currentDay = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.CHINA).get(Calendar.DAY_OF_YEAR);
        // With stored day 45 and current day 46, the event is sent and 46 is saved; a second call
        // on day 46 does nothing.
        if (currentDay != lastSendDay){
            DebugLog.logInfo("BatteryAnalytics", "eventId " + eventId + "label " + label + " value " + value);
            StatAnalytics.getInstance(MyApp.getAppContext()).sendEvent(null, eventId, label, value != null ? value.toString() : null, "", AppConfig.getConfig(MyApp.getAppContext()).getSegmentId());
            // The day is saved only after sendEvent returns, so an exception from sending leaves
            // the old day and the next call tries again.
            PrefsUtil.putInt(MyApp.getAppContext(), "last_send_day"+eventId, currentDay);
        }
    }
}
