package dotc.suposecurity.util;

import android.app.Activity;

/**
 * Entry points for tracking pages and events; currently no-ops.
 */
public class StatsReporter {
    /**
     * Both methods ignore their arguments, so any value, null included, is accepted.
     */
    public static void trackPage(Activity activity) {
    }

    public static void trackEvent(String category) {
    }
}
