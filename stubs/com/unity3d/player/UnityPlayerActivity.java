// Stand-in for the Unity engine's player activity (not served here): a plain activity that logs
// its start where the engine would start the game.
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("Unity", "player started in " + getClass().getSimpleName());
	}
}
