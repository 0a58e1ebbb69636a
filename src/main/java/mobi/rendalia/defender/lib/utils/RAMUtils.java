/*
 * Returns available memory in MB as the cleaner library's DeviceInfo reports it, with no
 * conversion of its own.
 */
package mobi.rendalia.defender.lib.utils;

import android.content.Context;

import com.google.android.gms.cleaner.util.DeviceInfo;

public class RAMUtils {

    /** Available memory in MB. */
    public static long getAvailMemory(Context context) {
        return DeviceInfo.getAvailableMemoryMb(context);
    }
}
