/*
 * Calls the plugin-facing methods of the main activity and the settings methods of the Unity
 * activity. Their effects are checked through tagged logs, toasts, dialogs, started intents and
 * services, and returned values. Some state is global to the SDK, such as the game id, the
 * environment, the orientation and the received scene. Tests that change it read it back in a
 * freshly built activity or restore it in a finally block. Several checks depend on call order,
 * for example achievements that are ignored until the SDK has been initialised.
 */
package com.evvinex.mobile.doi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.dordenix.arc.FunctionActivity;
import com.dordenix.arc.LoginActivity;
import com.dordenix.arc.UnityActivity;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.PWUserType;
import com.dordenix.arc.sdk.RuntimeData;
import com.dordenix.arc.sdk.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.security.MessageDigest;
import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The game's plugin calls on MainActivity and the SDK settings on UnityActivity.
 */
public class PluginTest extends HostTest {

	private MainActivity main() throws Exception {
		return (MainActivity) launch().get();
	}

	@Test
	public void achievementsUnlockOnlyWhenSignedInAndComplete() throws Exception {
		MainActivity main = main();
		// Before initSDK the call is ignored and the SDK reports unfinished. After it, only a
		// progress of 100 unlocks, so 99.5 leaves no unlock line.
		main.SendAchievement(100, "ach_first");
		assertFalse(main.isSDKFinished());
		main.initSDK();
		assertTrue(main.isSDKFinished());
		main.SendAchievement(99.5, "ach_first");
		assertTrue(logs("PlayGames").stream().noneMatch(m -> m.startsWith("unlock")));
		main.SendAchievement(100, "ach_first");
		assertTrue(logs("PlayGames").contains("unlock ach_first"));
	}

