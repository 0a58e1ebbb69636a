package com.google.android.gms.cleaner.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MemoryUtils {
    public interface SnapshotListener {
        void onSnapshot(MemorySnapshot snapshot);
    }

    /** Memory in bytes at one moment, and the package killed just before it. */
    public static class MemorySnapshot {
        public final long total;
        public final long available;
        public final String packageName;

        public MemorySnapshot(long total, long available, String packageName) {
            this.total = total;
            this.available = available;
            this.packageName = packageName;
        }

        public static MemorySnapshot create(Context context, long total, String packageName) {
            return new MemorySnapshot(total, DeviceInfo.memoryInfo(context).availMem, packageName);
        }
    }

    /** Kills the background processes of every running package but this app's, with a snapshot after each. */
    public static void cleanMemory(Context context, SnapshotListener listener) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        long total = DeviceInfo.getTotalMemory(context);
        Set<String> done = new HashSet<String>();
        done.add(context.getPackageName());
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                if (done.add(pkg)) {
                    am.killBackgroundProcesses(pkg);
                    listener.onSnapshot(MemorySnapshot.create(context, total, pkg));
                }
            }
        }
    }
}
