/*
 * Reports device memory in bytes. Available memory comes from the ActivityManager memory snapshot,
 * and total memory from the first line of /proc/meminfo, whose kilobyte figure is scaled up to
 * bytes.
 */
package dotc.phoneboost.util;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryInfoUtil {

    // 获取系统可用内存
    public static long getAvailableMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo.availMem;
    }

    // 获取系统总内存
    public static long getTotalMemory() {
        long totalMemorySize = 0;
        // /proc/meminfo读出的内核信息进行解释
        String dir = "/proc/meminfo";
        try {
            FileReader fr = new FileReader(dir);
            BufferedReader br = new BufferedReader(fr, 8192);
            String memoryLine = br.readLine();
            // Splitting on runs of whitespace puts the number at index 1, so a line such as
            // "MemTotal:  2048000 kB" gives 2048000, and times 1024 that is 2097152000 bytes; any
            // read or parse failure is caught and 0 is returned.
            String subMemoryLine = memoryLine.split("\\s+")[1];
            totalMemorySize = Long.parseLong(subMemoryLine) * 1024;
            br.close();
            fr.close();

        } catch (OutOfMemoryError e) {
            e.printStackTrace();

        } catch (Exception e) {
        }
        return totalMemorySize;
    }

}
