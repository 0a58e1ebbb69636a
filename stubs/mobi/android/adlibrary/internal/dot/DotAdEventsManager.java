/*
 * Stand-in for the outside ad service (mobi.android.adlibrary): only the members the app calls.
 * It loads no ad from any network.
 */
package mobi.android.adlibrary.internal.dot;

import android.content.Context;
import android.util.Log;

/** The ad service's own event log; here it only writes to the log. */
public class DotAdEventsManager {
    private static final DotAdEventsManager instance = new DotAdEventsManager();

    public static DotAdEventsManager getInstance(Context context) {
        return instance;
    }

    public void sendEvent(String event, String label) {
        Log.d("DotAdEvents", event + " " + label);
    }
}
