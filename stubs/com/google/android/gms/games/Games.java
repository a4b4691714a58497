// Stand-in for Google Play Games (a sign-in and achievements service, not rebuilt): an unlock
// through a connected client is logged; the achievements screen is an intent by its action.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static class AchievementsApi {
		public void unlock(GoogleApiClient client, String id) {
			if (client.isConnected()) {
				Log.i("PlayGames", "unlock " + id);
			}
		}

		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}
	}
}
