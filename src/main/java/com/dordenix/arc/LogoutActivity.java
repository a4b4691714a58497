/*
 * Logout screen that loads the logout URL into a hidden WebView while a progress bar shows, and
 * signs out of Facebook at the same time. A WebViewManager drives the page and finishes the
 * activity when it reports either a login or a logout success. Back handling and window setup
 * follow the same rules as the login screen.
 */
package com.dordenix.arc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AppEventsLogger;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.Constants;
import com.dordenix.arc.sdk.FaceBookHelper;
import com.dordenix.arc.sdk.PWEnvironment;
import com.dordenix.arc.sdk.WebViewManager;
import com.dordenix.arc.utils.CacheUtil;
import com.dordenix.arc.utils.NetworkUtil;

public class LogoutActivity extends Activity {
    private WebView mWebView;
    private ProgressBar mWebWaitProgress;
    private TextView mDebugText;
    private FaceBookHelper mFaceBookHelper;
    private WebViewManager mWebViewManager;
    private String mLogoutUrl;

    private ArcSDK mArcSDK;
    private Context mContext;

    /**
     * Starts the logout screen; no extras are passed.
     */
    public static void startLogoutActivity(Context activity) {
        Intent i = new Intent(activity, LogoutActivity.class);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mArcSDK = ArcSDK.getInstance();
        mContext = this;

        // Without network the net_error toast is shown and finish is requested.
        if (!NetworkUtil.getInstance(this).isNetworkOK()) {
            Toast.makeText(mContext, getString(getResId("net_error", "string")), Toast.LENGTH_SHORT).show();
            finish();
        }
        // initViews also sets up the window and calls setContentView, so it runs before the views
        // are used.
        initViews();
        mFaceBookHelper = new FaceBookHelper(this);
        // Both a login success and a logout success close this screen.
        mWebViewManager = new WebViewManager(mWebView, mWebWaitProgress, new WebViewManager.WebViewInterface() {
            @Override
            public void onLogInSucceed() {
                LogoutActivity.this.finish();
            }

            @Override
            public boolean handleDistinctUrl(String url) {
                return false;
            }

            @Override
            public void buttonStatus() {

            }

            @Override
            public void onLogoutSucceed() {
                LogoutActivity.this.finish();
            }
        }, mFaceBookHelper, this);
        // The page request starts before the Facebook logout call.
        loadWebView();
        mFaceBookHelper.facebookLogout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reports an app activation to Facebook app events each time the screen resumes.
        AppEventsLogger.activateApp(this);
    }

    @Override
    public void onBackPressed() {
        // Back walks WebView history first, then falls back to the system back unless the SDK
        // disables the back key.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (!mArcSDK.isDisableKeyBack()) {
                super.onBackPressed();
            }
        }
    }

    private void clearCache() {
        CacheUtil.clearCache(mContext, 0);
    }

    private void initViews() {
        // Window features must be requested before the setContentView call below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (mArcSDK.getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(mArcSDK.getScreenOrientation());
        }
        // Reuses the login layout and its view IDs.
        setContentView(getResId("arc_logain", "layout"));

        mWebView = (WebView) findViewById(getResId("login_webview", "id"));
        mWebWaitProgress = (ProgressBar) findViewById(getResId("web_wait_progress", "id"));
        mDebugText = (TextView) findViewById(getResId("debug_view", "id"));

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getBackground().setAlpha(0);

        ArcSDK arcSdk = ArcSDK.getInstance();
        if (arcSdk.getSDKEnvironment() == PWEnvironment.PW_EnvironmentDebug) {
            mDebugText.setVisibility(View.VISIBLE);
        } else {
            mDebugText.setVisibility(View.GONE);
        }
    }

    protected int getResId(String resouceName, String type) {
        return getResources()
                .getIdentifier(resouceName, type, getPackageName());
    }

    private void loadWebView() {
        // The built URL is kept in mLogoutUrl; the WebView stays hidden, so only the progress bar
        // is visible.
        mLogoutUrl = ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_LOGOUT, getApplication());
        mWebView.loadUrl(mLogoutUrl);
        mWebView.setVisibility(View.GONE);
        mWebWaitProgress.setVisibility(View.VISIBLE);
    }
}
