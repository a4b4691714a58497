// Stand-in for the AdX install-tracking SDK (an outside tracking service): it logs the start and
// each event with its data under the tag "AdX".
package com.AdX.tag;

import android.content.Context;
import android.util.Log;

public class AdXConnect {
	public static void getAdXConnectInstance(Context context, boolean update, int logLevel) {
		Log.i("AdX", "connect");
	}

	public static void getAdXConnectEventInstance(Context context, String event, String data, String currency) {
		Log.i("AdX", "event " + event + " " + data);
	}
}
