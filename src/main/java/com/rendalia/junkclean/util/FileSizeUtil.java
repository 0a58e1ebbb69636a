package com.rendalia.junkclean.util;

import java.io.File;
import java.util.Locale;

/**
 * Sizes on disk: a file's length, a folder's whole tree, 0 for a missing path.
 */
public class FileSizeUtil {

	public static long getSize(String path) {
		return path == null ? 0 : getSize(new File(path));
	}

	private static long getSize(File file) {
		if (!file.isDirectory()) {
			return file.length();
		}
		long total = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += getSize(child);
			}
		}
		return total;
	}

	/**
	 * For example 512 gives "512 B" and 1572864 gives "1.5 MB".
	 */
	public static String formatSize(long size) {
		if (size < 1024) {
			return Math.max(size, 0) + " B";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double value = size / 1024.0;
		int unit = 0;
		while (value >= 1024 && unit < units.length - 1) {
			value /= 1024;
			unit++;
		}
		return String.format(Locale.US, "%.1f %s", value, units[unit]);
	}
}
