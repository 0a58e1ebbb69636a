/*
 * Decides whether this process should give way to another app that carries the same module. It
 * finds this process's name, keeps the priority entries ranked ahead of the first entry the name
 * contains, and checks those entries against the package names of all running services.
 */
package mobi.rendalia.defender.lib;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class PriorityUtils {

	/**
	 * 获取当前进程名称
	 * 
	 * @param context
	 * @return 进程名称
	 */
	private static String getCurProcessName(Context context) {
		// The process name is found by matching this pid in the running-process list.
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);

		// Returns null when the list is unavailable or no entry has this pid. Callers treat that
		// as not high priority.
		if(activityManager.getRunningAppProcesses()!=null){
			for (ActivityManager.RunningAppProcessInfo appProcess : activityManager.getRunningAppProcesses()) {
				if (appProcess.pid == pid) {
					return appProcess.processName;
				}
			}
		}
		return null;
	}


	/**
	 * Returns true when a running service's package contains any entry listed before the first
	 * entry found in this process's name. Example: self [a, b, c] with process name containing "b"
	 * gives other [a]. If no entry matches, all entries count. self must not be null.
	 */
	public static boolean isHighProcessPriority(Context context, List<String> self) {
		String processName = PriorityUtils.getCurProcessName(context);
		if(TextUtils.isEmpty(processName)){
			return false;
		}
		List<String> other = new ArrayList<>();
		// Entries are substrings, not exact names: an entry matches any process name that contains
		// it.
		for (String string : self) {
			if (processName.contains(string)) {
				// Stops at this app's own rank, so only entries ranked above it are collected.
				break;
			}
			other.add(string);
		}

		// Uses running services, so a higher-ranked app counts only while one of its services is
		// running.
		List<String> allProcess = getAllRunningPackageNameAndroidM(context);
		for (String string : allProcess) {
			for (String string2 : other) {
				// A substring match again; the first service package containing any higher-ranked
				// entry decides true.
				if (string.contains(string2)) {
					return true;
				}
			}
		}
		return false;
	}
	
	private static List<String> getAllRunningPackageName(Context context){
		List<String> packages = new ArrayList<>();
		ActivityManager activityManager = (ActivityManager) context.getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcesses) {
			if (appProcessInfo.pkgList.length > 0) {

				for (String pkgName : appProcessInfo.pkgList) {
					packages.add(pkgName);
				}
			}
		}
		return packages;
	}
	
	public  static List<String> getAllRunningPackageNameAndroidM(Context context){
		List<String> packages = new ArrayList<>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> runningServices = am
				.getRunningServices(Integer.MAX_VALUE);
		for (ActivityManager.RunningServiceInfo rsi : runningServices) {
		    // A package with several services appears once per service; duplicates do not change
		    // the contains test.
		    packages.add(rsi.service.getPackageName());
		}
		return packages;
	}

}
