package com.dordenix.arc.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.dordenix.arc.storage.ArcSharedPreference;

import java.util.UUID;

/**
 * The device id sent to the portal: made once (the Android id, else a random UUID) and kept in
 * ArcSharedPreference, so it stays the same for the install.
 */
public class DeviceUtil {
	public static String getUniqueId(Context context) {
		String id = ArcSharedPreference.getDeviceId(context);
		if (TextUtils.isEmpty(id)) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			if (TextUtils.isEmpty(id)) {
				id = UUID.randomUUID().toString();
			}
			ArcSharedPreference.saveDeviceId(context, id);
		}
		return id;
	}
}
