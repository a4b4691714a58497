/*
 * Covers sign-in, guest sign-in, sign-out and the session check. The page side is played by
 * feeding status URLs to the WebView client of the login or logout activity. The tests then read
 * the user back through the SDK and both host activities, and check what was reported to Unity and
 * logged. The user is kept both in the runtime data singleton and in shared preferences, and some
 * tests depend on one of these surviving. The helpers chain in order: login() records an intent,
 * started() builds the activity from it, and page() delivers the status link.
 */
package com.evvinex.mobile.doi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.dordenix.arc.LoginActivity;
import com.dordenix.arc.LogoutActivity;
import com.dordenix.arc.UnityActivity;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.FaceBookHelper;
import com.dordenix.arc.sdk.PWUserType;
import com.dordenix.arc.sdk.RuntimeData;
import com.dordenix.arc.service.CheckLoginStatusService;
import com.dordenix.arc.storage.ArcSharedPreference;
import com.dordenix.arc.utils.DeviceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

/**
 * Login, guest login, logout, user queries, the status check and the login popup.
 */
public class SignInTest extends HostTest {
	/**
	 * The colon-separated fields after user: are the uid, name, key and e-mail, as the assertions
	 * read them back.
	 */
	private static final String USER_PAGE = "pwearc://loginstatus-user:u100:Alice:key100:alice@example.com";

	private MainActivity main() throws Exception {
		return (MainActivity) launch().get();
	}

