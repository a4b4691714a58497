package com.dordenix.arc.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.Session;
import com.dordenix.arc.LogoutActivity;
import com.dordenix.arc.business.GameScanner;
import com.dordenix.arc.net.HttpManager;
import com.dordenix.arc.service.CheckLoginStatusService;
import com.dordenix.arc.storage.ArcSharedPreference;
import com.dordenix.arc.utils.LogUtils;
import com.dordenix.arc.utils.StringUtil;

import java.security.InvalidParameterException;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewManager extends WebViewClient{
	private WebView webView;
	private ProgressBar webProgress;
	private WebViewInterface webViewInterface;
	private FaceBookHelper fbLifeCycle;
	private static final String TAG = "WebViewManager";
	private Activity mActivity;
	private ArcSDK mArcSDK;
	private String mFBLogainUrl = "";
	private final String FBTOKEN_URL = "&fb_sdk_login=1&fb_access_token=";
	/**
	 * Null until a cookie is seen, then replaced only by a longer cookie string; copied into
	 * UserInfo when a login is parsed.
	 */
	private String mWebViewCookie = null;
	private boolean mFBLogin = false;

	public WebViewManager(WebView webView, ProgressBar webProgress,
                          WebViewInterface webViewInterface, FaceBookHelper fbLifeCycle, Activity activity) {
		this.webView = webView;
		this.webProgress = webProgress;
		mActivity = activity;
		this.webViewInterface = webViewInterface;
		this.fbLifeCycle = fbLifeCycle;
		mArcSDK = ArcSDK.getInstance();
		setUpWebView();
	}

	/**
	 * Needs a non-null session. The contains check appends the token only once per stored URL, so
	 * a repeated call is a no-op until a new fbsdk-login command replaces mFBLogainUrl. For a
	 * stored URL "X", the loaded URL becomes "X&fb_sdk_login=1&fb_access_token=" followed by the
	 * token.
	 */
	protected void updateForFB(Session session) {
		if (!StringUtil.isNullOrEmpty(mFBLogainUrl)) {
			if (!mFBLogainUrl.contains(FBTOKEN_URL)) {
				mFBLogainUrl += FBTOKEN_URL + session.getAccessToken();
				webView.loadUrl(mFBLogainUrl);
				mFBLogin = true;
				webProgress.setVisibility(View.VISIBLE);
			}
		}
	}

	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	private void setUpWebView() {
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setSavePassword(false);
		webSettings.setSaveFormData(false);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportZoom(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setUseWideViewPort(false);
		// LOAD_CACHE_ELSE_NETWORK serves cached copies, even expired ones, and goes to the network
		// only when nothing is cached.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		// Requests focus on every progress update so the WebView keeps focus, which the
		// OnKeyListener below needs in order to receive the back key.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				view.requestFocus();
			}
		});
		// We need to set a webviewclient to ensure the initial load of the page
		// uses the webview
		webView.setWebViewClient(this);

		webView.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Acts on key-up only. It returns true after going back in history or finishing
				// the activity. With no history and back disabled in ArcSDK, it returns false so
				// the event takes its default path.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					if (webView.canGoBack()) {
						webView.goBack();
					} else if (!mArcSDK.isDisableKeyBack()) {
						mActivity.finish();
					} else {
						return false;
					}
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * The WebView stays hidden behind the progress bar until onPageFinished swaps them back.
	 */
	public void loadWebView(String url) {
		webView.loadUrl(url);
		webView.setVisibility(View.GONE);
		webProgress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		LogUtils.d(TAG, "start url:" + url);

		CookieManager cookieManager = CookieManager.getInstance();
		// A cookie replaces the stored one only when it is non-empty and the stored one is empty
		// or shorter. With "a=1" stored, "a=1; b=2" replaces it, but "c=3" does not.
		if (!TextUtils.isEmpty(cookieManager.getCookie(url))) {
			if (TextUtils.isEmpty(mWebViewCookie)
					|| (!TextUtils.isEmpty(mWebViewCookie)
							&& mWebViewCookie.length() < cookieManager.getCookie(url)
							.length())) {
				mWebViewCookie = cookieManager.getCookie(url);
			}
			LogUtils.d(TAG,
					"onPageStarted:" + url);
		}
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		webView.setVisibility(View.VISIBLE);
		webProgress.setVisibility(View.GONE);

		// An exact match on the home URL while RuntimeData reports a login tells the host that
		// login succeeded.
		if (url.equals(Constants.PW_URL_HOMES)
                && RuntimeData.getInstance().isLoggedIn()) {
			webViewInterface.onLogInSucceed();
		}

		CookieManager cookieManager = CookieManager.getInstance();
		if (!TextUtils.isEmpty(cookieManager.getCookie(url))) {
			if (TextUtils.isEmpty(mWebViewCookie)
					|| (!TextUtils.isEmpty(mWebViewCookie)
							&& mWebViewCookie.length() < cookieManager.getCookie(url)
							.length())) {
				mWebViewCookie = cookieManager.getCookie(url);
			}
			LogUtils.d(TAG,
					"onPageFinished:" + url);

			// The host's button refresh runs only when the finished URL has cookies.
			webViewInterface.buttonStatus();
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtils.d(TAG, "shouldOverrideUrlLoading:" + url);
		setUserCookie(url);
		// setUserCookie runs first so mWebViewCookie is current before handleUrl parses a login.
		// The host gets the first chance to claim the URL, and short-circuiting skips handleUrl
		// when it does. Returning true stops the WebView from loading the URL itself.
		return webViewInterface.handleDistinctUrl(url) || handleUrl(url);
	}

    private void setUserCookie(String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        // Uses the same longer-cookie rule as the page callbacks, then pushes the result into the
        // current UserInfo if one exists.
        if (!TextUtils.isEmpty(cookieManager.getCookie(url)) && (TextUtils.isEmpty(mWebViewCookie)
                || (!TextUtils.isEmpty(mWebViewCookie) && mWebViewCookie.length() < cookieManager.getCookie(url).length()))) {
            mWebViewCookie = cookieManager.getCookie(url);
        }

        UserInfo userInfo = RuntimeData.getInstance().getUserInfo();
        if (userInfo != null && !TextUtils.isEmpty(mWebViewCookie)) {
            userInfo.setCookie(mWebViewCookie);
        }

        LogUtils.d(TAG, "shouldOverrideUrlLoading:" + url);
    }

    /**
     * Branches are tested in order and the first match wins. Most use contains, so a URL holding
     * an earlier pattern never reaches a later branch. It returns false when nothing matches, and
     * the WebView then loads the URL normally.
     */
    private boolean handleUrl(String url) {
        boolean handled = false;
        if (url.contains("pwearc://opensafari-")) {
            // open url in an external browser
            String replaceString = "pwearc://opensafari-";
            String url_web = url.replace(replaceString, "");
            try {

                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                if(url_web.contains("http//")){
                    url_web = url_web.replace("http//", "http://");
                }
                Uri content_url = Uri.parse(url_web);
                Log.d("url",url_web);
                intent.setData(content_url);
                // Below API 17 the intent targets the stock browser activity by class name. A
                // failure to start is only printed, and the URL still counts as handled.
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1){
                    intent.setClassName("com.android.browser","com.android.browser.BrowserActivity");
                }
                mActivity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            handled = true;
        }else if (url.equals("pwearc://loginstatus-logout")) {
            //logout succeed
            RuntimeData.getInstance().logOut(mActivity);
            CheckLoginStatusService.stopCheckLoginStatusService(mActivity);
            mArcSDK.onLogOutSuccess();
            mFBLogin = false;
            webViewInterface.onLogoutSucceed();

            ArcSharedPreference.clear(mActivity);
            handled = true;
        } else if (url.contains("mailto:")) {
            //support to open email client to send message
            Intent mailTo = new Intent(Intent.ACTION_SENDTO);
            mailTo.setData(Uri.parse(url));
            mailTo.putExtra(Intent.EXTRA_SUBJECT, "Subject");
            mailTo.putExtra(Intent.EXTRA_TEXT, "Content");
            // The mail intent starts only if some app resolves it; otherwise the URL is consumed
            // silently.
            if (mailTo.resolveActivity(mActivity.getPackageManager()) != null) {
                mActivity.startActivity(mailTo);
            }
            handled = true;
        } else if (url.contains("pwearc://fbsdk-login")) {
            //facebook login
            fbLifeCycle.onClickFBLogin(null);
            // The prefix is swapped for the home base URL and kept until updateForFB adds the
            // access token.
            mFBLogainUrl = url.replace("pwearc://fbsdk-login", Constants.PW_URL_HOME_TO_REPLACE);
            handled = true;
        } else if (url.contains("pwearc://fbsdk-logout")) {
            //facebook logout
            webView.clearCache(true);
            handled = true;
        } else if(url.contains("pwearc://registerstatus-start")){
            //start register
            if (mArcSDK.getListener() != null) {
                mArcSDK.getListener().onStartRegister();
            }
            handled = true;

        }else if(url.contains("pwearc://registerstatus-failed")){
            //failed to register
            if (mArcSDK.getListener() != null) {
                mArcSDK.getListener().onFailedRegister();
            }

            handled = true;
        }else if(url.contains("pwearc://registerstatus-finish")){
            //finish register
            if (mArcSDK.getListener() != null) {
                mArcSDK.getListener().onFinishRegister();
            }

            handled = true;

        }else if(url.contains("pwearc://fbconnectstatus-success")){
            if(mArcSDK.getListener() != null){
                mArcSDK.getListener().onFacebookConnectSuccess();
            }

            // The host is told login succeeded after both a connect success and a cancel.
            webViewInterface.onLogInSucceed();

            handled = true;
        }else if(url.contains("pwearc://fbconnectstatus-cancel")){
            if(mArcSDK.getListener() != null){
                mArcSDK.getListener().onFacebookConnectCanceled();
            }

            webViewInterface.onLogInSucceed();

            handled = true;
        }else if(url.contains("pwearc://fbconnectstatus-start")){
            if(mArcSDK.getListener() != null){
                mArcSDK.getListener().onFacebookConnectStart();
            }
            handled = true;
        }else if(url.contains("pwearc://fbconnectstatus-failed")){
            if(mArcSDK.getListener() != null){
                mArcSDK.getListener().onFacebookConnectFailed();
            }
            handled = true;
        }else if (url.contains("pwearc://pagetitle-") && !RuntimeData.getInstance().isLoggedIn() & !mFBLogin) {
            //home page shown while logged out locally: restart the login
            String replaceString = "pwearc://pagetitle-";
            String title = url.replace(replaceString, "");
            if (title.equals("Home")) {
                reLoginArc();
            }
            webViewInterface.onLogInSucceed();
            handled = true;
        } else if (url.contains("pwearc://loginstatus-guest:") || url.contains("pwearc://loginstatus-user:")
                || url.contains("pwearc://loginstatus-upgradeAccount:") || url.contains("pwearc://loginstatus-facebook:")) {
            // Guest login fetches the account over the network asynchronously. The other types are
            // parsed straight from the URL and start the periodic login-status service.
            // onLogInSucceed runs immediately, before the guest request returns.
            if (url.contains("pwearc://loginstatus-guest:")) {
                //pwearc://loginstatus-guest
                logInAsGuest();
            } else {
                //pwearc://loginstatus-user
                executeAccountUrl(url);

                CheckLoginStatusService.startCheckLoginStatusService(mActivity);
            }

            webViewInterface.onLogInSucceed();
            handled = true;
        } else if (url.equals(Constants.PW_URL_HOMES)
                && RuntimeData.getInstance().isLoggedIn()) {
            //if in home page and local status is loggedIn
            webViewInterface.onLogInSucceed();
            handled = true;
        } else if (url.contains("pwearc://playgamekey-")) {
            //open game
            GameScanner scanner = new GameScanner(mActivity);
            String appName = url.replace("pwearc://playgamekey-", "");
            // An installed package is launched directly. Otherwise its store page opens through a
            // market URI, falling back to the web store page when no app handles the market
            // scheme.
            if (scanner.isAvilible(appName)) {
                Intent intent = mActivity.getPackageManager().getLaunchIntentForPackage(appName);
                mActivity.startActivity(intent);
            } else {
                String appPackageName = getPackageName(appName);
                LogUtils.d("appPackageName", appPackageName);
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
            }
            handled = true;
        }
        return handled;
    }

    private void reLoginArc(){
		LogoutActivity.startLogoutActivity(mActivity);
	}

	/**
	 * A value holding the store-details prefix (written with "https//") is cut down to the id
	 * after it; any other value is returned unchanged.
	 */
	private String getPackageName(String appName){
		if(appName.contains("https//play.google.com/store/apps/details?id=")){
			appName = appName.replace("https//play.google.com/store/apps/details?id=", "");
		}

		return appName;
	}

	private void logInAsGuest() {
		HttpManager httpManager = new HttpManager(mActivity);
		// Builds the request URL through formatCommonUrl. The response's string form is parsed as
		// JSON, and errors are only logged, so a failed request stores no user.
		String url = ArcSDK.getInstance().formatCommonUrl(
				Constants.PW_URL_LOGIN_AS_GUEST, mActivity);
		httpManager.logInAsGuest(url, new Response.Listener() {
			@Override
			public void onResponse(Object loginInfo) {
				String jsonStr = loginInfo.toString();
				executeGuestAccountUrl(jsonStr);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, "log in as guest failed, error:" + error);
			}
		});
	}

	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		LogUtils.d("onLoadResource", url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Only the WebView is hidden; the progress bar keeps its current state.
		view.setVisibility(View.GONE);
		if (mArcSDK.getListener() != null) {
			mArcSDK.getListener().onFiledRequest();
		}
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		// Every certificate error cancels the load, so no page with an SSL error is shown.
		handler.cancel();
	}

	/**
	 * Callbacks to the hosting screen. handleDistinctUrl returns true to claim a URL before
	 * handleUrl sees it.
	 */
	public interface WebViewInterface {
		public void onLogInSucceed();

		public void onLogoutSucceed();

		public void buttonStatus();

		public boolean handleDistinctUrl(String url);
	}

	/**
	 * The argument is JSON text. Its "loginstatus" value must split on ":" into exactly five
	 * parts, read as index 1 uid, 2 name, 3 game key and 4 email. For "p:u1:n1:k1:e1", the uid is
	 * "u1" and the email is "e1".
	 */
	private void executeGuestAccountUrl(String url) {
		try {
			JSONObject jsonObject = new JSONObject(url);
			url = jsonObject.getString("loginstatus");
			String[] userArray = url.split(":");
			if (userArray == null || userArray.length != 5) {
				throw new InvalidParameterException(
						"parameter number should be 6, but got "
								+ (userArray == null ? "null" : userArray.length));
			}

			UserInfo userInfo = new UserInfo();
			userInfo.setUserType(PWUserType.Guest);
			userInfo.setUid(userArray[1]);
			userInfo.setName(userArray[2]);
			userInfo.setGameKey(userArray[3]);
			userInfo.setEmail(userArray[4]);
			userInfo.setCookie(mWebViewCookie);

			RuntimeData.getInstance().setUserInfo(mActivity, userInfo);
			LogUtils.d(TAG, userInfo.toString());
			mArcSDK.onLoginSuccess();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException ne) {
			ne.printStackTrace();
		} catch (InvalidParameterException paramError) {
			Log.e(TAG, "login as guest error:" + paramError.getMessage());
		}
	}

	private void executeAccountUrl(String url) {
		String[] loginArray = url.split(":");
		if (loginArray == null || loginArray.length != 6) {
			Log.e(TAG,
					"login as guest error:parameter number should be 6, but got "
							+ (loginArray == null ? "null" : loginArray.length));
			if (loginArray == null || loginArray.length < 6) {
				return;
			}
		}

		// Reuses the stored UserInfo when present, so only the fields set below change.
		UserInfo userInfo = RuntimeData.getInstance().getUserInfo();
		if (userInfo == null) {
			userInfo = new UserInfo();
		}

		if (url.contains("pwearc://loginstatus-guest:")) {
			userInfo.setUserType(PWUserType.Guest);
		} else if (url.contains("pwearc://loginstatus-user:") || url.contains("pwearc://loginstatus-upgradeAccount:")) {
			userInfo.setUserType(PWUserType.PWE_User);
		} else if (url.contains("pwearc://loginstatus-facebook:")) {
			userInfo.setUserType(PWUserType.FACEBOOK_User);
		}

		userInfo.setUid(loginArray[2]);
		userInfo.setName(loginArray[3]);
		userInfo.setGameKey(loginArray[4]);
		userInfo.setEmail(loginArray[5]);
		// The cookie comes from setUserCookie, which runs just before handleUrl in
		// shouldOverrideUrlLoading.
		userInfo.setCookie(mWebViewCookie);

		RuntimeData.getInstance().setUserInfo(mActivity, userInfo);
		LogUtils.d(TAG, userInfo.toString());
		mArcSDK.onLoginSuccess();
	}
}
