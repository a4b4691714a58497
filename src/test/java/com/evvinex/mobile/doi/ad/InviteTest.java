/*
 * Exercises the invite and share calls of both host activities. Each test sets the fake portal's
 * invite texts or flags, calls an invite method, then inspects the intent the activity started, a
 * sent SMS, a toast, a dialog, or lines logged under a tag. Facebook's login screen is played by
 * answering the recorded start-for-result with RESULT_OK, which lets the waiting invite, connect
 * or share go on. Signed-in state comes from storing a user in the runtime data singleton, and
 * several checks depend on that user being stored before the call.
 */
package com.evvinex.mobile.doi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.webkit.WebView;
import android.widget.ListView;

import com.dordenix.arc.ContactsActivity;
import com.dordenix.arc.LoginActivity;
import com.dordenix.arc.UnityActivity;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.PWUserType;
import com.dordenix.arc.sdk.RuntimeData;
import com.dordenix.arc.sdk.UserInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Invites by SMS, e-mail and Facebook, Facebook share and account connect.
 */
public class InviteTest extends HostTest {

	/**
	 * Stores a user of the given type as the current one. Its uid and name come back out in the
	 * texts the SDK builds.
	 */
	private UserInfo signIn(PWUserType type) {
		UserInfo user = new UserInfo();
		user.setUid("u100");
		user.setName("Alice");
		user.setUserType(type);
		RuntimeData.getInstance().setUserInfo(context, user);
		return user;
	}

