// Stand-in for the Unity engine's UnityPlayer (not served here): it logs each message that the
// Android side sends to a Unity object, under the tag "Unity", so a run shows what Unity got.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {
	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + ": " + message);
	}
}
