package com.google.android.gms.cleaner.util;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceInfo {
    static ActivityManager.MemoryInfo memoryInfo(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info;
    }

    public static int getAppIconResId(Context context) {
        return context.getApplicationInfo().icon;
    }

    public static long getAvailableMemoryMb(Context context) {
        return memoryInfo(context).availMem / (1024L * 1024L);
    }

    public static int getAvailableMemoryPercent(Context context) {
        ActivityManager.MemoryInfo info = memoryInfo(context);
        return info.totalMem > 0 ? (int) (info.availMem * 100L / info.totalMem) : 0;
    }

    /** Total memory in bytes. */
    public static long getTotalMemory(Context context) {
        return memoryInfo(context).totalMem;
    }
}
