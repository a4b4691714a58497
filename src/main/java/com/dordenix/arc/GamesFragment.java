/*
 * Shows the games web page inside the Games tab, reusing the home layout with a games title and
 * the header back button hidden. onCreateView binds the inherited views, wires the close and back
 * clicks, then loads the URL only when the network is available, showing a toast otherwise.
 * logInSucceed reloads the page, and goBack lets the host activity's back press step through web
 * history before the activity finishes.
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

public class GamesFragment extends DistinctFragment {
	
	private static final String TAG = "GamesFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(
				getResId("arc_home_fragment", "layout"), container, false);
		this.mBackButton = (ImageButton) v.findViewById(getResId("back_button",
				"id"));
		this.mTitleText = (TextView) v.findViewById(getResId("title_text", "id"));
		this.mCloseButton = (ImageButton) v.findViewById(getResId("close_button",
				"id"));
		this.webView = (WebView) v.findViewById(getResId("webview", "id"));
		this.mWebWaitProgress = (ProgressBar)v.findViewById(getResId("webWaitProgress", "id"));
		this.mLogoutButton = (Button)v.findViewById(getResId("logout_button", "id"));
		
		this.mActivity = this.getActivity();

		// The back button is hidden because web navigation is handled by goBack from the activity
		// instead.
		this.mTitleText.setText(getResId("games", "string"));
		this.mBackButton.setVisibility(View.GONE);

		//click actions;
		setViewsActions();
		
		loadWebView();
		
		return v;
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
		if (!NetworkUtil.getInstance(mActivity).isNetworkOK()) {
			Toast.makeText(mActivity,
					getString(getResId("net_error", "string")),
					Toast.LENGTH_SHORT).show();
		} else {
			webView.loadUrl(ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_GAMES, getActivity()));
		}

	}

	
	private void setViewsActions() {
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// closeArcNotification runs after finish is requested, and the fade animation
				// replaces the default exit transition.
				mActivity.finish();
				closeArcNotification();
		        mActivity.overridePendingTransition( getResId("fade", "anim") ,getResId("hold", "anim") );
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
		// Returns the Games tab id so the fragment maps to its slot in FunctionActivity.
		return FunctionActivity.TAB_GAMES;
	}

	@Override
	public boolean goBack() {
		// Returns true only when a web history step was taken, which keeps the activity open;
		// false lets it finish.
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
