/*
 * Checks whether a package is installed by asking PackageManager for its info. A null or empty
 * name and an unknown package both give false.
 */
package com.dordenix.arc.business;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * Tells which games are installed on the device.
 */
public class GameScanner {
	private final Context mContext;

	public GameScanner(Context context) {
		mContext = context;
	}

	public boolean isAvilible(String packageName) {
		if (TextUtils.isEmpty(packageName)) {
			return false;
		}
		try {
			// Flags 0 ask for no extra details; the only thing that matters is whether the lookup
			// throws.
			mContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
