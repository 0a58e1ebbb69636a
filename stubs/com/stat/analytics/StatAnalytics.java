/*
 * Stand-in for the outside analytics service (com.stat.analytics). It keeps what it is sent in
 * memory and in a local session counter; nothing leaves the machine.
 */
package com.stat.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StatAnalytics {
    private static final String PREFS = "stat_analytics";
    private static final String KEY_SESSIONS = "sessions";
    private static StatAnalytics instance;

    /** One event as it was sent. */
    public static class Event {
        public final String category, eventId, label, value, extra, segmentId;

        Event(String category, String eventId, String label, String value, String extra, String segmentId) {
            this.category = category;
            this.eventId = eventId;
            this.label = label;
            this.value = value;
            this.extra = extra;
            this.segmentId = segmentId;
        }
    }

    private final Context context;
    private final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());
    private boolean enabled = true;

    private StatAnalytics(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized StatAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new StatAnalytics(context);
        }
        return instance;
    }

    /** The id the config servers are told; here the local session count. */
    public static int getBid(Context context) {
        return getInstance(context).getSessionCount(context);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void sendEvent(String category, String eventId, String label, String value, String extra, String segmentId) {
        if (enabled) {
            events.add(new Event(category, eventId, label, value, extra, segmentId));
        }
    }

    public void sendIntEvent(String action, String label, String extra, int value) {
        sendEvent(null, action, label, String.valueOf(value), extra, null);
    }

    /** Counts a session. */
    public void reportActive() {
        prefs().edit().putInt(KEY_SESSIONS, getSessionCount(context) + 1).apply();
    }

    public int getSessionCount(Context context) {
        return prefs().getInt(KEY_SESSIONS, 0);
    }

    public void onActivityStart(Activity activity) {
    }

    public void onActivityStop(Activity activity) {
    }

    /** What has been sent so far. */
    public List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
