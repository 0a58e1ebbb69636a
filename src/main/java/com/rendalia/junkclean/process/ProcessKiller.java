/*
 * Gets the ActivityManager through the application context MyApp holds and asks it to end the
 * package's background processes; processes in the foreground are left running.
 */
package com.rendalia.junkclean.process;

import android.app.ActivityManager;
import android.content.Context;

import mobi.lorbevik.battery.MyApp;

/**
 * Ends the background processes of a package (permission KILL_BACKGROUND_PROCESSES).
 */
public class ProcessKiller {

	public static void killProcess(String packageName) {
		ActivityManager am = (ActivityManager) MyApp.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		am.killBackgroundProcesses(packageName);
	}
}
