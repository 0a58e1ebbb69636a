/*
 * A lazily created singleton. loadRecords collects package names from the running processes and
 * from up to 100 running services, removes duplicates in first-seen order, and drops this app and
 * system apps. Each remaining package is wrapped in a ChargeRecord. Every call asks the system
 * afresh, and nothing is cached between calls.
 */
package mobi.lorbevik.battery.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import mobi.lorbevik.battery.MyApp;
import mobi.lorbevik.battery.data.ChargeRecord;

/**
 * Finds the user apps that are running now (processes and services that the system shows this
 * app), other than this app.
 */
public class ChargeRecordLoader {
    private static ChargeRecordLoader sInstance;

    /**
     * Synchronized, so two threads cannot both create an instance.
     */
    public static synchronized ChargeRecordLoader getInstance() {
        if (sInstance == null) {
            sInstance = new ChargeRecordLoader();
        }
        return sInstance;
    }

    public List<ChargeRecord> loadRecords() {
        Context context = MyApp.getAppContext();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Keeps first-seen order and ignores a package named twice, such as one with both a
        // process and a service.
        Set<String> packages = new LinkedHashSet<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pkgList != null) {
                    for (String pkg : process.pkgList) {
                        packages.add(pkg);
                    }
                }
            }
        }
        // At most 100 services are requested; any beyond that are not seen.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo service : services) {
                packages.add(service.service.getPackageName());
            }
        }
        PackageManager pm = context.getPackageManager();
        List<ChargeRecord> records = new ArrayList<>();
        for (String pkg : packages) {
            if (pkg.equals(context.getPackageName())) continue;
            try {
                ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                // Apps with FLAG_SYSTEM set are left out.
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    records.add(new ChargeRecord(context, pkg));
                }
            } catch (PackageManager.NameNotFoundException e) {
                // gone since the process list was read
            }
        }
        return records;
    }
}
