/*
 * Full-screen login screen that loads the login URL into a WebView and wires that WebView to a
 * FaceBookHelper through a WebViewManager. onCreate records device info, applies the window and
 * orientation settings, then builds the helper and the manager and links them to each other. When
 * the manager reports a successful login the activity finishes. Lifecycle calls and activity
 * results are passed on to the helper.
 */
package com.dordenix.arc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.LoggingBehavior;
import com.facebook.Settings;
import com.dordenix.arc.business.DeviceInfo;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.Constants;
import com.dordenix.arc.sdk.FaceBookHelper;
import com.dordenix.arc.sdk.PWEnvironment;
import com.dordenix.arc.sdk.WebViewManager;
import com.dordenix.arc.storage.ArcSharedPreference;
import com.dordenix.arc.utils.NetworkUtil;

public class LoginActivity extends Activity {

    private static final String TAG = "LoginActivity";
    private static final String PLATFORM_KEY = "platform_key";
    private WebView mWebView;
    private ProgressBar mWebProgress;
    private TextView mDebugText;
    private ArcSDK mArcSDK;
    private FaceBookHelper faceBookHelper;
    private WebViewManager webViewManager;
    private Context context;

    /**
     * Starts the screen with the platform number stored under PLATFORM_KEY.
     */
    public static void startLoginActivity(Activity activity, int platform) {
        Intent i = new Intent(activity, LoginActivity.class);
        i.putExtra(PLATFORM_KEY, platform);
        activity.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mArcSDK = ArcSDK.getInstance();
        context = this;
        // fills the static DeviceInfo fields
        new DeviceInfo(context);
        ArcSharedPreference.saveUUId(context, DeviceInfo.DEVICEID);
        // Lets the Facebook SDK include access tokens in its logs.
        Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        // Without network the net_error toast is shown and finish is requested.
        if (!NetworkUtil.getInstance(context).isNetworkOK()) {
            Toast.makeText(context, getString(getResId("net_error", "string")), Toast.LENGTH_SHORT)
                    .show();
            finish();
        }
        // Window features must be requested before setContentView is called.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // UNSPECIFIED means no orientation was configured, so the system default is kept.
        if (mArcSDK.getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
            setRequestedOrientation(mArcSDK.getScreenOrientation());
        }
        setContentView(getResId("arc_logain", "layout"));

        initViews();

        faceBookHelper = new FaceBookHelper(this);
        faceBookHelper.onCreate(savedInstanceState);
        // The manager is built with the helper, and the helper is given the manager only after the
        // manager exists.
        webViewManager = new WebViewManager(mWebView, mWebProgress, new WebViewManager.WebViewInterface() {
            @Override
            public void onLogInSucceed() {
                // A successful login closes this screen; the other callbacks do nothing here.
                LoginActivity.this.finish();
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
            }
        }, faceBookHelper, this);
        faceBookHelper.setWebViewManager(webViewManager);

        // Clears the WebView cache, including files on disk, before the login page loads.
        mWebView.clearCache(true);
        loadWebView();

        Log.d(TAG, "onCreate");
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed");
        // Back walks WebView history first; when none is left, the screen closes only if the SDK
        // has not disabled the back key.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            if (!mArcSDK.isDisableKeyBack()) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        faceBookHelper.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        faceBookHelper.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        faceBookHelper.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the Facebook helper receives results; the superclass method is not called.
        faceBookHelper.onActivityResult(requestCode, resultCode, data);
    }

    private void loadWebView() {
        String url = ArcSDK.getInstance().formatCommonUrl(Constants.PW_URL_LOGIN, getApplication());
        mWebView.loadUrl(url);
        mWebProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up a resource ID by name and type in this app's package; Android returns 0 when no
     * such resource exists.
     */
    protected int getResId(String resouceName, String type) {
        return getResources()
                .getIdentifier(resouceName, type, getPackageName());
    }

    private void initViews() {
        mWebView = (WebView) findViewById(getResId("login_webview", "id"));
        mWebProgress = (ProgressBar) findViewById(getResId("web_wait_progress", "id"));
        mDebugText = (TextView) findViewById(getResId("debug_view", "id"));

        // The transparent background with zero alpha lets the layout behind the page show through.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.getBackground().setAlpha(0);
        mWebView.setHorizontalScrollBarEnabled(false);

        ArcSDK arcSdk = ArcSDK.getInstance();
        // The debug label is shown only in the debug environment.
        if (arcSdk.getSDKEnvironment() == PWEnvironment.PW_EnvironmentDebug) {
            mDebugText.setVisibility(View.VISIBLE);
        } else {
            mDebugText.setVisibility(View.GONE);
        }
    }
}
