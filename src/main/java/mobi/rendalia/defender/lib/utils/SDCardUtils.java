/*
 * Reports free external storage as available blocks times block size, or 0 when the storage is not
 * mounted or any call throws.
 */
package mobi.rendalia.defender.lib.utils;

import android.os.Environment;
import android.os.StatFs;

public class SDCardUtils {

    /** Free bytes on the external storage; 0 when it is not mounted or cannot be read. */
    public static long getAvailableExternalMemorySize() {
        try {
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                return 0;
            }
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Both getters are long, so the product stays exact for large volumes; e.g. 1,000,000
            // blocks of 4,096 bytes gives 4,096,000,000.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }
}
