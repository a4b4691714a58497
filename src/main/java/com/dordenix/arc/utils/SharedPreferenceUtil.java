/*
 * Thin static wrappers over private SharedPreferences files, named per call, that subclasses use
 * to store strings and booleans.
 */
package com.dordenix.arc.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named preference files: strings read as "" and booleans as false when absent.
 */
public class SharedPreferenceUtil {
	private static SharedPreferences prefs(Context context, String file) {
		return context.getSharedPreferences(file, Context.MODE_PRIVATE);
	}

	protected static void saveStringParam(Context context, String file, String key, String value) {
		// commit writes to disk before it returns and blocks the calling thread; its success
		// result is ignored.
		prefs(context, file).edit().putString(key, value).commit();
	}

	protected static String getStringParam(Context context, String file, String key) {
		return prefs(context, file).getString(key, "");
	}

	protected static void saveBooleanParam(Context context, String file, String key, Boolean value) {
		// The boxed value is unboxed by putBoolean, so passing null throws NullPointerException.
		prefs(context, file).edit().putBoolean(key, value).commit();
	}

	protected static Boolean getBooleanParam(Context context, String file, String key, boolean defValue) {
		return prefs(context, file).getBoolean(key, defValue);
	}

	protected static Boolean getBooleanParam(Context context, String file, String key) {
		return getBooleanParam(context, file, key, false);
	}

	/**
	 * Removes every key in the named file, not just the keys this class wrote.
	 */
	protected static void clear(Context context, String file) {
		prefs(context, file).edit().clear().commit();
	}
}
