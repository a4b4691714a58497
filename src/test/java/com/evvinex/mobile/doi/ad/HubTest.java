/*
 * Drives the in-game hub end to end under Robolectric. Each test asks the SDK singleton to open a
 * tab, builds the hub from the intent recorded on the calling activity, then plays the page's side
 * by passing custom-scheme URLs straight to the WebView's client. The assertions read back tab
 * selection, badge text, loaded URLs, started intents, toasts and the lines recorded for Unity.
 * The floating-icon test also builds the float service from the intent its host asked to start and
 * drives it with raw touch events against the shadow window manager. The fake portal's fields are
 * set before the action that reads them, so the order of the setup lines matters.
 */
package com.evvinex.mobile.doi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.dordenix.arc.FunctionActivity;
import com.dordenix.arc.UnityActivity;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.service.FloatService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

/**
 * The hub, its extras, the floating icon and the unread count.
 */
public class HubTest extends HostTest {

	/**
	 * Runs a Unity host activity through create, start and resume so it can act as the launcher
	 * whose started intents are inspected.
	 */
	private UnityActivity unityActivity() {
		return Robolectric.buildActivity(UnityActivity.class).setup().get();
	}

	/**
	 * Opening a tab through the SDK only records an intent on the calling activity. This helper
	 * checks that the intent targets the hub, builds the hub from it so the tab chosen in its
	 * extras takes effect, and idles so deferred page work is done before the caller asserts.
	 */
	private FunctionActivity openHub(Activity from, int tab) {
		ArcSDK.getInstance().openARCView(tab);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(FunctionActivity.class.getName(), intent.getComponent().getClassName());
		FunctionActivity hub = Robolectric.buildActivity(FunctionActivity.class, intent).setup().get();
		idle();
		return hub;
	}

	/**
	 * Finds the tab's fragment by its tag, so it throws a NullPointerException if that tab was
	 * never added, and returns the WebView from its layout.
	 */
	private static WebView page(FunctionActivity hub, String tab) {
		return (WebView) hub.getSupportFragmentManager().findFragmentByTag(tab).getView().findViewById(R.id.webview);
	}

	private static void open(WebView webView, String url) {
		// Calls the client's override hook directly, as the page would on navigation, so the hub's
		// URL handling runs at once without a real page.
		shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	@Test
	public void hubSwitchesTabsShowsBadgesGoesBackAndCloses() throws Exception {
		UnityActivity unity = unityActivity();
		FunctionActivity hub = openHub(unity, FunctionActivity.TAB_MESSAGES);
		assertTrue(hub.findViewById(R.id.tab_message).isSelected());
		WebView messages = page(hub, "Messages");
		assertTrue(shadowOf(messages).getLastLoadedUrl().contains("/message?"));

		// The number after the dash becomes the badge text, and a count of 0 hides the badge
		// (GONE) instead of showing 0.
		open(messages, "pwearc://unreadmessage-3");
		TextView badge = (TextView) hub.findViewById(R.id.new_messages_text);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("3", badge.getText().toString());
		open(messages, "pwearc://unreadmessage-0");
		assertEquals(View.GONE, badge.getVisibility());
		// A separate URL name feeds the games badge without touching the messages badge.
		open(messages, "pwearc://unreadnewsgame-2");
		assertEquals("2", ((TextView) hub.findViewById(R.id.new_games_text)).getText().toString());

		// Clicking a tab selects it and deselects the previous one, and the games fragment loads
		// its own /game? page.
		hub.findViewById(R.id.tab_games).performClick();
		assertTrue(hub.findViewById(R.id.tab_games).isSelected());
		assertFalse(hub.findViewById(R.id.tab_message).isSelected());
		WebView games = page(hub, "Games");
		assertTrue(shadowOf(games).getLastLoadedUrl().contains("/game?"));

		// a login on the page reloads the tab
		games.loadUrl("https://mobile.sdk.example/other");
		open(games, "pwearc://loginstatus-user:u1:Bob:k1:bob@example.com");
		assertTrue(shadowOf(games).getLastLoadedUrl().contains("/game?"));
		// Two history entries give the page somewhere to go back to, so the back press goes back
		// once in the WebView and does not finish the hub.
		shadowOf(games).pushEntryToHistory("https://mobile.sdk.example/game");
		shadowOf(games).pushEntryToHistory("https://mobile.sdk.example/game/7");
		hub.onBackPressed();
		assertFalse(hub.isFinishing());
		assertEquals(1, shadowOf(games).getGoBackInvocations());

		// The close button sits inside the tab's fragment. Pressing it finishes the hub and sends
		// the close message to Unity's Main Camera object.
		hub.getSupportFragmentManager().findFragmentByTag("Games").getView()
				.findViewById(R.id.close_button).performClick();
		assertTrue(hub.isFinishing());
		assertTrue(unity().contains("Main Camera.onCloseArcInterface: CloseArcInterface"));
	}

	@Test
	public void turningTheHubLeavesNoOldTabBehind() throws Exception {
		UnityActivity unity = unityActivity();
		ArcSDK.getInstance().openARCView(FunctionActivity.TAB_MESSAGES);
		ActivityController<FunctionActivity> controller =
				Robolectric.buildActivity(FunctionActivity.class, shadowOf(unity).getNextStartedActivity()).setup();
		controller.get().findViewById(R.id.tab_games).performClick();
		Configuration turned = new Configuration(controller.get().getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(turned);
		assertTrue(controller.get().findViewById(R.id.tab_home).isSelected());
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("Games"));
		assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("Messages"));
	}

