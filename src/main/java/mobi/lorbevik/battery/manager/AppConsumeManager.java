/*
 * Builds a per-day usage ranking of installed apps away from the main thread. loadAppList runs
 * rankApps on a worker and hands the finished list to the listener on the main thread. rankApps
 * picks the day's table and queries it for every installed package except this app. It then drops
 * rows with no use, sums the foreground time to give each app a whole-number percent, and sorts
 * the result. Only the Context given to the constructor is kept between calls.
 */
package mobi.lorbevik.battery.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.lorbevik.battery.appcons.db.AppConsInfo;
import mobi.lorbevik.battery.appcons.db.AppConsProxy;
import mobi.lorbevik.battery.appcons.db.StatTimeManager;
import mobi.lorbevik.battery.data.AppConsumeInfo;
import mobi.lorbevik.battery.util.ThreadUtil;

/**
 * Ranks the installed apps by their recorded use on one day (the per-day appcons tables written by
 * AppConsStatService): most foreground time first, then most CPU time.
 */
public class AppConsumeManager {
    private final Context context;

    public AppConsumeManager(Context context) {
        this.context = context;
    }

    /**
     * Loads on a worker and calls back on the main thread. daysAgo 0 is today, 1 yesterday and 2
     * the day before; the tables keep no older days.
     */
    public void loadAppList(final int daysAgo, final AppConsumeListener listener) {
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                final List<AppConsumeInfo> apps = rankApps(daysAgo);
                ThreadUtil.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onAppsLoaded(apps);
                    }
                });
            }
        });
    }

    /** Apps with no use that day are left out; the percent is each app's share of foreground time. */
    List<AppConsumeInfo> rankApps(int daysAgo) {
        // Any daysAgo other than 1 or 2, including negative values or 3 and up, falls through to
        // today's table.
        String table = daysAgo == 1 ? StatTimeManager.getYesterdayTableName()
                : daysAgo == 2 ? StatTimeManager.getTwoDaysAgoTableName()
                : StatTimeManager.getTodayTableName();
        PackageManager pm = context.getPackageManager();
        // Keyed by package name so each returned row can find its label and flags; this app is
        // left out, so it never ranks itself.
        Map<String, ApplicationInfo> installed = new HashMap<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            if (!info.packageName.equals(context.getPackageName())) {
                installed.put(info.packageName, info);
            }
        }
        // Only installed packages are asked for, so every row's package is in the map used below.
        List<AppConsInfo> rows = new AppConsProxy(context).queryAppConsInfoList(table, new ArrayList<>(installed.keySet()));
        List<AppConsumeInfo> apps = new ArrayList<>();
        long totalRunTime = 0;
        for (AppConsInfo row : rows) {
            // A row counts if either time is positive, so an app with CPU time but no foreground
            // time stays in the list with 0 percent.
            if (row.getRunTime() <= 0 && row.getCpuTime() <= 0) continue;
            ApplicationInfo info = installed.get(row.getPkgName());
            // Updated system apps count as system too.
            boolean system = (info.flags & (ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)) != 0;
            apps.add(new AppConsumeInfo(row.getPkgName(), info.loadLabel(pm).toString(), system,
                    row.getCpuTime(), row.getRunTime()));
            totalRunTime += row.getRunTime();
        }
        for (AppConsumeInfo app : apps) {
            // Integer division truncates, so the percents need not add up to 100: three apps with
            // equal run time get 33 each, 99 in all. The zero check covers a day where only CPU
            // time was recorded.
            app.setPercent(totalRunTime == 0 ? 0 : (int) (app.getRunTime() * 100L / totalRunTime));
        }
        Collections.sort(apps, new Comparator<AppConsumeInfo>() {
            @Override
            public int compare(AppConsumeInfo a, AppConsumeInfo b) {
                // Ordered by run time descending; ties put the larger CPU time first.
                if (a.getRunTime() != b.getRunTime()) {
                    return a.getRunTime() > b.getRunTime() ? -1 : 1;
                }
                return b.getCpuTime() - a.getCpuTime();
            }
        });
        return apps;
    }

    public interface AppConsumeListener {
        void onAppsLoaded(List<AppConsumeInfo> apps);
    }
}
