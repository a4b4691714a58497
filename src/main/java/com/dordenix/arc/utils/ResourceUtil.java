package com.dordenix.arc.utils;

import android.content.Context;

/**
 * Looks the host app's resources up by name; init gives it the context to look in.
 */
public class ResourceUtil {
	private static Context sContext;

	public static void init(Context context) {
		sContext = context.getApplicationContext();
	}

	private static int getId(String name, String type) {
		return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
	}

	public static String getResString(String name) {
		return sContext.getString(getId(name, "string"));
	}

	public static int getResLayoutId(String name) {
		return getId(name, "layout");
	}

	public static int getResViewId(String name) {
		return getId(name, "id");
	}
}
