package mobi.rendalia.defender.lib.utils;

import android.app.ActivityManager;
import android.content.Context;

public class RAMUtils {

    /** Available memory in MB. */
    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem / 1024 / 1024;
    }
}
