/*
 * Shows the SDK's support page in a WebView, using the same shared arc_home_fragment layout and
 * fields inherited from DistinctFragment. onCreateView binds the widgets, sets the support title,
 * wires the close and back buttons and only then calls loadWebView, which needs the bound WebView.
 * The URL is built by ArcSDK.formatCommonUrl from the support constant. Without network a toast
 * replaces the load, and since logInSucceed is empty here, nothing in this class retries it.
 */
package com.dordenix.arc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.Constants;
import com.dordenix.arc.utils.NetworkUtil;

public class SupportFragment extends DistinctFragment {

	private static final String TAG = "SupportFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(getResId("arc_home_fragment", "layout"),
				container, false);
		mBackButton = (ImageButton) view.findViewById(getResId("back_button",
				"id"));
		mTitleText = (TextView) view.findViewById(getResId("title_text", "id"));
		mCloseButton = (ImageButton) view.findViewById(getResId("close_button",
				"id"));
		webView = (WebView) view.findViewById(getResId("webview", "id"));
		mWebWaitProgress = (ProgressBar) view.findViewById(getResId(
				"webWaitProgress", "id"));
		mLogoutButton = (Button) view.findViewById(getResId("logout_button",
				"id"));

		// The back button is hidden, so page history is stepped back through goBack() rather than
		// this button.
		mTitleText.setText(getResId("support", "string"));
		mBackButton.setVisibility(View.GONE);
		setViewsActions();
		loadWebView();
		return view;
	}

	@Override
	protected WebView getWebView() {
		return webView;
	}

	@Override
	protected ProgressBar getProgressView() {
		return mWebWaitProgress;
	}

	private void loadWebView() {
		// With no network the method returns after the toast, leaving the page unloaded.
		if (!NetworkUtil.getInstance(mActivity).isNetworkOK()) {
			Toast.makeText(
					mActivity,
					getString(getResId("net_error", "string")),
					Toast.LENGTH_SHORT).show();
			return;
		}
		webView.loadUrl(ArcSDK.getInstance().formatCommonUrl(
				Constants.PW_URL_SUPPORT, getActivity()));
	}

	private void setViewsActions() {

		mCloseButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The notification is closed before the host activity finishes, and then the
				// fade/hold animations replace the default exit transition.
				closeArcNotification();
				mActivity.finish();
				mActivity.overridePendingTransition(getResId("fade", "anim"),
						getResId("hold", "anim"));
			}
		});
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});
	}

	@Override
	public int getShownIndex() {
		return 2;
	}

	@Override
	public boolean goBack() {
		// Returns true only when the WebView was bound and had a page to go back to. Otherwise
		// returns false without doing anything.
		if (null != webView && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void logInSucceed() {

	}
}
