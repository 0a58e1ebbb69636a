/*
 * Stand-in for the outside stats helper (com.helper.stats) that is handed each destroyed screen to
 * watch it for leaks. This plain stand-in watches nothing.
 */
package com.helper.stats;

import android.app.Activity;
import android.content.Context;

public class StatsHelper {
    private static StatsHelper instance;

    public static synchronized StatsHelper getInstance(Context context) {
        if (instance == null) {
            instance = new StatsHelper();
        }
        return instance;
    }

    public void onActivityDestroyed(Activity activity) {
    }

    public void onFragmentDestroyed(Object fragment) {
    }
}
