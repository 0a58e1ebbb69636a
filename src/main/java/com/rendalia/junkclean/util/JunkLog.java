/*
 * Sends messages to DebugLog, under the caller's tag through log, or under the fixed "junkclean"
 * tag at debug or info level.
 */
package com.rendalia.junkclean.util;

import mobi.lorbevik.battery.util.DebugLog;

/**
 * The junk engine's log, written through the app's DebugLog.
 */
public class JunkLog {
	private static final String TAG = "junkclean";

	public static void log(String tag, String msg) {
		DebugLog.logDebug(tag, msg);
	}

	public static void debug(String msg) {
		DebugLog.logDebug(TAG, msg);
	}

	public static void info(String msg) {
		DebugLog.logInfo(TAG, msg);
	}
}
