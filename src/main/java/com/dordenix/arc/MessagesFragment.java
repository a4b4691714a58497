/*
 * Shows the SDK's messages page in a WebView inside a fragment built on the shared
 * arc_home_fragment layout. onCreateView binds the widgets into fields inherited from
 * DistinctFragment, sets the title, wires the buttons and then loads the page, so every field must
 * be bound before loadWebView runs. The URL comes from ArcSDK.formatCommonUrl with the messages
 * constant. After a successful login, logInSucceed calls loadWebView again, so a failed load is
 * retried.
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

public class MessagesFragment extends DistinctFragment {

	private static final String TAG = "MessagesFragment";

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

		// mActivity is captured before setViewsActions and loadWebView run, because both use it
		// for the close action, the network check and the toast.
		mActivity = getActivity();
		mTitleText.setText(getResId("message", "string"));
		// The back button stays hidden, and page history is stepped back through goBack() instead.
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
		// With no network, only the toast is shown and the WebView stays empty until loadWebView
		// runs again.
		if (!NetworkUtil.getInstance(mActivity).isNetworkOK()) {
			Toast.makeText(
					mActivity,
					getString(getResId("net_error", "string")),
					Toast.LENGTH_SHORT).show();
			return;
		}
		webView.loadUrl(ArcSDK.getInstance().formatCommonUrl(
				Constants.PW_URL_MESSAGES, getActivity()));
	}

	private void setViewsActions() {
		mCloseButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mActivity.finish();
				closeArcNotification();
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
		return 4;
	}

	@Override
	public boolean goBack() {
		// Returns true only after stepping the WebView back one page. Returns false when the view
		// is not bound yet or has no history.
		if (null != webView && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void logInSucceed() {
		loadWebView();
	}

}
