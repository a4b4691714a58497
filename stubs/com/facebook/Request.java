// Stand-in for the Facebook SDK 3 Graph requests (a social service, not rebuilt): a request
// through an open session completes on the main thread; the user's id comes from the session's
// token, a post's id from what it posts; without an open session it fails.
package com.facebook;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphPlace;
import com.facebook.model.GraphUser;

import java.util.List;

public class Request {
	private final Session session;
	private final String what;
	private final Callback callback;

	private Request(Session session, String what, Callback callback) {
		this.session = session;
		this.what = what;
		this.callback = callback;
	}

	public static Request newMeRequest(final Session session, final GraphUserCallback callback) {
		return new Request(session, "me", new Callback() {
			@Override
			public void onCompleted(Response response) {
				callback.onCompleted((GraphUser) response.getGraphObject(), response);
			}
		});
	}

	public static Request newUploadPhotoRequest(Session session, Bitmap image, Callback callback) {
		return new Request(session, "photo " + image.getWidth() + "x" + image.getHeight(), callback);
	}

	public static Request newStatusUpdateRequest(Session session, String message, GraphPlace place,
			List<GraphUser> tags, Callback callback) {
		return new Request(session, "status " + message, callback);
	}

	public static void executeBatchAsync(Request... requests) {
		for (Request request : requests) {
			request.executeAsync();
		}
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Log.i("Facebook", "request " + what);
				if (session == null || !session.isOpened()) {
					callback.onCompleted(new Response(null, new FacebookRequestError("session is not open")));
					return;
				}
				final String id = Integer.toHexString((session.getAccessToken() + what).hashCode());
				callback.onCompleted(new Response(new GraphUser() {
					@Override
					public String getId() {
						return id;
					}
				}, null));
			}
		});
	}

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}
}
