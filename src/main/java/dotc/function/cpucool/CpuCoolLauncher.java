/*
 * Builds an explicit intent for CpuCoolActivity and starts it.
 */
package dotc.function.cpucool;

import android.content.Context;
import android.content.Intent;

import dotc.function.cpucool.activity.CpuCoolActivity;

/**
 * Starts the CPU cooler. Callers hand it the application context, so the screen opens in a new
 * task.
 */
public class CpuCoolLauncher {

    public static void launch(Context context) {
        Intent intent = new Intent(context, CpuCoolActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called from a context that is
        // not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