	/**
	 * The invite text arrives asynchronously, so this polls until the activity has started
	 * something. It then removes that intent so the next call sees the following one.
	 */
	private static Intent awaitStarted(Activity activity) throws Exception {
		await(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/**
	 * Compares with the latest toast only, so an older toast with the same text does not count.
	 */
	private static boolean toast(String text) {
		return text.equals(ShadowToast.getTextOfLatestToast());
	}

	/** Plays the Facebook login screen: the user signs in. */
	private static void facebookLogin(Activity activity) {
		// Removes the start-for-result intent, checks that it is the Facebook login action, and
		// answers RESULT_OK with no data. idle then runs what the result handler posted.
		ShadowActivity shadow = shadowOf(activity);
		Intent login = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.facebook.LoginActivity", login.getAction());
		shadow.receiveResult(login, Activity.RESULT_OK, null);
		idle();
	}

	@Test
	public void smsInviteFillsTheComposer() throws Exception {
		MainActivity main = (MainActivity) launch().get();
		// The text under the key text is used as it stands, accents included, as the SMS body.
		portal.inviteTexts.put("text", "Come and play! À bientôt");
		main.inviteSMSFriend();
		Intent composer = awaitStarted(main);
		assertEquals(Intent.ACTION_SENDTO, composer.getAction());
		assertEquals("Come and play! À bientôt", composer.getStringExtra("sms_body"));

		// With no portal text and a signed-in user, the default sentence is built from the user's
		// name and the app's label.
		portal.inviteTexts.clear();
		signIn(PWUserType.PWE_User);
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		unity.ARC_SMS_Invite();
		assertEquals("Alice wants to play Game with you.", awaitStarted(unity).getStringExtra("sms_body"));
		// a host app whose label is a plain string, not a resource
		unity.getApplicationInfo().labelRes = 0;
		// With labelRes set to 0 the label is read from nonLocalizedLabel, so the game name in the
		// text changes with it.
		unity.getApplicationInfo().nonLocalizedLabel = "Dragons";
		unity.ARC_SMS_Invite();
		assertEquals("Alice wants to play Dragons with you.", awaitStarted(unity).getStringExtra("sms_body"));
		// Text supplied by the caller replaces the generated sentence.
		unity.ARC_SMS_Invite_UserDefined("My own words");
		assertEquals("My own words", awaitStarted(unity).getStringExtra("sms_body"));
	}

	@Test
	public void smsInviteWithCallBackSendsToThePickedContact() throws Exception {
		// Registers a contacts provider that answers every query with two rows of name then
		// number. Because the rows fill the requested projection in order, the picker's projection
		// must have exactly two columns.
		ShadowContentResolver.registerProviderInternal(ContactsContract.AUTHORITY, new ContentProvider() {
			@Override
			public boolean onCreate() {
				return true;
			}

			@Override
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				MatrixCursor cursor = new MatrixCursor(projection);
				cursor.addRow(new Object[]{"Bob", "555-0100"});
				cursor.addRow(new Object[]{"Carol", "555-0199"});
				return cursor;
			}

			@Override
			public String getType(Uri uri) {
				return null;
			}

			@Override
			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			@Override
			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			@Override
			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		portal.inviteTexts.put("text", "Join me!");
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		// This variant opens the contact picker for a result and sends the SMS itself instead of
		// opening a composer.
		unity.ARC_SMS_InviteWithCallBack();
		idle();
		ShadowActivity shadow = shadowOf(unity);
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, pick).setup().get();
		ListView list = contacts.getListView();
		assertEquals(2, list.getCount());
		// Clicking position 1 picks the second row, and its number becomes the destination.
		shadowOf(list).performItemClick(1);
		assertTrue(contacts.isFinishing());
		// Passes the picker's result code and intent back to the host, as the system would.
		shadow.receiveResult(pick, shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());

		SmsManager sms = SmsManager.getDefault();
		await(() -> shadowOf(sms).getLastSentTextMessageParams() != null);
		assertEquals("555-0199", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("Join me!", shadowOf(sms).getLastSentTextMessageParams().getText());
		// Firing the sent PendingIntent with RESULT_OK is what makes the SDK report success to
		// Unity.
		shadowOf(sms).getLastSentTextMessageParams().getSentIntent().send(context, Activity.RESULT_OK, null);
		idle();
		assertTrue(unity().contains("Main Camera.onSendInviteSMSSuccess: onSendInviteSMSSuccess"));
	}

	@Test
	public void portalErrorShowsServerErrorAndALateReplySendsNothing() throws Exception {
		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		// With the portal down, fetching the invite text fails and the server-error toast shows.
		portal.down = true;
		unity.ARC_SMS_Invite();
		await(() -> toast(unity.getString(R.string.server_error)));
		portal.down = false;

		unity.ARC_Emai_Invite();
		// the user closes the loading dialog before the portal answers
		new Handler(Looper.getMainLooper()).post(() -> ShadowDialog.getLatestDialog().cancel());
		// No activity has started after the drain, so a portal reply that lands after the cancel
		// opens nothing.
		drain();
		assertNull(shadowOf(unity).getNextStartedActivity());
	}

	@Test
	public void emailInviteOpensAMailChooser() throws Exception {
		MainActivity main = (MainActivity) launch().get();
		portal.inviteTexts.put("email", "Play with me, mail edition");
		// The e-mail invite wraps a mail intent in a chooser, and the text under the key email
		// becomes EXTRA_TEXT.
		main.inviteEmailFriend();
		Intent chooser = awaitStarted(main);
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Play with me, mail edition", mail.getStringExtra(Intent.EXTRA_TEXT));

		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		unity.ARC_Emai_Invite_UserDefined("Mine");
		Intent own = awaitStarted(unity).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Mine", own.getStringExtra(Intent.EXTRA_TEXT));

		// checkActivities(true) makes startActivity fail when nothing resolves the intent, and the
		// SDK answers that with the no-client toast.
		shadowOf((android.app.Application) context).checkActivities(true);
		unity.ARC_Emai_Invite_UserDefined("Mine");
		idle();
		assertTrue(toast(unity.getString(R.string.no_email_client)));
	}

	@Test
	public void facebookInviteReachesUnity() throws Exception {
		MainActivity main = (MainActivity) launch().get();
		portal.inviteTexts.put("email", "Come to the game");
		// The Facebook invite first asks for a Facebook login, and the app request is sent only
		// once that result comes back.
		main.inviteFacebookFriend();
		await(() -> shadowOf(main).peekNextStartedActivityForResult() != null);
		facebookLogin(main);
		// The main activity's path reports to Unity through OnMessage, while the Unity call
		// reports through its own callback name.
		assertTrue(logs("Facebook").contains("app request sent: Come to the game"));
		assertTrue(unity().contains("Main Camera.OnMessage: inviteSuccess"));

		UnityActivity unity = Robolectric.buildActivity(UnityActivity.class).setup().get();
		unity.ARC_FB_Invite_UserDefined("Our own invite");
		idle();
		assertTrue(logs("Facebook").contains("app request sent: Our own invite"));
		assertTrue(unity().contains("Main Camera.onFacebookInviteSuccess: onFacebookInviteSuccess"));
	}

	@Test
	public void facebookConnectAndShare() throws Exception {
		ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class).setup();
		UnityActivity unity = controller.get();
		LoginActivity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
		WebView web = (WebView) page.findViewById(R.id.login_webview);
		// The connect-start link from the login page is logged as a start and never as a success.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "pwearc://fbconnectstatus-start");
		assertTrue(logs("ArcSDK").contains("onFacebookConnectStart"));
		assertFalse(logs("ArcSDK").contains("onFacebookConnectSuccess"));

		// Connecting needs a signed-in user who is not a guest. Signed out gives the login prompt,
		// and a guest gets the not-a-user message.
		unity.ARC_Connect_FB();
		idle();
		assertTrue(toast(unity.getString(R.string.login_prompt)));
		signIn(PWUserType.Guest);
		unity.ARC_Connect_FB();
		idle();
		assertTrue(toast(unity.getString(R.string.lib_not_arc_user)));

		signIn(PWUserType.PWE_User);
		unity.ARC_Connect_FB();
		idle();
		// Only the full user reaches Facebook login. After it, the uid and token can be read from
		// Unity, and the token matches the SDK's.
		facebookLogin(unity);
		await(() -> unity().contains("Main Camera.onFacebookConnectSuccess: FacebookConnectSuccess"));
		await(() -> unity.ARC_Facebook_Uid() != null);
		assertEquals(ArcSDK.getInstance().getFacebookToken(), unity.ARC_Facebook_Token());
		// coming back to the game does not connect the account again
		controller.pause().resume();
		drain();
		assertFalse(logs("ArcSDK").contains("onFacebookConnectFailed"));

		// A second connect is refused with the portal's message, and connect-failed is logged.
		unity.ARC_Connect_FB();
		await(() -> toast("This Facebook account is already connected"));
		assertTrue(logs("ArcSDK").contains("onFacebookConnectFailed"));

		// A 10x10 bitmap is posted as a photo request, and a success dialog follows.
		unity.ARC_Share_FB_With_Bitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		idle();
		assertTrue(logs("Facebook").contains("request photo 10x10"));
		assertEquals(unity.getString(R.string.successfully_posted_post),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		unity.ARC_Share_FB_With_Message("A good day");
		idle();
		assertTrue(logs("Facebook").contains("request status A good day"));
		// Sharing does not finish the host activity.
		assertFalse(unity.isFinishing());
	}

	@Test
	public void textSharedWhileSignedOutIsPostedAfterFacebookLogin() throws Exception {
		ActivityController<UnityActivity> controller = Robolectric.buildActivity(UnityActivity.class).setup();
		controller.get().ARC_Share_FB_With_Message("Signed in to share");
		idle();
		facebookLogin(controller.get());
		controller.pause().resume();
		idle();
		assertTrue(logs("Facebook").contains("request status Signed in to share"));
	}
}
