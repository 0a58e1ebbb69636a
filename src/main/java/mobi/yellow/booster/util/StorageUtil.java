/*
 * Builds a fresh StatFs on every call and multiplies block counts by block size. The long cast
 * keeps products above 2 GB from overflowing int.
 */
package mobi.yellow.booster.util;

import android.os.StatFs;

/**
 * Total and used bytes of the volume that holds a path.
 */
public class StorageUtil {

    public static long getTotalSize(String path) {
        StatFs stat = new StatFs(path);
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    public static long getUsedSize(String path) {
        StatFs stat = new StatFs(path);
        // Used space is total minus available blocks, e.g. (1,000 − 400) × 4,096 = 2,457,600
        // bytes.
        return ((long) stat.getBlockCount() - stat.getAvailableBlocks()) * stat.getBlockSize();
    }
}
