/*
 * Describes one app's row in the ranking. Its identity, system flag and both time counts are fixed
 * at construction, while percent starts at 0 and is filled in later through setPercent, once the
 * day's total is known.
 */
package mobi.lorbevik.battery.data;

/**
 * One app in the power-use ranking: its use on one day and its share of that day's total.
 */
public class AppConsumeInfo {
    private final String packageName;
    private final String appName;
    private final boolean systemApp;
    private final int cpuTime;
    private final int runTime;
    /**
     * Not a constructor argument: it stays 0 until setPercent is called, so anything that reads it
     * before then sees 0.
     */
    private int percent;

    public AppConsumeInfo(String packageName, String appName, boolean systemApp, int cpuTime, int runTime) {
        this.packageName = packageName;
        this.appName = appName;
        this.systemApp = systemApp;
        this.cpuTime = cpuTime;
        this.runTime = runTime;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public boolean isSystemApp() {
        return systemApp;
    }

    /** CPU seconds. */
    public int getCpuTime() {
        return cpuTime;
    }

    /** Foreground seconds. */
    public int getRunTime() {
        return runTime;
    }

    /** Share of the day's foreground time, 0 to 100. */
    public int getPercent() {
        return percent;
    }

    /**
     * Stores the value as given, without clamping it.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }
}
