/*
 * Builds the list from Environment's primary directory and from the per-volume app folders that
 * ContextCompat reports, cutting each at "/Android/data/" and skipping roots already listed.
 */
package com.rendalia.junkclean.util;

import android.content.Context;
import android.os.Environment;
import android.support.v4.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import mobi.lorbevik.battery.MyApp;

/**
 * Storage roots to scan, without a trailing "/": the primary external storage first, then each
 * removable volume, found as the root above the app's own folder in Android/data.
 */
public class StoragePaths {

	public static List<String> getPaths() {
		List<String> paths = new ArrayList<String>();
		paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		Context context = MyApp.getAppContext();
		// Without an application context, only the primary root is returned.
		File[] dirs = context == null ? null : ContextCompat.getExternalFilesDirs(context, null);
		if (dirs != null) {
			for (File dir : dirs) {
				// A volume that is not available shows up as a null entry.
				if (dir == null) {
					continue;
				}
				String path = dir.getAbsolutePath();
				int index = path.indexOf("/Android/data/");
				// For "/storage/ABCD-1234/Android/data/pkg/files" the root is
				// "/storage/ABCD-1234". index must be above 0, so a path without the marker (-1)
				// is skipped. A root equal to one already listed, such as the primary one, is not
				// added twice.
				if (index > 0 && !paths.contains(path.substring(0, index))) {
					paths.add(path.substring(0, index));
				}
			}
		}
		return paths;
	}
}