	@Test
	public void openUrlOpensItAndReportsTheLaunchAdxId() throws Exception {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch URI's ADXID query value has been logged as a deep-link launch event by the
		// time openUrl returns.
		launchIntent.setData(Uri.parse("game://open?ADXID=adx42"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();
		main.openUrl("https://news.example/today");
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://news.example/today", view.getDataString());
		assertTrue(logs("AdX").contains("event DeepLinkLaunch adx42"));
	}

	@Test
	public void deviceQueriesAnswer() throws Exception {
		MainActivity main = main();
		// On the main thread the lookup returns an empty string. From a worker thread it returns
		// the UUID built from the package name's bytes.
		assertEquals("", main.getAdvertisingId());
		AtomicReference<String> id = new AtomicReference<String>();
		Thread thread = new Thread(() -> id.set(main.getAdvertisingId()));
		thread.start();
		thread.join();
		assertEquals(UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString(), id.get());

		// The storage path is returned only while external storage is mounted, and null otherwise.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(Environment.getExternalStorageDirectory().toString(), main.getExternalStorageDirectory());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertNull(main.getExternalStorageDirectory());
		assertEquals(0, main.getChannelId());
		assertEquals(3, main.getSDKPlatform());
		// the host gives no memory figures, so only the lookup of this process is run here
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// The only listed process has a different pid, so the lookup finds no match and the memory
		// string is empty.
		shadowOf(am).setProcesses(Collections.singletonList(
				new ActivityManager.RunningAppProcessInfo("com.other", android.os.Process.myPid() + 1, null)));
		assertEquals("", main.getMemInfo());
	}

	@Test
	public void adsPaymentBackKeyMenuAndMemory() throws Exception {
		MainActivity main = main();
		// Submitting character info also shows an interstitial, and pay logs the amount parsed as
		// an int, here 250.
		main.submitLoginCharacterInfo("r1", "Hero", "5", "z1", "Zone");
		assertTrue(logs("Chartboost").contains("showInterstitial Default"));
		main.pay("order1", "250", "gems");
		assertTrue(logs("ArcUS").contains("cashInt = 250"));

		// the first back press closes the ad, the second asks; the activity stays until the user confirms
		for (int press = 0; press < 2; press++) {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			// After press 0 there must be no dialog, and after press 1 there must be one.
			assertEquals(press == 1, ShadowAlertDialog.getLatestAlertDialog() != null);
		}
		assertFalse(main.isFinishing());
		assertEquals(main.getString(R.string.sure_exit_app),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		RoboMenu menu = new RoboMenu(main);
		// The options menu holds the settings item as its first entry.
		assertTrue(main.onCreateOptionsMenu(menu));
		assertEquals(main.getString(R.string.action_settings), menu.getItem(0).getTitle().toString());

		// onLowMemory is forwarded to Unity. A trim at UI_HIDDEN is not forwarded, but one at
		// MODERATE is.
		main.onLowMemory();
		main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN);
		assertFalse(unity().contains("Main Camera.OnMessage: onTrimMemory"));
		main.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
		assertTrue(unity().contains("Main Camera.OnMessage: onLowMemory"));
		assertTrue(unity().contains("Main Camera.OnMessage: onTrimMemory"));
	}

	@Test
	public void pushIntentsAreShownOnceAndCleared() throws Exception {
		Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// A push extra in the launch intent is shown once as a toast and then removed from the
		// intent, so a later read of getIntent shows it no more.
		launchIntent.putExtra("PUSH_RECEIVE_EVENT", "Double gold today");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();
		assertEquals("push message is Double gold today", ShadowToast.getTextOfLatestToast());
		assertFalse(main.getIntent().hasExtra("PUSH_RECEIVE_EVENT"));

		// onNewIntent handles the register extra the same way: it shows a toast and removes the
		// extra.
		main.onNewIntent(new Intent().putExtra("REGISTER_EVENT", "token"));
		assertEquals("register", ShadowToast.getTextOfLatestToast());
		assertFalse(main.getIntent().hasExtra("REGISTER_EVENT"));

		// The push broadcast action is prefixed with the package name, and its JSON payload is
		// shown as it stands.
		main.sendBroadcast(new Intent(main.getPackageName() + ".action.PUSH_MESSAGE_RECEIVE")
				.putExtra("pw_data_json_string", "{\"event\":1}"));
		idle();
		assertEquals("push message is {\"event\":1}", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishedRegistrationAndCustomEventsGoToKontagent() throws Exception {
		MainActivity main = main();
		// With a full user stored, the registration-finish link logs a custom event whose data
		// carries the path [arc].
		UserInfo user = new UserInfo();
		user.setUid("u5");
		user.setUserType(PWUserType.PWE_User);
		RuntimeData.getInstance().setUserInfo(context, user);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView page = (WebView) login.findViewById(R.id.login_webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "pwearc://registerstatus-finish");
		assertTrue(logs("Kontagent").stream().anyMatch(
				m -> m.startsWith("customEvent registration_finish") && m.contains("data=path:[arc]")));

		// A custom event puts its value under the key st1.
		main.KontagentCustomEvent("level_up", "level_5");
		assertTrue(logs("Kontagent").contains("customEvent level_up {st1=level_5}"));
	}

	@Test
	public void showIconShowsTheFloatingIconAtItsDefaultPlace() throws Exception {
		MainActivity main = main();
		// Takes the services started during launch so that the next one read is the icon's.
		while (shadowOf(main).getNextStartedService() != null) {
			// services of the start
		}
		// The default placement is the LEFT edge at 0.2 of the height.
		main.showIcon(true);
		idle();
		Intent service = shadowOf(main).getNextStartedService();
		assertEquals("LEFT", String.valueOf(service.getSerializableExtra("DIRECTION")));
		assertEquals(0.2f, service.getFloatExtra("DIRECTION_Y", 0), 0);
	}

	@Test
	public void sdkSettingsReachTheSdksActivities() throws Exception {
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		// The game id comes from the host's meta-data: 1001 as configured, and -1 once the
		// meta-data is null.
		unity.ARC_Init();
		assertEquals(1001, ArcSDK.getInstance().getGameId());
		// a host app that declares no meta-data at all gets the default game id
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
				.applicationInfo.metaData = null;
		unity.ARC_Init();
		assertEquals(-1, ArcSDK.getInstance().getGameId());
		// The environment and orientation are SDK-wide settings read when each login activity is
		// created, so a fresh one is built after each change.
		unity.setSDKEnvironmentDebug();
		unity.setOrientationPortrait();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.debug_view).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, login.getRequestedOrientation());
		unity.setSDKEnvironmentRelease();
		unity.setOrientationLandScape();
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		assertEquals(View.GONE, login.findViewById(R.id.debug_view).getVisibility());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());

		// With the back key disabled, a back press leaves the login page open.
		unity.ARC_Disable_KeyBack();
		login.onBackPressed();
		assertFalse(login.isFinishing());

		// MessageDigest "SHA" is SHA-1. Base64.DEFAULT adds a trailing newline, so the expected
		// string and the returned hash both carry it.
		MessageDigest sha = MessageDigest.getInstance("SHA");
		assertEquals(Base64.encodeToString(sha.digest(new byte[]{1, 2, 3}), Base64.DEFAULT), unity.getFBKeyHash());
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network type is the active network's type, or -1 when there is no active network.
		assertEquals(cm.getActiveNetworkInfo().getType(), unity.ARC_GetNetWork());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(-1, unity.ARC_GetNetWork());
	}

	@Test
	public void supportEmailAndReceivedScene() throws Exception {
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		// The address set by the game is used when the portal gives none.
		unity.ARC_Support_Email("care@game.example");
		portal.supportEmail = "";
		ArcSDK.getInstance().openARCView(FunctionActivity.TAB_SUPPORT);
		FunctionActivity hub = Robolectric.buildActivity(FunctionActivity.class,
				shadowOf(unity).getNextStartedActivity()).setup().get();
		WebView page = (WebView) hub.getSupportFragmentManager().findFragmentByTag("Support").getView()
				.findViewById(R.id.webview);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "mailto:");
		await(() -> shadowOf(hub).peekNextStartedActivity() != null);
		Intent mail = shadowOf(hub).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("care@game.example", mail.getData().getSchemeSpecificPart());

		// The received scene is SDK-wide, so finally puts back Main Camera for the tests that
		// follow.
		try {
			unity.Set_Received_Scene("Lobby");
			// An empty scene name is ignored, so the cancel callback still goes to Lobby.
			unity.Set_Received_Scene("");
			ArcSDK.getInstance().onCancelLogin();
			assertTrue(unity().contains("Lobby.onCancelLogin: CancelLogin"));
		} finally {
			unity.Set_Received_Scene("Main Camera");
		}
	}
}
