package com.evvinex.mobile.doi.ad;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.RuntimeData;
import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import portal.PortalServer;

/**
 * Runs the app in its host, Robolectric, with the portal stand-in answering. The SDK's singletons
 * outlive a test, so each test starts them as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
	protected Context context;
	protected PortalServer portal;

	@Before
	public void startHost() throws Exception {
		context = RuntimeEnvironment.getApplication();
		portal = PortalServer.start(context.getPackageName());
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
				new Signature[]{new Signature(new byte[]{1, 2, 3})};
		RuntimeData.getInstance().logOut(context);
		for (String field : new String[]{"mLoadingDialog", "mContactItem", "mLogInPop", "mRootView"}) {
			set(ArcSDK.getInstance(), field, null);
		}
		set(ArcSDK.getInstance(), "disableKeyBack", false);
		Session.setActiveSession(null);
		portal.onlineDevices.clear();
		portal.blockedDevices.clear();
		portal.connectedTokens.clear();
		portal.gamePackages.clear();
		portal.inviteTexts.clear();
		portal.notices = 0;
		portal.down = false;
		portal.updateRoot = null;
	}

	/** Lets the portal's answers to this test arrive here, not in the next test. */
	@After
	public void drain() throws Exception {
		for (int i = 0; i < 10; i++) {
			idle();
			Thread.sleep(30);
		}
	}

	private static void set(Object target, String name, Object value) throws Exception {
		Field field = target.getClass().getDeclaredField(name);
		field.setAccessible(true);
		field.set(target, value);
	}

	/** Starts the launcher activity as the host does: from the manifest's launcher intent. */
	protected ActivityController<? extends Activity> launch() throws Exception {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> activity =
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activity, intent).setup();
		idle();
		return controller;
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds (answers from the portal come back on it). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out");
	}

	/** What the Unity stand-in got. */
	protected static List<String> unity() {
		return logs("Unity");
	}

	protected static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
