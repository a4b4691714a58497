package com.dordenix.arc.utils;

import android.util.Log;

/**
 * SDK logging: debug lines only while debug is on (the debug environment), errors always.
 */
public class LogUtils {
	private static boolean debug = false;

	public static void setDebug(boolean isDebug) {
		debug = isDebug;
	}

	public static void d(String tag, String msg) {
		if (debug) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
