/*
 * Entry point for the boost feature: init stores the tag in PrefKeys and the result activity class
 * that PhoneBoostActivity opens when it ends, launch starts PhoneBoostActivity, and getMemoryUsage
 * reports used memory as a percentage. init has to run before a boost finishes, because the result
 * page is built from activityClass.
 */
package dotc.phoneboost;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import dotc.phoneboost.config.PrefKeys;
import dotc.phoneboost.activity.PhoneBoostActivity;
import dotc.phoneboost.util.MemoryInfoUtil;
import mobi.lorbevik.battery.MyApp;

public class PhoneBoostLauncher {

    public static Class activityClass;

    public static void init(Application app, String tag, Class resultActivity) {
        PrefKeys.tag = tag;
        activityClass = resultActivity;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, PhoneBoostActivity.class);
        // NEW_TASK lets launch start the activity from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int getMemoryUsage() {
        long totalMem = MemoryInfoUtil.getTotalMemory();
        int percent = 0;
        if (totalMem != 0) {
            long availableMem = MemoryInfoUtil.getAvailableMemory(MyApp.getAppContext());
            long usedMem = totalMem - availableMem;
            // A zero total or no used memory returns 0; otherwise the result is truncated, e.g.
            // total 4000, available 1000 gives 3000 * 100 / 4000 = 75.
            if (usedMem > 0) {
                percent = (int) (usedMem * 100 / totalMem);
            }
        }
        return percent;
    }
}
