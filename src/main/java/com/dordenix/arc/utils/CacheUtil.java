package com.dordenix.arc.utils;

import android.content.Context;

import java.io.File;

public class CacheUtil {
	/**
	 * Deletes the app's cache files older than numDays days; 0 deletes them all.
	 */
	public static void clearCache(Context context, int numDays) {
		clear(context.getCacheDir(), System.currentTimeMillis() - numDays * 24L * 3600 * 1000);
	}

	private static void clear(File dir, long before) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				clear(file, before);
			}
			if (file.lastModified() <= before) {
				file.delete();
			}
		}
	}
}
