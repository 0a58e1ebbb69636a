/*
 * Passes the junk-clean library's CPU temperature reading straight through, with no caching or
 * unit change.
 */
package mobi.rendalia.defender.lib.utils;

import com.rendalia.junkclean.util.CpuInfo;

/**
 * The CPU temperature, read as the CPU cooler reads it.
 */
public class SensorReader {

    /** In whole degrees Celsius; 0 when no thermal zone can be read. */
    public static int getCpuTemp() {
        return CpuInfo.getCpuTemperature();
    }
}
