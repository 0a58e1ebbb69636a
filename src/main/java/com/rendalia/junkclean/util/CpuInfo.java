/*
 * Reads the temp file of every entry under /sys/class/thermal, converts each reading to degrees
 * and keeps the highest plausible value.
 */
package com.rendalia.junkclean.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * The CPU temperature in °C: the hottest thermal zone under /sys/class/thermal, whose files give
 * millidegrees (45000) or, on some devices, degrees (45). 0 when no zone can be read.
 */
public class CpuInfo {

	public static int getCpuTemperature() {
		int max = 0;
		File[] zones = new File("/sys/class/thermal").listFiles();
		if (zones == null) {
			return max;
		}
		for (File zone : zones) {
			try (BufferedReader reader = new BufferedReader(new FileReader(new File(zone, "temp")))) {
				int value = Integer.parseInt(reader.readLine().trim());
				// Readings above 1000 are taken as millidegrees: 45000 gives 45, while 45 stays
				// 45.
				value = value > 1000 ? value / 1000 : value;
				// Values of 150 or more are dropped, so 200000 gives 200 and is skipped; negative
				// readings never beat the starting 0.
				if (value < 150 && value > max) {
					max = value;
				}
			} catch (Exception e) {
				// not a zone or unreadable: skipped
			}
		}
		return max;
	}
}
