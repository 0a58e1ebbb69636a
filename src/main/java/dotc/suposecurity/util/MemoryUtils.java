/*
 * Reports device memory in bytes, taking free memory from ActivityManager and total memory from
 * /proc/meminfo.
 */
package dotc.suposecurity.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryUtils {

    /**
     * 获得空闲的内存大小
     */
    public static long getAvailableMemory(Context context) {
        // availMem is the system's available memory in bytes, as reported by
        // ActivityManager.MemoryInfo.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * 获得总内存大小
     */
    public static long getTotalMemory() {
        long size = 0;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/meminfo");
            bufferedReader = new BufferedReader(fileReader, 8192);

            // Only the first line is read, which in /proc/meminfo is the MemTotal line, for
            // example "MemTotal: 3901232 kB". Splitting on whitespace puts the number at index 1,
            // and 3901232 × 1024 gives 3994861568 bytes.
            String readLine = bufferedReader.readLine();
            String totalMemSize = readLine.split("\\s+")[1];
            size = Long.parseLong(totalMemSize) * 1024;
            bufferedReader.close();

            fileReader.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return size;
    }

}
