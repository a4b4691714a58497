// Stand-in for the Facebook SDK 3 share dialog (present only where the Facebook app is; this
// stand-in's presentation is logged).
package com.facebook.widget;

import android.app.Activity;
import android.util.Log;

public class FacebookDialog {
	private final String name;

	private FacebookDialog(String name) {
		this.name = name;
	}

	public PendingCall present() {
		Log.i("Facebook", "share dialog " + name);
		return new PendingCall();
	}

	public static class PendingCall {
	}

	public static class ShareDialogBuilder {
		private String name;

		public ShareDialogBuilder(Activity activity) {
		}

		public ShareDialogBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public ShareDialogBuilder setDescription(String description) {
			return this;
		}

		public ShareDialogBuilder setLink(String link) {
			return this;
		}

		public FacebookDialog build() {
			return new FacebookDialog(name);
		}
	}
}
