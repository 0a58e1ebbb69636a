package mobi.rendalia.defender.lib.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads the CPU temperature from the kernel's thermal zones.
 */
public class SensorReader {

    /**
     * The first thermal zone that gives a plausible reading, in whole degrees Celsius (zones that
     * report millidegrees are scaled down); 0 when none can be read.
     */
    public static int getCpuTemp() {
        File[] zones = new File("/sys/class/thermal").listFiles();
        if (zones == null) {
            return 0;
        }
        for (File zone : zones) {
            if (!zone.getName().startsWith("thermal_zone")) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(new File(zone, "temp")))) {
                long value = Long.parseLong(reader.readLine().trim());
                if (value > 1000) {
                    value /= 1000;
                }
                if (value > 0 && value < 150) {
                    return (int) value;
                }
            } catch (Exception e) {
                // not readable: try the next zone
            }
        }
        return 0;
    }
}
