package com.dordenix.arc.BroadCastReceiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dordenix.arc.sdk.ArcSDK;

/**
 * Gets the sent result of an SMS invite that ArcSDK sent straight to a picked contact.
 */
public class SMSReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (getResultCode() == Activity.RESULT_OK) {
			ArcSDK.getInstance().onSendInvateSMSSuccess();
		}
		ArcSDK.getInstance().ungistSMSRevicer();
	}
}
