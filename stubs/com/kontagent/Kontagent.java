// Stand-in for the Kontagent analytics SDK (an outside analytics service): it logs each session
// change and each event with its data under the tag "Kontagent".
package com.kontagent;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class Kontagent {
	private static final String TAG = "Kontagent";

	public static void enableDebug() { Log.i(TAG, "enableDebug"); }

	public static void startSession(String apiKey, Context context, String mode) {
		Log.i(TAG, "startSession " + mode);
	}

	public static void stopSession() { Log.i(TAG, "stopSession"); }

	public static void sendDeviceInformation(Map<String, String> deviceInfo) {
		Log.i(TAG, "sendDeviceInformation " + deviceInfo);
	}

	public static void customEvent(String eventName, Map<String, String> data) {
		Log.i(TAG, "customEvent " + eventName + " " + data);
	}
}
