/*
 * Merges two sources into one insertion-ordered set, /proc entries first and ActivityManager names
 * second, so duplicates drop out and the list keeps first-seen order.
 */
package com.rendalia.junkclean.process;

import android.app.ActivityManager;
import android.content.Context;

import com.elneren.maxlibrary.appprocess.AndroidAppProcess;
import com.elneren.maxlibrary.appprocess.AndroidProcessScanner;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Package names of the running app processes, each once: those read from /proc, and those the
 * ActivityManager reports (on newer systems /proc shows only this app's own).
 */
public class RunningAppScanner {

	public static List<String> getRunningPackages(Context context, boolean excludeSelf) {
		Set<String> packages = new LinkedHashSet<String>();
		for (AndroidAppProcess process : AndroidProcessScanner.getRunningAppProcesses()) {
			packages.add(process.getPackageName());
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Can be null, which adds nothing.
		List<ActivityManager.RunningAppProcessInfo> infos = am.getRunningAppProcesses();
		if (infos != null) {
			for (ActivityManager.RunningAppProcessInfo info : infos) {
				// A process name such as "com.example.app:remote" is cut at the colon, giving the
				// package "com.example.app".
				packages.add(info.processName.split(":")[0]);
			}
		}
		if (excludeSelf) {
			// Removed after both sources have been read, so this app is gone whichever source
			// reported it.
			packages.remove(context.getPackageName());
		}
		return new ArrayList<String>(packages);
	}
}
