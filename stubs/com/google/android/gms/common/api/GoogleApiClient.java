// Stand-in for Google Play services' API client (a sign-in service, not rebuilt): connect signs
// in at once.
package com.google.android.gms.common.api;

import android.content.Context;
import android.util.Log;

public class GoogleApiClient {
	private final Context context;
	private boolean connected;

	public GoogleApiClient(Context context) {
		this.context = context;
	}

	public void connect() {
		connected = true;
		Log.i("PlayGames", "connected for " + context.getPackageName());
	}

	public boolean isConnected() {
		return connected;
	}
}
