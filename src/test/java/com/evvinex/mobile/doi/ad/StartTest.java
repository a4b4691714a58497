/*
 * Launches the app twice and checks the start by counting log lines. The first launch must be
 * MainActivity and log one first-launch event and one install event. The second launch must add
 * one app-launch event and one launch event without repeating the first-launch event. The Unity
 * bridge activity must then report that its player started.
 */
package com.evvinex.mobile.doi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dordenix.arc.UnityActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: the host launches MainActivity, then the Unity bridge activity, and the run
 * prints what the app did.
 */
public class StartTest extends HostTest {

	@Test
	public void startsTheGame() throws Exception {
		// Echoes every captured log line to the console while the test runs.
		ShadowLog.stream = System.out;
		ActivityController<? extends Activity> first = launch();
		assertTrue(first.get() instanceof MainActivity);
		assertEquals(1, count("Kontagent", "customEvent first_app_launch"));
		assertEquals(1, count("AdX", "event Install"));
		assertTrue(logs("ArcUS").contains("dismissFloatView"));
		// Ends the first activity's lifecycle so that the second launch starts afresh.
		first.pause().stop().destroy();

		launch();
		assertEquals(1, count("Kontagent", "customEvent first_app_launch"));
		assertEquals(1, count("Kontagent", "customEvent app_launch"));
		assertEquals(1, count("AdX", "event Launch"));

		Robolectric.buildActivity(UnityActivity.class).setup();
		idle();
		assertTrue(unity().contains("player started in UnityActivity"));
		ShadowLog.stream = null;
	}

	/**
	 * Counts the messages logged under the tag that start with the prefix. For example,
	 * "customEvent app_launch" does not match the prefix "customEvent first_app_launch", so the
	 * counts at 33 and 34 stay apart.
	 */
	private static int count(String tag, String prefix) {
		int n = 0;
		for (String message : logs(tag)) {
			if (message.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}
}
