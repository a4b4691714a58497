// Stand-in for the com.arellomobile push library (a push service, not rebuilt): it logs start-up
// and registration; no push server is reached.
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

public class PushManager {
	private final Context context;

	private PushManager(Context context) {
		this.context = context;
	}

	public static PushManager getInstance(Context context) {
		return new PushManager(context);
	}

	public void onStartup(Context context) {
		Log.i("Push", "onStartup " + context.getPackageName());
	}

	public void registerForPushNotifications() {
		Log.i("Push", "registerForPushNotifications " + context.getPackageName());
	}
}