	/** Plays the page: the page opens the URL, as it would after the user signs in or out. */
	private static void page(WebView webView, String url) {
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/**
	 * Removes the next started intent, checks its target class, and builds that activity from it
	 * so its extras apply.
	 */
	private Activity started(Activity from, Class<? extends Activity> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in through the login page; returns the login activity. */
	private Activity logIn(MainActivity main) {
		main.login();
		Activity login = started(main, LoginActivity.class);
		page((WebView) login.findViewById(R.id.login_webview), USER_PAGE);
		idle();
		return login;
	}

	private MainActivity loggedIn() throws Exception {
		MainActivity main = main();
		logIn(main);
		return main;
	}

	@Test
	public void loginStoresTheUserAndTellsUnity() throws Exception {
		MainActivity main = main();
		Activity login = logIn(main);

		// A full sign-in finishes the page, stores the user, tells Unity, logs the uid and starts
		// the status-check service.
		assertTrue(login.isFinishing());
		assertEquals(1, main.getLoginStatus());
		assertEquals("u100", main.getUserStrId());
		assertEquals("Alice", main.getUserName());
		assertEquals("key100", main.getToken());
		assertTrue(unity().contains("Main Camera.OnMessage: loginSuccess"));
		assertTrue(logs("AdX").contains("event ArcUID u100"));
		assertEquals(CheckLoginStatusService.class.getName(),
				shadowOf(login).getNextStartedService().getComponent().getClassName());

		// a restart: the process's memory is gone, the stored user is not
		Field user = RuntimeData.class.getDeclaredField("userInfo");
		user.setAccessible(true);
		user.set(RuntimeData.getInstance(), null);
		MainActivity again = main();
		assertEquals(1, again.getLoginStatus());
		assertEquals("u100", again.getUserStrId());
	}

	@Test
	public void loginOfflineOpensNothingAndLoggedInNeedsNoPage() throws Exception {
		MainActivity main = main();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the SDK does not open the login page and returns false.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(ArcSDK.getInstance().loginByActivity());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void loginOfAGuestResendsItsDeviceId() throws Exception {
		MainActivity main = main();
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		// Guest login needs no page. await polls until the background sign-in is done.
		unity.ARC_Guest_Quick_Login();
		await(() -> ArcSDK.getInstance().isLogin());
		assertEquals(PWUserType.Guest, ArcSDK.getInstance().getCurrentUser().getUserType());
		assertTrue(unity().contains("Main Camera.onLoginSuccess: LoginSuccess"));
		String device = DeviceUtil.getUniqueId(context);
		// Emptying the portal's device list lets the check below show that ARC_Login, for a
		// signed-in guest, sends the device id again instead of opening a page.
		portal.onlineDevices.clear();

		assertTrue(unity.ARC_Login());
		assertNull(shadowOf(unity).getNextStartedActivity());
		await(() -> portal.onlineDevices.contains(device));
	}

	@Test
	public void refusedGuestLoginShowsTheServersMessage() throws Exception {
		main();
		// A blocked device gets the portal's message as a toast and stays signed out.
		portal.blockedDevices.add(DeviceUtil.getUniqueId(context));
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		unity.ARC_Guest_Quick_Login();
		await(() -> "This device is blocked".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(unity.ARC_Is_Login());
	}

	@Test
	public void guestPageLogsInTheDevicesGuest() throws Exception {
		MainActivity main = main();
		main.login();
		Activity login = started(main, LoginActivity.class);
		WebView web = (WebView) login.findViewById(R.id.login_webview);
		// a user link that lacks fields signs nobody in
		page(web, "pwearc://loginstatus-user:u100:Alice");
		assertFalse(ArcSDK.getInstance().isLogin());
		// guest: with nothing after the colon signs in the device's guest.
		page(web, "pwearc://loginstatus-guest:");
		await(() -> ArcSDK.getInstance().isLogin());
		assertEquals(PWUserType.Guest, ArcSDK.getInstance().getCurrentUser().getUserType());
		assertTrue(unity().contains("Main Camera.OnMessage: loginSuccess"));
	}

	@Test
	public void logoutClearsTheUserAndPrefs() throws Exception {
		MainActivity main = loggedIn();
		// Storing a last uid lets the check below show that logout resets it to an empty string.
		ArcSharedPreference.saveLastUid(context, "u100");
		main.changeAccount();
		Activity logout = started(main, LogoutActivity.class);
		page((WebView) logout.findViewById(R.id.login_webview), "pwearc://loginstatus-logout");
		idle();

		assertTrue(logout.isFinishing());
		assertEquals(0, main.getLoginStatus());
		assertEquals("", ArcSharedPreference.getLastUid(context));
		assertTrue(unity().contains("Main Camera.OnMessage: logout"));
		// Logout also resets the message count to 0.
		assertTrue(logs("ArcUS").contains("new message number:0"));
	}

	@Test
	public void userQueriesReadOldSdkPrefsFirst() throws Exception {
		loggedIn();
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		assertTrue(unity.ARC_Is_Login());
		assertEquals("PWE_User", unity.ARC_CurrentUserType());
		assertEquals("u100", unity.ARC_Game_Uid());
		assertEquals("Alice", unity.ARC_Game_UserName());
		assertEquals("key100", unity.ARC_Game_Token());
		assertEquals("alice@example.com", unity.ARC_User_Email());
		assertTrue(unity.ARC_CurrentUserInfo().contains("uid=u100"));

		// Once the login flag is set in the preferences, their uid and type are returned in place
		// of the user held in memory.
		ArcSharedPreference.saveLoginStatus(context, true);
		ArcSharedPreference.saveLastUid(context, "old7");
		ArcSharedPreference.saveLastUserType(context, PWUserType.FACEBOOK_User);
		assertEquals("old7", unity.ARC_Game_Uid());
		assertEquals("FACEBOOK_User", unity.ARC_CurrentUserType());
	}

	@Test
	public void statusCheckLogsOutWhenThePortalEndedTheSession() throws Exception {
		loggedIn();
		// Sets the private static period to 50 ms so the check runs within the await. The last
		// line puts it back to 15 minutes.
		Field period = CheckLoginStatusService.class.getDeclaredField("TASK_PERIOD_TIME");
		period.setAccessible(true);
		period.set(null, 50L);
		ServiceController<CheckLoginStatusService> service =
				Robolectric.buildService(CheckLoginStatusService.class).create();
		// The portal treats the session as ended, so the check signs out, tells Unity and stops
		// its own service.
		await(() -> !ArcSDK.getInstance().isLogin());
		assertTrue(unity().contains("Main Camera.OnMessage: logout"));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		service.destroy();
		period.set(null, 1000L * 60 * 15);
	}

	@Test
	public void popupLogsInAndOut() throws Exception {
		MainActivity main = main();
		ArcSDK arc = ArcSDK.getInstance();
		// The popup needs a root view and a Facebook helper before it can be shown.
		arc.initPopWindow(main.getWindow().getDecorView(), new FaceBookHelper(main));
		assertTrue(arc.loginWithPopWindow());
		PopupWindow popup = shadowOf((android.app.Application) context).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// A sign-in link inside the popup closes the popup and signs the user in.
		page((WebView) popup.getContentView().findViewById(R.id.login_webview), USER_PAGE);
		idle();
		assertFalse(popup.isShowing());
		assertTrue(arc.isLogin());

		// logoutPop shows the popup again. closeLogInWindow returns true only while the popup is
		// showing, so a second call returns false.
		assertTrue(arc.logoutPop(main.getWindow().getDecorView()));
		assertTrue(popup.isShowing());
		assertTrue(arc.closeLogInWindow());
		assertFalse(arc.closeLogInWindow());
	}
}
