/*
 * Shows a login web page in a centred, focusable PopupWindow over the given Activity. The
 * constructor builds the window once, wires a WebViewManager to its WebView and progress bar, and
 * hands that manager to the FaceBookHelper. show then only loads a URL into that same window. The
 * popup closes when the manager reports login or logout success, when close is called, or on the
 * back key once the web history is used up.
 */
package com.dordenix.arc.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;

public class LogInPop{
	private PopupWindow window ;
	private WebViewManager mWebViewManager;
	private FaceBookHelper faceBookHelper;
	private Activity mActivity;
	private ArcSDK mArcSDK;
	public LogInPop(FaceBookHelper fBLifeCycle , Activity activity) {
		this.faceBookHelper = fBLifeCycle;
		mActivity = activity;
		mArcSDK = ArcSDK.getInstance();
		// Runs in the constructor, so window and mWebViewManager are set before any other method
		// is called.
		initLoginWindows(mActivity);
	}
	
	protected void initLoginWindows(Activity mActivity) {
		LayoutInflater layoutInflater = mActivity.getLayoutInflater();
        // Layout, ids and dimensions are looked up by name at runtime through getResId; a name
        // that is not found gives 0.
        View loginPopWindow = layoutInflater.inflate(getResId("popwindows", "layout"), null, false);
        final WebView webView = (WebView)loginPopWindow.findViewById(getResId("login_webview", "id"));
        ProgressBar webProgress = (ProgressBar)loginPopWindow.findViewById(getResId("web_wait_progress", "id"));
      
        int width  = (int) mActivity.getResources().getDimension(getResId("pop_windows_width", "dimen"));
        int height = (int) mActivity.getResources().getDimension(getResId("pop_windows_height", "dimen"));
        
        
		// The last argument true makes the popup focusable, so it receives the key events the back
		// handling below needs.
		window = new PopupWindow(loginPopWindow, width, height ,true);
		
        loginPopWindow.setFocusableInTouchMode(true);
		window.setFocusable(true);
		window.setTouchable(true);
		window.setOutsideTouchable(false);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				
			}
		});
		
		loginPopWindow.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // Only the key-up of BACK counts, so one press acts once. Back first steps through
		        // the WebView history, then closes the popup unless ArcSDK disables the back key.
		        // Returning false passes the key on.
		        if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP ){
		        	if(webView != null && webView.canGoBack()==true){
		        		webView.goBack();
						return true;
					}
		        	
		        	if(mArcSDK.isDisableKeyBack() == false) { 
		        		window.dismiss();
			        	return true;
		        	}
		        }
				return false;
			}
		});
		
		// The listener reports login and logout success by closing the popup.
		mWebViewManager = new WebViewManager(webView, webProgress, new WebViewManager.WebViewInterface() {

			@Override
			public void onLogInSucceed() {
				window.dismiss();
			}

			@Override
			public void buttonStatus() {
				
			}

			@Override
			public void onLogoutSucceed() {
				window.dismiss();				
			}

			@Override
			public boolean handleDistinctUrl(String url) {
				return false;
			}
		}, faceBookHelper, mActivity);
		// The FaceBookHelper gets this manager so it can drive the same WebView.
		faceBookHelper.setWebViewManager(mWebViewManager);
		window.update();
	}

	/**
	 * Returns whether a visible popup was actually closed.
	 */
	public boolean close() {
        if (window != null && window.isShowing()) {
            window.dismiss();
            return true;
        } else {
            return false;
        }
    }
	
	protected int getResId(String resName, String resType) {

        return mActivity.getResources().getIdentifier(resName, resType,
                mActivity.getPackageName());
    }
	
	
	public void show(View relativeLayout , String url){
		// A call while the popup is visible is ignored along with its URL, so a second show does
		// not reload the page.
		if(window != null && window.isShowing() == false){
			window.showAtLocation(relativeLayout, Gravity.CENTER, 0, 0);
			mWebViewManager.loadWebView(url);
		}
	}
	
	public boolean isShowing(){
		return window.isShowing();
	}
}
