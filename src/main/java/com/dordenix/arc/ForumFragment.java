/*
 * Forum tab: inflates the shared page layout and finds its views by resource name in the host
 * package. It loads the forum URL when the view is created and again after a login. The close
 * button finishes the hosting activity and tells the game the hub closed. Back navigation goes
 * through the web view's history.
 */
package com.dordenix.arc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.Constants;
import com.dordenix.arc.utils.NetworkUtil;

/**
 * Forum tab page, shown in a web view.
 */
public class ForumFragment extends DistinctFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super call sets mActivity, which getResId below needs.
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(getResId("arc_home_fragment", "layout"), container, false);
		mBackButton = (ImageButton) view.findViewById(getResId("back_button", "id"));
		mTitleText = (TextView) view.findViewById(getResId("title_text", "id"));
		mCloseButton = (ImageButton) view.findViewById(getResId("close_button", "id"));
		webView = (WebView) view.findViewById(getResId("webview", "id"));
		mWebWaitProgress = (ProgressBar) view.findViewById(getResId("webWaitProgress", "id"));

		// The back button is hidden because goBack handles back navigation instead.
		mTitleText.setText(getResId("forum", "string"));
		mBackButton.setVisibility(View.GONE);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// overridePendingTransition is called right after finish, so the fade and hold
				// animations apply to this exit.
				mActivity.finish();
				closeArcNotification();
				mActivity.overridePendingTransition(getResId("fade", "anim"), getResId("hold", "anim"));
			}
		});
		// Loads directly into the web view, not through the base class's manager.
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
		// When offline, only a toast shows and the page stays blank until a later call, such as
		// the one from logInSucceed, finds a network.
		if (!NetworkUtil.getInstance(mActivity).isNetworkOK()) {
			Toast.makeText(mActivity, getString(getResId("net_error", "string")), Toast.LENGTH_SHORT).show();
		} else {
			webView.loadUrl(ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_FORUM, getActivity()));
		}
	}

	@Override
	public int getShownIndex() {
		return FunctionActivity.TAB_FORUM;
	}

	@Override
	public boolean goBack() {
		// The null check covers a goBack call that comes before onCreateView has set webView.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	protected void logInSucceed() {
		loadWebView();
	}
}
