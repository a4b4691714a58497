/*
 * Base class for the hub's tab pages. Each page lazily builds one WebViewManager over the
 * subclass's web view and progress bar, paired with a FaceBookHelper. Distinct URLs from the page
 * come back through handleMessageUrl, which turns unread-count URLs into badge callbacks on the
 * hosting activity and sends mail links to FunctionActivity. Subclasses call super.onCreateView
 * first so that mActivity is set before any resource lookup or manager creation.
 */
package com.dordenix.arc;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.Constants;
import com.dordenix.arc.sdk.FaceBookHelper;
import com.dordenix.arc.sdk.WebViewManager;

/**
 * Base of the hub's tab pages. Each page runs through a WebViewManager whose distinct URLs go to
 * handleMessageUrl: the unread counts reach the hosting activity's badges, and a mail link reaches
 * the hub's support mail.
 */
public abstract class DistinctFragment extends Fragment {
	protected ImageButton mBackButton;
	protected TextView mTitleText;
	protected ImageButton mCloseButton;
	protected WebView webView;
	protected ProgressBar mWebWaitProgress;
	protected Button mLogoutButton;
	protected Activity mActivity;
	/**
	 * All pages share the SDK's single instance.
	 */
	protected ArcSDK arcSDK = ArcSDK.getInstance();
	private WebViewManager mWebViewManager;

	/**
	 * Badge counts that the pages report.
	 */
	public interface OnNumChangeListener {
		void onNewGamesNumChanged(int num);

		void onMessagesNumChanged(int num);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mActivity = getActivity();
		return null;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so mActivity and the subclass's web view already exist when the
		// manager is built.
		getWebViewManager();
	}

	/**
	 * Builds the manager only once; later calls, such as loadWebView, reuse it.
	 */
	private WebViewManager getWebViewManager() {
		if (mWebViewManager == null) {
			FaceBookHelper faceBookHelper = new FaceBookHelper(mActivity);
			// The helper is started before the manager gets it.
			faceBookHelper.onCreate(null);
			mWebViewManager = new WebViewManager(getWebView(), getProgressView(),
					new WebViewManager.WebViewInterface() {
						@Override
						public void onLogInSucceed() {
							logInSucceed();
						}

						@Override
						public void onLogoutSucceed() {
						}

						@Override
						public void buttonStatus() {
						}

						@Override
						public boolean handleDistinctUrl(String url) {
							return handleMessageUrl(url);
						}
					}, faceBookHelper, mActivity);
			// The helper and the manager refer to each other, so the back link can only be set
			// after the manager is built.
			faceBookHelper.setWebViewManager(mWebViewManager);
		}
		return mWebViewManager;
	}

	protected int getResId(String name, String type) {
		return mActivity.getResources().getIdentifier(name, type, mActivity.getPackageName());
	}

	protected void loadWebView(String url) {
		getWebViewManager().loadWebView(url);
	}

	/**
	 * Returns true when the URL was handled here.
	 */
	protected boolean handleMessageUrl(String url) {
		// The count is whatever follows the prefix: the prefix followed by " 3" yields 3 after the
		// trim in parseNum.
		if (url.startsWith(Constants.RESULT_UNREAD_MESSAGE_NUM)) {
			if (mActivity instanceof OnNumChangeListener) {
				((OnNumChangeListener) mActivity).onMessagesNumChanged(
						parseNum(url.substring(Constants.RESULT_UNREAD_MESSAGE_NUM.length())));
			}
			// The URL counts as handled even when the activity takes no badge callbacks, so the
			// page never follows it.
			return true;
		} else if (url.startsWith(Constants.RESULT_UNREAD_NEW_GAME_NUM)) {
			if (mActivity instanceof OnNumChangeListener) {
				((OnNumChangeListener) mActivity).onNewGamesNumChanged(
						parseNum(url.substring(Constants.RESULT_UNREAD_NEW_GAME_NUM.length())));
			}
			return true;
		} else if (url.startsWith("mailto:") && mActivity instanceof FunctionActivity) {
			((FunctionActivity) mActivity).getEmailAddressFromNet();
			return true;
		}
		return false;
	}

	private int parseNum(String num) {
		try {
			// Text that is not a number, such as "" or "abc", gives a count of 0 instead of an
			// exception.
			return Integer.parseInt(num.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/**
	 * Tells the game that the hub closed.
	 */
	protected void closeArcNotification() {
		if (arcSDK.getListener() != null) {
			arcSDK.getListener().onCloseArcInterface();
		}
	}

	protected abstract WebView getWebView();

	protected abstract ProgressBar getProgressView();

	public abstract int getShownIndex();

	/**
	 * Returns true when the page went back in its history.
	 */
	public abstract boolean goBack();

	protected abstract void logInSucceed();
}
