/*
 * Immutable holder of one package's use on one day, built once through the constructor and read
 * through getters. Both counts are boxed Integers, so either may be null.
 */
package mobi.lorbevik.battery.appcons.db;

/**
 * One package's use on one day: CPU seconds and foreground seconds (a row of a day table).
 */
public class AppConsInfo {
    private final String pkgName;
    private final Integer runTime;
    private final Integer cpuTime;

    public AppConsInfo(String pkgName, Integer runTime, Integer cpuTime) {
        this.pkgName = pkgName;
        this.runTime = runTime;
        this.cpuTime = cpuTime;
    }

    public String getPkgName() {
        return pkgName;
    }

    public Integer getRunTime() {
        return runTime;
    }

    public Integer getCpuTime() {
        return cpuTime;
    }
}
