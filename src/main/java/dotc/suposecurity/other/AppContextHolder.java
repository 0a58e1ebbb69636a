/*
 * Stores the application context in a static field; getContext returns null until init has run,
 * and init keeps only the application context, so no activity is held.
 */
package dotc.suposecurity.other;

import android.content.Context;

/**
 * Holds the application context for the security module; SecuritySetup.init fills it.
 */
public class AppContextHolder {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
