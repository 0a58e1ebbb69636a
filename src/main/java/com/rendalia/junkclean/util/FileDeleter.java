/*
 * Walks the tree depth first and deletes children before their folder, because File.delete fails
 * on a non-empty directory.
 */
package com.rendalia.junkclean.util;

import android.text.TextUtils;

import java.io.File;

/**
 * Deletes a file or a whole folder tree. Null and "" (the paths of end markers) delete nothing.
 */
public class FileDeleter {

	public static boolean deletePath(String path) {
		return !TextUtils.isEmpty(path) && delete(new File(path));
	}

	private static boolean delete(File file) {
		// Null for a plain file or an unreadable folder, which then goes straight to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Reports only whether this path itself was removed; a folder left non-empty makes this
		// false.
		return file.delete();
	}
}
