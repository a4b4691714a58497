// Stand-in for the Chartboost ads SDK (an ad service, not rebuilt): it logs each call; an
// interstitial that was shown is closed by the next back press, which it then consumes.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

public class Chartboost {
	private static final String TAG = "Chartboost";
	private static boolean interstitialShowing;

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Log.i(TAG, "startWithAppId " + appId);
	}

	public static void onCreate(Activity activity) { Log.i(TAG, "onCreate"); }

	public static void onStart(Activity activity) { Log.i(TAG, "onStart"); }

	public static void onResume(Activity activity) { Log.i(TAG, "onResume"); }

	public static void onPause(Activity activity) { Log.i(TAG, "onPause"); }

	public static void onStop(Activity activity) { Log.i(TAG, "onStop"); }

	public static void onDestroy(Activity activity) { Log.i(TAG, "onDestroy"); }

	public static boolean onBackPressed() {
		boolean closed = interstitialShowing;
		interstitialShowing = false;
		return closed;
	}

	public static void showInterstitial(String location) {
		interstitialShowing = true;
		Log.i(TAG, "showInterstitial " + location);
	}
}
