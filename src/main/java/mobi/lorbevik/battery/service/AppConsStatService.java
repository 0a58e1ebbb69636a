/*
 * A started service that, on a worker thread, drops old per-day appcons tables and writes a fresh
 * per-package sample into today's table, then stops itself for that start. Foreground seconds come
 * from UsageStatsManager for the current local day. CPU seconds come from the /proc stat files of
 * the running processes that ActivityManager reports. Both maps are merged by package name, and
 * each row is rebuilt from the new readings and the row already stored today. Foreground time
 * falls back to the stored value when there is no new reading, and CPU time never drops below the
 * stored value.
 */
package mobi.lorbevik.battery.service;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.lorbevik.battery.appcons.db.AppConsInfo;
import mobi.lorbevik.battery.appcons.db.AppConsProxy;
import mobi.lorbevik.battery.appcons.db.StatTimeManager;
import mobi.lorbevik.battery.util.ThreadUtil;

/**
 * Samples what this app can read of other apps' use (foreground time from the usage stats, CPU
 * time of the running processes it can see) into today's appcons table, and drops the tables older
 * than two days.
 */
public class AppConsStatService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, AppConsStatService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // sample reads files and databases, so it runs off the main thread. stopSelf(startId)
        // stops the service only if no later start has arrived since.
        ThreadUtil.runOnWorker(new Runnable() {
            @Override
            public void run() {
                sample();
                stopSelf(startId);
            }
        });
        // The system does not restart the service if it is killed before it finishes.
        return START_NOT_STICKY;
    }

    void sample() {
        AppConsProxy proxy = new AppConsProxy(this);
        String today = StatTimeManager.getTodayTableName();
        // Today's, yesterday's and the table from two days ago are kept. Any other name starting
        // with "table" is dropped, and tables with other names are left alone.
        List<String> kept = Arrays.asList(today, StatTimeManager.getYesterdayTableName(),
                StatTimeManager.getTwoDaysAgoTableName());
        for (String table : proxy.getAllTables()) {
            if (table.startsWith("table") && !kept.contains(table)) {
                proxy.dropTable(table);
            }
        }

        Map<String, Integer> runTimes = readForegroundSeconds();
        Map<String, Integer> cpuTimes = readCpuSeconds();
        // A package found in both maps keeps one key. The merge only collects names; the values
        // are taken from runTimes and cpuTimes separately below.
        Map<String, Integer> all = new HashMap<>(runTimes);
        all.putAll(cpuTimes);
        // The query also creates today's table, which the inserts need.
        Map<String, AppConsInfo> recorded = new HashMap<>();
        for (AppConsInfo row : proxy.queryAppConsInfoList(today, new ArrayList<>(all.keySet()))) {
            recorded.put(row.getPkgName(), row);
        }
        for (String pkg : all.keySet()) {
            AppConsInfo old = recorded.get(pkg);
            // Example: with no usage reading this time and 120 s stored, run is 120; with no
            // stored row, it is 0.
            Integer run = runTimes.containsKey(pkg) ? runTimes.get(pkg) : (old == null ? 0 : old.getRunTime());
            Integer cpu = cpuTimes.containsKey(pkg) ? cpuTimes.get(pkg) : 0;
            // A process that restarted counts from zero again; the day keeps its highest reading.
            if (old != null && old.getCpuTime() > cpu) {
                cpu = old.getCpuTime();
            }
            proxy.insertAppConsInfo(today, new AppConsInfo(pkg, run, cpu));
        }
    }

    /** Today's foreground seconds per package; empty without usage access. */
    private Map<String, Integer> readForegroundSeconds() {
        Map<String, Integer> result = new HashMap<>();
        // Usage stats are available only from Lollipop on; older systems get an empty map.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return result;
        }
        Calendar startOfDay = Calendar.getInstance();
        // Local midnight in the default time zone, so the query covers today so far.
        startOfDay.set(Calendar.HOUR_OF_DAY, 0);
        startOfDay.set(Calendar.MINUTE, 0);
        startOfDay.set(Calendar.SECOND, 0);
        startOfDay.set(Calendar.MILLISECOND, 0);
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        Map<String, UsageStats> stats = usm.queryAndAggregateUsageStats(startOfDay.getTimeInMillis(), System.currentTimeMillis());
        for (UsageStats stat : stats.values()) {
            // Milliseconds to whole seconds, truncated; anything under a second becomes 0 and is
            // left out.
            int seconds = (int) (stat.getTotalTimeInForeground() / 1000);
            if (seconds > 0) {
                result.put(stat.getPackageName(), seconds);
            }
        }
        return result;
    }

    /** CPU seconds (user + system) of the visible running processes, by package. */
    private Map<String, Integer> readCpuSeconds() {
        Map<String, Integer> result = new HashMap<>();
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            return result;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            int seconds = readCpuSeconds(process.pid);
            // Only the process's first package gets its time, and processes of the same package
            // add up. Example: two processes with 30 s and 12 s give 42.
            if (seconds > 0 && process.pkgList != null && process.pkgList.length > 0) {
                String pkg = process.pkgList[0];
                result.put(pkg, seconds + (result.containsKey(pkg) ? result.get(pkg) : 0));
            }
        }
        return result;
    }

    /** Fields 14 and 15 of /proc/pid/stat, in clock ticks of 1/100 s; 0 when it can't be read. */
    private static int readCpuSeconds(int pid) {
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/stat"))) {
            String line = reader.readLine();
            // The fields after the command name, which is in parentheses and may hold spaces.
            String[] fields = line.substring(line.lastIndexOf(')') + 2).split(" ");
            // After skipping ") ", the state field is index 0, so utime and stime land at 11 and
            // 12. Example: 250 + 150 ticks give 4 seconds by integer division.
            return (int) ((Long.parseLong(fields[11]) + Long.parseLong(fields[12])) / 100);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
