/*
 * One shared instance; each getInstance call rebinds it to the caller's application context before
 * the network is checked.
 */
package com.dordenix.arc.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network: its type (ConnectivityManager's TYPE_*), or -1 when there is none.
 */
public class NetworkUtil {
	private static final NetworkUtil instance = new NetworkUtil();
	private Context mContext;

	public static NetworkUtil getInstance(Context context) {
		// The application context keeps the shared instance from holding on to an activity.
		instance.mContext = context.getApplicationContext();
		return instance;
	}

	public int getNetworkType() {
		ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// Gives -1 when there is no active network or it is not connected; otherwise a type such
		// as TYPE_WIFI.
		if (info == null || !info.isConnected()) {
			return -1;
		}
		return info.getType();
	}

	public boolean isNetworkOK() {
		return getNetworkType() != -1;
	}
}
