// Stand-in for Google Play services (not served here): the services count as present, so the
// check answers 0 (success).
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	public static int isGooglePlayServicesAvailable(Context context) {
		return 0;
	}
}
