// Stand-in for the Facebook SDK 3 app events logger: activation is logged.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Context context) {
		Log.i("Facebook", "activateApp");
	}
}
