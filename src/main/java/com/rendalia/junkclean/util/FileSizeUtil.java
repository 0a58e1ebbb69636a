/*
 * Sums File.length over a whole tree by recursion; a nonexistent path is not a directory and has
 * length 0, so it adds nothing.
 */
package com.rendalia.junkclean.util;

import java.io.File;

import dotc.suposecurity.util.SizeFormatter;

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
		// Null for an unreadable folder, which then counts as 0.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				total += getSize(child);
			}
		}
		return total;
	}

	/**
	 * The project's size text, as SizeFormatter gives it: for example 1536 gives "1.50KB".
	 */
	public static String formatSize(long size) {
		return SizeFormatter.formatSize(size);
	}
}
