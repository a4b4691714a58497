/*
 * Runs two account actions: linking Facebook to a signed-in PWE_User, and logging in as a guest
 * through HttpManager. guestUserQuickLogin and updateDeviceId send the same request and pass a
 * "success" reply to setLoginStatus, which builds a UserInfo from the colon-separated login status
 * and stores it through RuntimeData. Only the quick login shows the loading dialog, reports errors
 * with toasts and fires ArcSDK's login-success event. Replies arrive later through Volley
 * listeners, so the dialog field is shared between the call that shows it and the reply that hides
 * it.
 */
package com.dordenix.arc.sdk;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordenix.arc.bean.GuestLoginResult;
import com.dordenix.arc.net.HttpManager;
import com.dordenix.arc.utils.DialogUtil;
import com.dordenix.arc.utils.LogUtils;
import com.dordenix.arc.utils.NetworkUtil;
import com.dordenix.arc.utils.ResourceUtil;

public class GameCommonI implements IGameCommon {
    private static final String TAG = GameCommonI.class.getSimpleName();
    /**
     * Built on the first showLoading call and reused for later requests; only hideLoading
     * dismisses it.
     */
    private Dialog mLoadingDialog;

    @Override
    public void connectFacebookAccount(final Context context, FaceBookHelper faceBookHelper) {
        // Three outcomes: not logged in shows login_prompt; logged in but not a PWE_User shows
        // lib_not_arc_user; otherwise linking goes ahead.
        if (ArcSDK.getInstance().isLogin()) {
            if (ArcSDK.getInstance().getCurrentUser().getUserType().equals(PWUserType.PWE_User)) {
                // With a live Facebook session the account is linked at once; otherwise a Facebook
                // login starts with CONNECT as the pending action, so the link follows it.
                if (faceBookHelper.isFBLoggedIn()) {
                    faceBookHelper.connectFacebookAccount();
                }else {
                    faceBookHelper.onClickFBLogin(FaceBookHelper.PendingAction.CONNECT);
                }
            } else {
                // ResourceUtil is initialised with this context before each string lookup.
                ResourceUtil.init(context);
                Toast.makeText(context, ResourceUtil.getResString("lib_not_arc_user"), Toast.LENGTH_LONG).show();
            }
        }else {
            ResourceUtil.init(context);
            Toast.makeText(context, ResourceUtil.getResString("login_prompt"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns true only when a request was sent. It returns false when a user is already logged
     * in, which shows a toast, or when the network check fails, which shows nothing. The login
     * outcome arrives later in the listeners.
     */
    @Override
    public boolean guestUserQuickLogin(final Context context) {
        if(ArcSDK.getInstance().isLogin()){
            Toast.makeText(context, "You had login success", Toast.LENGTH_LONG).show();
            return false;
        }else {
            if (NetworkUtil.getInstance(context).isNetworkOK() == true) {
                // Shown before the request so that either listener can close it; both call
                // hideLoading first.
                showLoading(context);
                final HttpManager httpManager = new HttpManager(context);
                httpManager.getGuestLoginResult(context, new Response.Listener(){
                    @Override
                    public void onResponse(Object obj) {
                        hideLoading();

                        final GuestLoginResult guestLoginResult;
                        // A null reply only closes the dialog: there is no toast and no login.
                        if(obj != null){
                            String response = (String) obj;
                            guestLoginResult = httpManager.getGuestLoginResult(response);
                            // Any result other than "success" shows the server's msg; an empty msg
                            // means the failure passes silently.
                            if (guestLoginResult.getResult().equals("success") == true) {
                                // isCallback true makes setLoginStatus call ArcSDK.onLoginSuccess
                                // after saving the user.
                                setLoginStatus(guestLoginResult, context, true);
                            }else{
                                ResourceUtil.init(context);
                                if(!TextUtils.isEmpty(guestLoginResult.getMsg())) {
                                    Toast.makeText(context, guestLoginResult.getMsg(),
                                            Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }, new Response.ErrorListener(){
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ResourceUtil.init(context);
                        // Every request error maps to the login_failed string, and the VolleyError
                        // details are not shown.
                        Toast.makeText(context, ResourceUtil.getResString("login_failed"), Toast.LENGTH_LONG).show();
                    }
                });
                return true;
            }
            return false;
        }
    }
    /**
     * Auto update the deviceId if the user stored in the phone before
     *
     * @param context
     */
    public void updateDeviceId(final Context context) {
        // Sends the guest login request with no dialog and no network check. On "success" the user
        // is stored again with isCallback false, so no login event fires; other results and null
        // replies are dropped.
        final HttpManager httpManager = new HttpManager(context);
        httpManager.getGuestLoginResult(context,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object obj) {
                        if(obj != null) {
                            String str = (String) obj;
                            final GuestLoginResult guestLoginResult = httpManager
                                    .getGuestLoginResult(str);
                            if (guestLoginResult.getResult().equals(
                                    "success") == true) {
                                setLoginStatus(guestLoginResult, context, false);
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Failures are only logged at debug level, so the caller is never told.
                        LogUtils.d(TAG, error.getMessage());
                    }
                });
    }

    /**
     * Fields 1 to 4 of the colon-separated login status become uid, name, game key and email;
     * fields 0 and 5 are not read. A status with fewer than five fields logs nobody in.
     */
    private void setLoginStatus(final GuestLoginResult guestLoginResult,
                                final Context context, boolean isCallback) {
        String loginStatus = guestLoginResult.getLoginStatus();
        if (TextUtils.isEmpty(loginStatus) == false) {
            // String.split drops trailing empty fields, so "a:b:c:d:e:" yields five fields. The
            // error is logged, and the user is still set from fields 1 to 4.
            String str[] = loginStatus.split(":");
            if (str == null || str.length != 6) {
                LogUtils.e(TAG, "login as guest error:parameter number should be 6, but got "
                        + (str == null ? "null" : str.length));
                // Only fewer than five fields stops here; seven or more are logged but accepted.
                if (str == null || str.length < 5) {
                    return;
                }
            }

            // An existing UserInfo is updated in place, so fields not set below keep their earlier
            // values.
            UserInfo userInfo = RuntimeData.getInstance().getUserInfo();
            if (userInfo == null) {
                userInfo = new UserInfo();
            }
            // The type becomes Guest whatever the earlier user was.
            userInfo.setUserType(PWUserType.Guest);
            userInfo.setUid(str[1]);
            userInfo.setName(str[2]);
            userInfo.setGameKey(str[3]);
            userInfo.setEmail(str[4]);
            // setUserInfo also serialises the user to a file, so tryToRecoverUser can restore it
            // later.
            RuntimeData.getInstance().setUserInfo(context, userInfo);
            LogUtils.d(TAG, userInfo.toString());

            if (isCallback == true) {
                ArcSDK.getInstance().onLoginSuccess();
            }
        }
    }
    /** Cancel loading dialog */
    private void hideLoading(){
        // Does nothing when no dialog exists or it is already closed, so both listeners can call
        // it.
        if(mLoadingDialog!=null && mLoadingDialog.isShowing()) mLoadingDialog.dismiss();
    }
    /** Show Loading dialog */
    private void showLoading(Context context){
        // The dialog is built from the first context passed in and reused on later calls, even
        // with another context.
        if(mLoadingDialog==null){
            mLoadingDialog = DialogUtil.createLoadingDialog(context);
        }
        mLoadingDialog.show();
    }
}
