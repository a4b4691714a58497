/*
 * Drives the Facebook session SDK for one Activity: it logs in, posts a photo or status, sends
 * app-request invites and asks the server to connect the Facebook account. The host Activity must
 * forward its lifecycle calls, starting with onCreate, which builds the UiLifecycleHelper that
 * onResume, onPause, onDestroy, onSaveInstanceState and onActivityResult use. The public share and
 * invite methods record what was asked in mPendingAction and the content fields. They then act at
 * once when a session is open, or start a login. The shared status callback sends session changes
 * to onSessionStateChange, which stores the token in RuntimeData and resumes the recorded action.
 * Results appear as dialogs and toasts, and as callbacks on ArcSDK.
 */
package com.dordenix.arc.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.facebook.AppEventsLogger;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.dordenix.arc.bean.BaseResult;
import com.dordenix.arc.net.HttpManager;
import com.dordenix.arc.utils.LogUtils;
import com.dordenix.arc.utils.ResourceUtil;

import java.util.Arrays;
import java.util.List;

public class FaceBookHelper {

	public enum PendingAction {
		NONE, POST_PHOTO, POST_STATUS_UPDATE, INVITE_FRIENDS, CONNECT
	}

	private static final String TAG = "FaceBookHelper";
	private Activity mActivity;
	/**
	 * The action asked for before a login or permission grant has finished. onSessionStateChange
	 * reads it to resume work. handlePendingAction, the invite dialog and the CONNECT branch reset
	 * it.
	 */
	private PendingAction mPendingAction = PendingAction.NONE;
	private boolean canPresentShareDialog;
	/**
	 * Set only by the /me request in onActivityResult; postStatusUpdate will not post a status
	 * while it is null.
	 */
	private GraphUser mGraphUser;// 当前用户
	private GraphPlace mGraphPlace;// 当前位置
	private List<GraphUser> mGraphtags;// 添加人
	/**
	 * The permission required for posting; hasPublishPermission checks the active session for it.
	 */
	private static final String PERMISSION = "publish_actions";
	/**
	 * Created in initFBSession, and the lifecycle methods dereference it, so onCreate must run
	 * before any of them.
	 */
	private UiLifecycleHelper mUiHelper;
	/**
	 * Optional; when set, it is told of each session that reaches an opened state.
	 */
	private WebViewManager mWebViewManager;

	/**
	 * Payloads held until the pending action that uses them runs, possibly after a login round
	 * trip.
	 */
	private String mShareContent;
	private Bitmap mShareBitmap;
	private String mInviteMessage;

	public FaceBookHelper(Activity activity) {
		mActivity = activity;
		// Initialises ResourceUtil with the activity before any of the string lookups this class
		// makes through it.
		ResourceUtil.init(activity);
	}

	public void setWebViewManager(WebViewManager wvManager) {
		mWebViewManager = wvManager;
	}

	public void onCreate(Bundle savedInstanceState) {
		initFBSession(savedInstanceState);
	}

	/**
	 * Replays the current state if the session is already opened or closed, so a login that
	 * finished while the activity was paused still stores the token and resumes the pending
	 * action.
	 */
	public void onResume() {
		mUiHelper.onResume();
		AppEventsLogger.activateApp(mActivity);
		Session session = Session.getActiveSession();
		if (session != null && (session.isOpened() || session.isClosed())) {
			onSessionStateChange(session, session.getState(), null);
		}
	}

	public void onPause() {
		mUiHelper.onPause();
	}

	public void onStop() {
		// Detaches the shared callback so the session stops notifying this helper while it is
		// stopped; onResume replays the state afterwards.
		Session.getActiveSession().removeCallback(callback);
	}

	public void onDestroy() {
		mUiHelper.onDestroy();
	}

	public void onSaveInstanceState(Bundle outState) {
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
		mUiHelper.onSaveInstanceState(outState);
	}

	/**
	 * Forwards the result first to the UI helper and then to the session, so a login or permission
	 * flow can complete. If the session is then open, it fetches /me asynchronously to record the
	 * Facebook uid and token on the stored UserInfo.
	 */
	public void onActivityResult(int requestCode, final int resultCode,
			final Intent data) {

		mUiHelper.onActivityResult(requestCode, resultCode, data);
		Session.getActiveSession().onActivityResult(mActivity, requestCode,
				resultCode, data);

		final Session session = Session.getActiveSession();

		if (session != null && session.isOpened()) {
			Request request = Request.newMeRequest(session,
					new Request.GraphUserCallback() {@Override
					public void onCompleted(GraphUser user, Response response) {

						// Ignores the reply if another session became active while the request was
						// running.
						if (session == Session.getActiveSession()) {
							if (user != null) {
								mGraphUser = user;
								UserInfo userInfo = RuntimeData.getInstance()
										.getUserInfo();
								userInfo.setFacebookUid(user.getId());
								userInfo.setFbToken(session.getAccessToken());
								RuntimeData.getInstance().setUserInfo(mActivity,userInfo);
							}
						}
					}
					});
			Request.executeBatchAsync(request);
		}
	}

