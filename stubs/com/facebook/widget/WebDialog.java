// Stand-in for the Facebook SDK 3 requests dialog (a social service, not rebuilt): shown through
// an open session it sends the request at once and completes with the request's id; without one
// it completes with an error.
package com.facebook.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Session;

public class WebDialog {
	private final Session session;
	private final Bundle params;
	private final OnCompleteListener listener;

	private WebDialog(Session session, Bundle params, OnCompleteListener listener) {
		this.session = session;
		this.params = params;
		this.listener = listener;
	}

	public void show() {
		if (session == null || !session.isOpened()) {
			listener.onComplete(null, new FacebookException());
			return;
		}
		Bundle values = new Bundle();
		String message = params.getString("message");
		values.putString("request", Integer.toHexString((session.getAccessToken() + message).hashCode()));
		Log.i("Facebook", "app request sent: " + message);
		listener.onComplete(values, null);
	}

	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	public static class RequestsDialogBuilder {
		private final Session session;
		private final Bundle params;
		private OnCompleteListener listener;

		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			this.session = session;
			this.params = params;
		}

		public RequestsDialogBuilder setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public WebDialog build() {
			return new WebDialog(session, params, listener);
		}
	}
}
