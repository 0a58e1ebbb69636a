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
        // availMem is in bytes, the same unit getTotalMemory returns.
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
        FileReader localFileReader = null;
        BufferedReader localBufferedReader = null;
        try {
            localFileReader = new FileReader("/proc/meminfo");
            localBufferedReader = new BufferedReader(localFileReader, 8192);

            String readLine = localBufferedReader.readLine();
            String totalMemSize = readLine.split("\\s+")[1];
            size = Long.parseLong(totalMemSize) * 1024;
            localBufferedReader.close();

            localFileReader.close();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
        }

        return size;
    }

}