	/**
	 * A single callback instance, given to the UI helper, restored sessions and every openForRead
	 * call, so all of them funnel into onSessionStateChange; onStop removes this same reference.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {@Override
		public void call(Session session, SessionState state,Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};


	/**
	 * Reuses an active session if there is one; otherwise it restores one from the saved bundle or
	 * creates a new one and makes it active. A session in CREATED_TOKEN_LOADED state has a cached
	 * token, so it is opened for read straight away.
	 */
	public void initFBSession(Bundle savedInstanceState) {
		mUiHelper = new UiLifecycleHelper(mActivity, callback);
		mUiHelper.onCreate(savedInstanceState);

		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(mActivity, null, callback,
						savedInstanceState);
			}
			if (session == null) {
				session = new Session(mActivity);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(mActivity)
						.setPermissions(
								Arrays.asList("basic_info", "email",
										"read_friendlists"))
						.setCallback(callback));
			}
		}
	}

	/**
	 * On an opened state it stores the token, creating a UserInfo if none is held, then resumes
	 * the pending action. The two publish actions go back through performPublish, which may first
	 * request publish permission. CONNECT is reset before connecting, so a later replay of the
	 * state from onResume does not connect a second time.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {

		if (state.isOpened()) {
			UserInfo userInfo = RuntimeData.getInstance().getUserInfo();
			if (userInfo == null) {
				userInfo = new UserInfo();
			}
			userInfo.setFbToken(session.getAccessToken());
			RuntimeData.getInstance().setUserInfo(mActivity,userInfo);
			if (mPendingAction == PendingAction.POST_PHOTO) {
				performPublish(PendingAction.POST_PHOTO, false);
			} else if (mPendingAction == PendingAction.POST_STATUS_UPDATE) {
				performPublish(PendingAction.POST_STATUS_UPDATE, false);
			} else if (mPendingAction == PendingAction.INVITE_FRIENDS) {
				openInviteDialog(mInviteMessage);
			} else if (mPendingAction == PendingAction.CONNECT) {
				mPendingAction = PendingAction.NONE;
				connectFacebookAccount();
			}

			if (mWebViewManager != null) {
				mWebViewManager.updateForFB(session);
			}

		} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
			Log.e(TAG, "callback, state:CLOSED_LOGIN_FAILED, exception is "
					+ (exception == null ? "null" : exception.getMessage()));
		}
	}

	/**
	 * Resets the field before running the action, so a postPhoto or postStatusUpdate that re-arms
	 * it is not overwritten afterwards. Only the two publish actions are handled here.
	 */
	private void handlePendingAction() {
		final PendingAction previouslyPendingAction = mPendingAction;

		mPendingAction = PendingAction.NONE;

		switch (previouslyPendingAction) {
		case POST_PHOTO:
			postPhoto();
			break;
		case POST_STATUS_UPDATE:
			postStatusUpdate();
			break;
		case NONE:
		default:
			break;
		}
	}

	/**
	 * Trace: shareToFacebook(bitmap) on an open session without publish_actions sets POST_PHOTO,
	 * requests the permission and returns. When the session reopens with the permission,
	 * onSessionStateChange calls this again, hasPublishPermission is true, and handlePendingAction
	 * runs postPhoto. With no open session and allowNoSession false, nothing runs, but the action
	 * stays recorded.
	 */
	private void performPublish(final PendingAction action,
			final boolean allowNoSession) {
		Session session = Session.getActiveSession();
		if (session != null) {
			mPendingAction = action;
			if (hasPublishPermission()) {
				// We can do the action right away.
				handlePendingAction();
				return;
			}
			if (session.isOpened()) {
				// We need to get new permissions, then complete the action when
				// we get called back.
				session.requestNewPublishPermissions(new Session.NewPermissionsRequest(
						mActivity, PERMISSION));
				return;
			}
		}

		if (allowNoSession) {
			mPendingAction = action;
			handlePendingAction();
		}
	}

	/**
	 * False when there is no active session.
	 */
	private boolean hasPublishPermission() {
		final Session session = Session.getActiveSession();
		return session != null
				&& session.getPermissions().contains(PERMISSION);
	}

	/**
	 * Checks the permission again; without it, the action is re-armed so the next opened session
	 * retries it.
	 */
	private void postPhoto() {

		if (hasPublishPermission()) {

			final Request request = Request.newUploadPhotoRequest(
					Session.getActiveSession(), mShareBitmap,
					new Request.Callback() {
						@Override
						public void onCompleted(Response response) {
							showPublishResult(
									ResourceUtil.getResString("photo_post"),
									response.getGraphObject(),
									response.getError());
						}
					});
			request.executeAsync();
		} else {
			mPendingAction = PendingAction.POST_PHOTO;
		}
	}

	private void postStatusUpdate() {

		if (canPresentShareDialog) {

			FacebookDialog shareDialog = createShareDialogBuilder().build();
			mUiHelper.trackPendingDialogCall(shareDialog.present());

		} else if (mGraphUser != null && hasPublishPermission()) {

			final Request request = Request.newStatusUpdateRequest(
					Session.getActiveSession(), mShareContent, mGraphPlace,
					mGraphtags, new Request.Callback() {@Override
					public void onCompleted(Response response) {
						showPublishResult(mShareContent, response.getGraphObject(), response.getError());
					}
					});
			request.executeAsync();
		} else {
			mPendingAction = PendingAction.POST_STATUS_UPDATE;
		}

	}

	private FacebookDialog.ShareDialogBuilder createShareDialogBuilder() {

		return new FacebookDialog.ShareDialogBuilder(mActivity)
				.setName("Hello Facebook")
				.setDescription(
						"The 'Hello Facebook' sample application showcases simple Facebook integration")
				.setLink("http://developers.facebook.com/android");
	}

	private void showPublishResult(String message, GraphObject result,
			FacebookRequestError error) {
		String title = null;
		String alertMessage = null;
		if (error == null) {
			title = ResourceUtil.getResString("success");
			alertMessage = ResourceUtil.getResString("successfully_posted_post");
		} else {
			title = ResourceUtil.getResString("error");
			alertMessage = error.getErrorMessage();
		}

		// On failure the message comes from the Facebook error; on success both texts are looked
		// up through ResourceUtil.
		new AlertDialog.Builder(mActivity).setTitle(title)
				.setMessage(alertMessage).setPositiveButton("OK", null).show();
	}

	/**
	 * A null action keeps whatever is already pending; the share and invite methods set their own
	 * before calling with null. A session that is neither opened nor closed is opened for read
	 * with three read permissions; an opened or closed one goes through openActiveSession with the
	 * login UI allowed.
	 */
	public void onClickFBLogin(PendingAction action) {
		if (action != null) {
			mPendingAction = action;
		}
		Session session = Session.getActiveSession();

		if (session == null) {

			session = new Session.Builder(mActivity).build();
			Session.setActiveSession(session);
		}

		if (!session.isOpened() && !session.isClosed()) {

			session.openForRead(new Session.OpenRequest(mActivity)
					.setPermissions(
							Arrays.asList("basic_info", "email",
									"read_friendlists")).setCallback(callback));
		} else {
			Session.openActiveSession(mActivity, true, callback);
		}
	}

	/**
	 * Clears the cached token as well as closing, so the next login cannot silently reuse it; does
	 * nothing if the session is already closed.
	 */
	public void facebookLogout() {
		Session session = Session.getActiveSession();
		if (session != null && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}

	}

	/**
	 * A null bitmap is ignored. The pending action is set before branching, so the login path can
	 * resume the post once the session opens.
	 */
	public void shareToFacebook(Bitmap picture) {
		if (picture != null) {
			mShareBitmap = picture;
			mPendingAction = PendingAction.POST_PHOTO;
			if (isFBLoggedIn()) {
				performPublish(PendingAction.POST_PHOTO, false);
			} else {
				onClickFBLogin(null);
			}
		}
	}

	/**
	 * Null or empty text is ignored.
	 */
	public void shareToFacebook(String content) {
		if (!TextUtils.isEmpty(content)) {
			mShareContent = content;
			mPendingAction = PendingAction.POST_STATUS_UPDATE;

			if (isFBLoggedIn()) {
				performPublish(PendingAction.POST_STATUS_UPDATE, false);
			} else {
				onClickFBLogin(null);
			}
		}
	}

	/**
	 * Asks the server for the invite text. An empty reply falls back to the no-account default,
	 * or, if a last user is stored, to DEFAULT_INVITE_MESSAGE formatted with that user's name and
	 * the app name. A network error shows a toast and sends no invite.
	 */
	public void inviteFromFacebook() {

		final HttpManager httpManager = new HttpManager(mActivity);
		httpManager.getInviteEmailContent(mActivity,
				new com.android.volley.Response.Listener() {@Override
				public void onResponse(Object response) {
					String result = response.toString();
					if (!TextUtils.isEmpty(result)) {
						inviteFromFacebook(httpManager.getMessageContent(result));
					} else {
						String message = RuntimeData.DEFAULT_INVITE_MESSAGE_NO_ACCOUNT;
						if (RuntimeData.getInstance().getLastUser(mActivity) != null) {
							message = String.format(
									RuntimeData.DEFAULT_INVITE_MESSAGE,
									RuntimeData.getInstance()
											.getLastUser(mActivity).getName(),
									ArcSDK.getApplicationName(mActivity));
						}
						inviteFromFacebook(message);
					}
				}
				}, new com.android.volley.Response.ErrorListener() {@Override
				public void onErrorResponse(VolleyError error) {

					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									ArcSDK.getInstance().getResId(
											"server_error", "string")),
							Toast.LENGTH_LONG).show();
				}
				});
	}

	/**
	 * Keeps the message in a field because, on the login path, onSessionStateChange opens the
	 * dialog later and needs it.
	 */
	public void inviteFromFacebook(String message) {
		mInviteMessage = message;
		mPendingAction = PendingAction.INVITE_FRIENDS;

		if (isFBLoggedIn()) {
			openInviteDialog(message);
		} else {
			onClickFBLogin(null);
		}

	}

	/**
	 * Whatever the outcome, completion resets the pending action, so later session changes do not
	 * reopen the dialog. Success is reported to ArcSDK only when the result bundle holds a request
	 * id.
	 */
	private void openInviteDialog(String message) {
		Bundle params = new Bundle();
		params.putString("message", message);

		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(
				mActivity, Session.getActiveSession(), params))
				.setOnCompleteListener(
						new WebDialog.OnCompleteListener() {@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							mPendingAction = PendingAction.NONE;
							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {
									Toast.makeText(
											mActivity.getApplicationContext(),
											"Request cancelled",
											Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(
											mActivity.getApplicationContext(),
											"Network Error", Toast.LENGTH_SHORT)
											.show();
								}
							} else {
								final String requestId = values
										.getString("request");
								if (requestId != null) {
									Toast.makeText(
											mActivity.getApplicationContext(),
											"Request sent", Toast.LENGTH_SHORT)
											.show();
									// notify the app
									ArcSDK.getInstance().onFacebookInvaiteSuccess();
								} else {
									Toast.makeText(
											mActivity.getApplicationContext(),
											" No request", Toast.LENGTH_SHORT)
											.show();
								}
							}

						}
						}).build();
		requestsDialog.show();
	}

	/**
	 * The response is cast to String and parsed into a BaseResult. "success" reports a connect
	 * success. Any other result reports failure only when it carries a message, so a non-success
	 * reply with a null message produces neither a toast nor a callback. A network error always
	 * reports failure.
	 */
	public void connectFacebookAccount() {
		final HttpManager httpManager = new HttpManager(mActivity);
		httpManager.getFBConnectResult(mActivity,

				new com.android.volley.Response.Listener() {@Override
				public void onResponse(Object response) {
					if (null != response) {
						String result = (String) response;
						LogUtils.d("connectFacebookAccount", result);
						BaseResult baseresult = httpManager.getBaseResult(result);
						if (true == baseresult.getResult().equals("success")) {
							Toast.makeText(mActivity, "connect success", Toast.LENGTH_LONG).show();
							// notify the app
							ArcSDK.getInstance().onFacebookConnectSuccess();
						} else if (null != baseresult.getMsg()) {
							Toast.makeText(mActivity, baseresult.getMsg(), Toast.LENGTH_LONG).show();
							// notify the app
							ArcSDK.getInstance().onFacebookConnectFailed();
						}
					}
				}
				}, new com.android.volley.Response.ErrorListener() {@Override
				public void onErrorResponse(VolleyError error) {
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									ArcSDK.getInstance().getResId(
											"server_error", "string")),
							Toast.LENGTH_LONG).show();
					// notify the app
					ArcSDK.getInstance().onFacebookConnectFailed();
				}
				});
	}

	/**
	 * Only an opened session counts, so a closed one or one with a cached but unopened token is
	 * treated as logged out.
	 */
	public boolean isFBLoggedIn() {
		final Session session = Session.getActiveSession();
		return session != null && session.isOpened();
	}

	private interface GraphObjectWithId extends GraphObject {
		String getId();
	}

}
