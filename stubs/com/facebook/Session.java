// Stand-in for the Facebook SDK 3 session (a sign-in service, not rebuilt): opening starts the
// Facebook login screen for a result, as the SDK does; its answer, handed on through
// onActivityResult, signs in with an access token made here. Each state change is told to the
// session's callbacks.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 0xface;
	private static Session activeSession;
	private List<String> requestedPermissions;
	private SessionState state = SessionState.CREATED;
	private String accessToken;
	private final List<String> permissions = new ArrayList<String>();
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Always gives null in this stub. The SDK instead rebuilds a session from state saved in the
	 * bundle.
	 */
	public static Session restoreSession(Context context, Object cachingStrategy, StatusCallback callback, Bundle bundle) {
		return null;
	}

	/**
	 * Empty in this stub. The SDK writes the session's state into the bundle here.
	 */
	public static void saveSession(Session session, Bundle bundle) {
	}

	/**
	 * This stub ignores allowLoginUI and always starts the login screen, even for a session that
	 * is already open.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = activeSession;
		if (session == null || session.isClosed()) {
			session = new Session(activity);
			setActiveSession(session);
		}
		session.addCallback(callback);
		session.startLogin(activity, Arrays.asList("basic_info"));
		return session;
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		startLogin(request.activity, request.permissions);
	}

	private void startLogin(Activity activity, List<String> requested) {
		requestedPermissions = requested;
		Log.i("Facebook", "login screen");
		activity.startActivityForResult(new Intent("com.facebook.LoginActivity"), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
	}

	/**
	 * Grants the permissions at once and reports OPENED_TOKEN_UPDATED. The SDK instead asks the
	 * user through its login screen and completes later.
	 */
	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		permissions.addAll(request.permissions);
		setState(SessionState.OPENED_TOKEN_UPDATED);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || requestedPermissions == null) {
			return false;
		}
		if (resultCode == Activity.RESULT_OK) {
			accessToken = UUID.randomUUID().toString().replace("-", "");
			permissions.addAll(requestedPermissions);
			Log.i("Facebook", "session opened");
			requestedPermissions = null;
			setState(SessionState.OPENED);
		} else {
			requestedPermissions = null;
			setState(SessionState.CLOSED_LOGIN_FAILED);
		}
		return true;
	}

	public void closeAndClearTokenInformation() {
		accessToken = null;
		permissions.clear();
		Log.i("Facebook", "session closed");
		setState(SessionState.CLOSED);
	}

	private void setState(SessionState newState) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, null);
		}
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class Builder {
		private final Context context;

		public Builder(Context context) {
			this.context = context;
		}

		public Session build() {
			return new Session(context);
		}
	}

	public static class OpenRequest {
		private final Activity activity;
		private List<String> permissions = new ArrayList<String>();
		private StatusCallback callback;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions;
			return this;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}
	}

	public static class NewPermissionsRequest {
		private final List<String> permissions;

		public NewPermissionsRequest(Activity activity, String... permissions) {
			this.permissions = Arrays.asList(permissions);
		}
	}
}
