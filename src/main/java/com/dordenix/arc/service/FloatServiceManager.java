package com.dordenix.arc.service;

import android.app.Activity;
import android.content.Intent;

import com.dordenix.arc.storage.ArcSharedPreference;
import com.dordenix.arc.ui.FloatView;

/**
 * Starts and stops FloatService. ArcSharedPreference's showFloatView flag says whether the icon
 * is meant to show: a dismissal clears it, so onResume only brings back an icon that onStop hid.
 */
public class FloatServiceManager {
	private static final FloatServiceManager instance = new FloatServiceManager();
	private FloatView.Direction mDirection = FloatView.Direction.LEFT;
	private float mDirectionY = 0.2f;

	public static FloatServiceManager getInstance() {
		return instance;
	}

	/**
	 * Shows the icon again where it was last shown, if it was showing.
	 */
	public void startFloatService(Activity activity) {
		if (ArcSharedPreference.showFloatView(activity)) {
			startFloatService(activity, mDirection, mDirectionY);
		}
	}

	public void startFloatService(Activity activity, FloatView.Direction direction, float directionY) {
		mDirection = direction;
		mDirectionY = directionY;
		ArcSharedPreference.saveShowFloatView(activity, true);
		Intent intent = new Intent(activity, FloatService.class);
		intent.putExtra(FloatView.DIRECTION, direction);
		intent.putExtra(FloatView.DIRECTION_Y, directionY);
		activity.startService(intent);
	}

	public void stopFloatService(Activity activity, boolean dismissed) {
		if (dismissed) {
			ArcSharedPreference.saveShowFloatView(activity, false);
		}
		activity.stopService(new Intent(activity, FloatService.class));
	}
}
