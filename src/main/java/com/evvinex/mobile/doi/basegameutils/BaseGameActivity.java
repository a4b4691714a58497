package com.evvinex.mobile.doi.basegameutils;

import com.google.android.gms.common.api.GoogleApiClient;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's base activity: a Unity player activity with a Google Play Games sign-in, which
 * StartGameHelper starts and which ends in onSignInSucceeded or onSignInFailed.
 */
public abstract class BaseGameActivity extends UnityPlayerActivity {
	private GoogleApiClient mApiClient;

	protected void StartGameHelper() {
		if (mApiClient == null) {
			mApiClient = new GoogleApiClient(this);
		}
		mApiClient.connect();
		if (mApiClient.isConnected()) {
			onSignInSucceeded();
		} else {
			onSignInFailed();
		}
	}

	protected GoogleApiClient getApiClient() {
		return mApiClient;
	}

	protected boolean isSignedIn() {
		return mApiClient != null && mApiClient.isConnected();
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