	@Test
	public void homeChecksTheInstalledGames() throws Exception {
		MainActivity main = (MainActivity) launch().get();
		com.dordenix.arc.sdk.RuntimeData.getInstance().setUserInfo(context, user());
		// Two packages are listed for the check and only the second, the host's own, is installed.
		// The result in the reloaded URL has one value per package in list order, which gives 0:1.
		portal.gamePackages.add("com.example.othergame");
		portal.gamePackages.add(context.getPackageName());
		FunctionActivity hub = openHub(main, FunctionActivity.TAB_HOME);
		WebView home = page(hub, "Home");
		// The check result comes after background work, so await polls. String.valueOf turns a
		// still-null URL into a string while polling.
		await(() -> String.valueOf(shadowOf(home).getLastLoadedUrl()).contains("gamecheckresult=0:1&"));
	}

	private static com.dordenix.arc.sdk.UserInfo user() {
		com.dordenix.arc.sdk.UserInfo user = new com.dordenix.arc.sdk.UserInfo();
		user.setUid("u9");
		user.setName("Eve");
		return user;
	}

	@Test
	public void homeUploadsTheAvatarFromTheAlbum() throws Exception {
		MainActivity main = (MainActivity) launch().get();
		FunctionActivity hub = openHub(main, FunctionActivity.TAB_HOME);
		WebView home = page(hub, "Home");
		// The path after the dash is the upload endpoint. The link opens a chooser whose item at
		// index 1 is the album.
		open(home, "pwearc://editthumbnail-/profile/uploadthumbnail?uid=u9");
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(chooser).clickOnItem(1);

		ShadowActivity shadow = shadowOf(hub);
		// Pick and crop are chained: the pick's result starts the crop request, and the bitmap the
		// crop returns under the data extra is what gets uploaded.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadow.receiveResult(crop, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(53, 53, Bitmap.Config.ARGB_8888)));
		await(() -> "Upload Success!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void supportMailGoesToThePortalsAddressOrSaysWhatIsWrong() throws Exception {
		UnityActivity unity = unityActivity();
		FunctionActivity hub = openHub(unity, FunctionActivity.TAB_SUPPORT);
		WebView support = page(hub, "Support");
		// The address is set after the hub opens, because the mailto link reads it only when the
		// link is followed.
		portal.supportEmail = "help@portal.example";
		// A bare mailto: link is answered with a chooser whose inner intent holds the support
		// address as its scheme-specific part.
		open(support, "mailto:");
		await(() -> shadowOf(hub).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(hub).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@portal.example", mail.getData().getSchemeSpecificPart());

		// An address that fails the format check gives the format-error toast instead of a
		// chooser.
		portal.supportEmail = "not an address";
		open(support, "mailto:");
		await(() -> hub.getString(R.string.SendEmailFormatError).equals(ShadowToast.getTextOfLatestToast()));

		// When both the portal's address and the address set by the game are empty, the
		// empty-address toast shows.
		portal.supportEmail = "";
		unity.ARC_Support_Email("");
		open(support, "mailto:");
		await(() -> hub.getString(R.string.SendEmailNotNull).equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Scans every view added to the window manager for the one that holds the icon, and returns
	 * null once the icon has been removed.
	 */
	private static View floatView(WindowManager wm) {
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			if (view.findViewById(R.id.arc_icon) != null) {
				return view;
			}
		}
		return null;
	}

	/**
	 * The down time and event time are both now and metaState is 0. dispatchTouchEvent runs the
	 * icon's touch handling as a real touch would.
	 */
	private static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		view.dispatchTouchEvent(event);
	}

	@Test
	public void floatingIconShowsFollowsADragOpensTheHubAndCounts() throws Exception {
		UnityActivity unity = unityActivity();
		// The vertical argument is a fraction of the display height: 0.5 gives y = height / 2
		// below, and the first argument puts x at the full display width.
		unity.ARC_ShowFloatView(1, 0.5f);
		idle();
		Intent start = shadowOf(unity).getNextStartedService();
		// Building the service from the intent the host asked to start carries over the extras
		// written by the call above. startCommand(0, 1) passes flags 0 and start id 1.
		ServiceController<FloatService> service = Robolectric.buildService(FloatService.class, start).create().startCommand(0, 1);
		WindowManager wm = (WindowManager) context.getSystemService(android.content.Context.WINDOW_SERVICE);
		View icon = floatView(wm);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) icon.getLayoutParams();
		assertEquals(wm.getDefaultDisplay().getWidth(), params.x);
		assertEquals(wm.getDefaultDisplay().getHeight() / 2, params.y);

		// The drag ends with x at 100, which is the raw 110 less the 10 where the finger first
		// touched. Because the icon moved, lifting the finger opens nothing.
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_MOVE, 110, 60);
		touch(icon, MotionEvent.ACTION_UP, 110, 60);
		assertEquals(100, ((WindowManager.LayoutParams) icon.getLayoutParams()).x);
		assertNull(shadowOf(service.get()).getNextStartedActivity());
		// A down and an up at the same point count as a tap, and a tap starts the hub from the
		// service.
		touch(icon, MotionEvent.ACTION_DOWN, 10, 10);
		touch(icon, MotionEvent.ACTION_UP, 10, 10);
		assertEquals(FunctionActivity.class.getName(),
				shadowOf(service.get()).getNextStartedActivity().getComponent().getClassName());

		// The portal's notice count reaches both the icon's badge and Unity, and a count of 0
		// hides the badge again.
		portal.notices = 4;
		ArcSDK.getInstance().updateMessageNumber();
		TextView count = (TextView) icon.findViewById(R.id.msg_num_tip);
		await(() -> count.getVisibility() == View.VISIBLE);
		assertEquals("4", count.getText().toString());
		assertTrue(unity().contains("Main Camera.onMsgNumberUpdate: MsgNumberUpdate"));
		portal.notices = 0;
		ArcSDK.getInstance().updateMessageNumber();
		await(() -> count.getVisibility() == View.GONE);
		// shown again while it shows: still one icon
		service.startCommand(0, 2);
		assertEquals(1, ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
				.filter(view -> view.findViewById(R.id.arc_icon) != null).count());

		// onStop hides the icon, onResume brings it back where it was
		ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class).setup();
		idle();
		// Takes every service start the new activity requested, so the later reads see only the
		// starts caused by stop and resume.
		while (shadowOf(controller.get()).getNextStartedService() != null) {
			// the icon shows for this activity too
		}
		// Stopping the host asks the float service to stop. Resuming starts it again with the same
		// 0.5 vertical fraction that was set earlier.
		controller.pause().stop();
		idle();
		assertEquals(FloatService.class.getName(), shadowOf(controller.get()).getNextStoppedService().getComponent().getClassName());
		controller.start().resume();
		idle();
		Intent again = shadowOf(controller.get()).getNextStartedService();
		assertEquals(0.5f, again.getFloatExtra("DIRECTION_Y", 0), 0);

		// After a dismiss the icon is gone, and a full stop-and-resume cycle starts no service, so
		// the icon stays hidden.
		unity.ARC_dimsissFloatView();
		idle();
		// The service is destroyed by hand so that it removes its view before the check below.
		service.destroy();
		assertNull(floatView(wm));
		controller.pause().stop().start().resume();
		idle();
		assertNull(shadowOf(controller.get()).getNextStartedService());
	}
}
