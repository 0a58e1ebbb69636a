package com.google.android.gms.cleaner.util;

import android.content.Context;

import com.rendalia.junkclean.process.ProcessKiller;
import com.rendalia.junkclean.process.RunningAppScanner;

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
        long total = DeviceInfo.getTotalMemory(context);
        for (String pkg : RunningAppScanner.getRunningPackages(context, true)) {
            ProcessKiller.killProcess(pkg);
            listener.onSnapshot(MemorySnapshot.create(context, total, pkg));
        }
    }
}
