/*
 * Singleton entry point that a host game drives from its Activity. init stores the activity and a
 * game id that most later calls rely on, and later calls route login, logout, the floating ball,
 * message counts and invite flows through helper classes. Outcomes are reported to the one
 * registered OnArcMobileListener. Call init first, then setOnArcMobileListener before anything
 * that refreshes the message count, and initPopWindow before loginWithPopWindow. The SMS invite
 * runs in this order: inviteFromSMSWithCallBack opens a contact picker, the host forwards the
 * result to onActivityResult, which stores the contact and calls inviteFromSMS, and that fetches
 * the text from the server and hands it to sendInviteViaSMS.
 */
package com.dordenix.arc.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dordenix.arc.BroadCastReceiver.SMSReceiver;
import com.dordenix.arc.ContactsActivity;
import com.dordenix.arc.FunctionActivity;
import com.dordenix.arc.LoginActivity;
import com.dordenix.arc.LogoutActivity;
import com.dordenix.arc.bean.ContactItem;
import com.dordenix.arc.business.DeviceInfo;
import com.dordenix.arc.net.HttpManager;
import com.dordenix.arc.service.CheckLoginStatusService;
import com.dordenix.arc.service.FloatServiceManager;
import com.dordenix.arc.storage.ArcSharedPreference;
import com.dordenix.arc.ui.FloatView;
import com.dordenix.arc.utils.DialogUtil;
import com.dordenix.arc.utils.LogUtils;
import com.dordenix.arc.utils.NetworkUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.EventListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the InvocationHandler for the dynamic proxies it builds over the IGameCommon
 * implementation, and also implements IGameCommon itself so that each such call is forwarded
 * through a fresh proxy.
 */
public class ArcSDK implements InvocationHandler, IGameCommon {
    private static final String TAG = "ArcSDK";
    /**
     * Mutable static read by getSDKEnvironmentUrl; setSDKEnvironment changes it for every later
     * URL lookup.
     */
    public static PWEnvironment SDK_ENVIRONMENT = PWEnvironment.PW_EnvironmentRelease;
    /**
     * Created eagerly when the class loads; the constructor is private, so getInstance always
     * returns this same object.
     */
    private static ArcSDK instance = new ArcSDK();
    public static final String SDK_VERSION = "2.3.0";

    /**
     * Request code given to startActivityForResult for the contact picker and matched again in
     * onActivityResult.
     */
    public static final int GET_CONTACT_CODE = 10;
    private Dialog mLoadingDialog;

    /**
     * These orientation values are only stored and returned by getScreenOrientation; nothing in
     * this class applies them to a window.
     */
    private static final int SCREEN_ORIENTATION_ALL = -1;
    private static final int SCREEN_ORIENTATION_LANDSCAPE = 0;
    private static final int SCREEN_ORIENTATION_PORTRAIT = 1;
    private int mArcOrientation = SCREEN_ORIENTATION_ALL;

    private int gameId;
    private OnArcMobileListener listener;
    private View mRootView;
    private LogInPop mLogInPop;
    private String mSupportEmail;
    /**
     * Target of the most recent initProxy call; invoke forwards every proxy call to whatever
     * object is stored here at call time.
     */
    private Object mTarget;
    /**
     * Host activity, null until init runs; nearly every method uses it as the Context, so calling
     * them before init fails.
     */
    private Activity mActivity = null;

    /**
     * Set once by disableKeyBack and never cleared by this class.
     */
    private boolean disableKeyBack = false;

    private SMSReceiver sendReceiver;
    /**
     * Contact chosen in the picker; while non-null, sendInviteViaSMS sends straight to its number
     * and then resets it to null.
     */
    private ContactItem mContactItem;

    private ArcSDK() {
    }

    /**
     * 创建代理对象
     *
     * @param target
     * @return
     */
    private Object initProxy(Object target) {
        // The proxy implements the interfaces returned by getInterfaces, which lists only those
        // declared directly on the target's class, so the callers' cast to IGameCommon relies on
        // that class declaring it.
        mTarget = target;
        return Proxy.newProxyInstance(mTarget.getClass().getClassLoader(), mTarget.getClass().getInterfaces(), this);
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Reflectively runs the same method on mTarget with the same arguments; an exception
        // thrown by the target arrives wrapped in InvocationTargetException, because Method.invoke
        // wraps it.
        return method.invoke(mTarget, args);
    }

    private IGameCommon mGameCommonImpl;

    /**
     * Created lazily on first use and reused afterwards, so every proxy wraps the same GameCommonI
     * object.
     */
    private IGameCommon getGameCommonImpl() {
        if (mGameCommonImpl == null) {
            mGameCommonImpl = new GameCommonI();
        }
        return mGameCommonImpl;
    }

    @Override
    public void connectFacebookAccount(Context context, FaceBookHelper faceBookHelper) {
        // Builds a new proxy on each call instead of caching one; the work is done by GameCommonI
        // through invoke.
        IGameCommon iGameCommon = (IGameCommon) initProxy(getGameCommonImpl());
        iGameCommon.connectFacebookAccount(context, faceBookHelper);
    }

    @Override
    public boolean guestUserQuickLogin(Context context) {
        IGameCommon iGameCommon = (IGameCommon) initProxy(getGameCommonImpl());
        return iGameCommon.guestUserQuickLogin(context);
    }

    /**
     * 获取回调接口
     *
     * @return
     */
    public OnArcMobileListener getListener() {
        return listener;
    }

    /**
     * 登录成功,刷新消息通知
     */
    public void onLoginSuccess() {
        // The listener is optional for this callback, but updateMessageNumber throws
        // IllegalStateException when no listener is set, so this method throws in that case.
        if (listener != null) {
            listener.onLoginSuccess();
        }
        //updateMessage
        updateMessageNumber();
    }

    /**
     * 登出成功，刷新消息通知
     */
    public void onLogOutSuccess() {
        // Does nothing when there is no listener or init has not run; otherwise it posts to the UI
        // thread, where the logout callback runs and the message count is reported as 0.
        if (listener != null && mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onLogoutSuccess();
                    clearMessageNumber();
                }
            });

        }
    }


    /**
     * 登录取消回调
     */
    public void onCancelLogin() {
        if (listener != null) {
            listener.onCancelLogin();
        }
    }

    /**
     * 短信邀请发送成功
     */
    public void onSendInvateSMSSuccess() {
        if (listener != null) {
            listener.onSendInviteSMSSuccess();
        }
    }

    /**
     * 邀请页面SDK接收Facebook发送信息成功的CallBack
     */
    public void onFacebookInvaiteSuccess() {
        if (listener != null) {
            listener.onFacebookInviteSuccess();
        }
    }

    /**
     * 连接FB帐号成功回调
     */
    public void onFacebookConnectSuccess() {
        if (listener != null) {
            listener.onFacebookConnectSuccess();
        }
    }

    /**
     * 连接FB帐号失败回调
     */
    public void onFacebookConnectFailed() {
        if (listener != null) {
            listener.onFacebookConnectFailed();
        }
    }

    /**
     * 拼接共通参数
     *
     * @param url 基本请求地址
     */
    public String formatCommonUrl(final String url, Context context) {

        // The url is a format template filled with four values in this order: advertising id,
        // gameId, device id and the stored device id. String.format ignores extra arguments, so a
        // template may use fewer placeholders.
        return String.format(url, DeviceInfo.ADID, gameId, DeviceInfo.DEVICEID,
                ArcSharedPreference.getDeviceId(context));
    }

    /**
     * 获取单例对象
     *
     * @return
     */
    public static ArcSDK getInstance() {
        return instance;
    }

    /**
     * 初始化调用
     */
    public void init(Activity activity, int gameId) {
        // This overload takes the game id directly instead of reading it from the manifest.
        mActivity = activity;
        this.gameId = gameId;
        // The DeviceInfo instance is discarded, so only the effects of its constructor are wanted
        // here.
        new DeviceInfo(activity.getApplicationContext());
        // Runs after mActivity is set because user recovery receives it as its context.
        RuntimeData.getInstance().tryToRecoverUser(mActivity);
    }

    /**
     * 初始化调用
     */
    public void init(Activity activity) {

        mActivity = activity;
        try {
            // Reads the game id from the application meta-data entry
            // "com.dordenix.arcsdk.ApplicationId".
            ApplicationInfo appInfo = activity.getPackageManager()
                    .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            // When the meta-data or its key is absent, gameId becomes -1. If the package lookup
            // fails, gameId keeps its previous value, which is 0 when it was never set.
            int gameid = appInfo.metaData == null ? -1
                    : appInfo.metaData.getInt("com.dordenix.arcsdk.ApplicationId", -1);
            this.gameId = gameid;
            LogUtils.d("gameId", gameId + "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Same device-info setup and user recovery as the two-argument init, done after the gameId
        // lookup.
        new DeviceInfo(activity.getApplicationContext());
        RuntimeData.getInstance().tryToRecoverUser(mActivity);
    }

    /**
     * set email from program to better reach more service
     *
     * @param supportEmail
     */
    public void setSupportEmail(String supportEmail) {
        this.mSupportEmail = supportEmail;
    }

    /**
     * getSupportEmail
     *
     * @return
     */
    public String getmSupportEmail() {
        return this.mSupportEmail;
    }

    /**
     * get the gameid
     *
     * @return
     */
    public int getGameId() {
        return gameId;
    }

    /**
     * 获取当前网络类型
     */
    public int getNetworkType() {
        return NetworkUtil.getInstance(mActivity).getNetworkType();
    }

    /**
     * 设置环境
     *
     * @param env
     */
    public static void setSDKEnvironment(PWEnvironment env) {
        SDK_ENVIRONMENT = env;
    }

    /**
     * 获取环境
     */
    public static PWEnvironment getSDKEnvironment() {
        return SDK_ENVIRONMENT;
    }

    /**
     * 获取环境Url
     */
    public static String getSDKEnvironmentUrl() {
        return getBaseUrl(SDK_ENVIRONMENT);
    }

    private static String getBaseUrl(PWEnvironment environment) {
        String baseUrl;
        // Besides choosing the URL, this switches LogUtils debug logging, so each
        // getSDKEnvironmentUrl call also sets the log level. Any other environment value gets the
        // release URL and leaves the logging flag unchanged.
        if (environment == PWEnvironment.PW_EnvironmentDebug) {
            LogUtils.setDebug(true);
            baseUrl = "https://mobile-edge.sdk.example";
        } else if (environment == PWEnvironment.PW_EnvironmentRelease) {
            LogUtils.setDebug(false);
            baseUrl = "https://mobile.sdk.example";
        } else {
            baseUrl = "https://mobile.sdk.example";
        }
        return baseUrl;
    }

    /**
     * Lock the screen Landscape
     */
    public void setOrientationLandScape() {
        this.mArcOrientation = SCREEN_ORIENTATION_LANDSCAPE;

    }

    /**
     * Lock the screen Portrait
     */
    public void setOrientationPortrait() {
        this.mArcOrientation = SCREEN_ORIENTATION_PORTRAIT;
    }

    /**
     * Restore the screen orientation to the screen sensor
     */
    public void setOrientationAll() {
        this.mArcOrientation = SCREEN_ORIENTATION_ALL;
    }

    /**
     * get the locked screen orientation
     *
     * @return
     */
    public int getScreenOrientation() {
        return mArcOrientation;
    }

    /**
     * 初始化Pop弹窗
     *
     * @param rootView
     * @param helper
     */
    public void initPopWindow(View rootView, FaceBookHelper helper) {
        // Must run after init, because LogInPop is built with mActivity, and before
        // loginWithPopWindow, which checks that mRootView is set.
        mRootView = rootView;
        mLogInPop = new LogInPop(helper, mActivity);
    }

    /**
     * 显示 Arc 悬浮球
     */
    public void showFloatView(FloatView.Direction direction, float directionY) {
        // Starts the floating ball at the given edge and vertical position; onResume restarts it
        // without these arguments.
        FloatServiceManager.getInstance().startFloatService(mActivity, direction, directionY);
    }

    /**
     * Dismiss Arc 悬浮球
     */
    public void dismissFloatView() {
        // Differs from onStop only in the boolean flag passed to stopFloatService.
        FloatServiceManager.getInstance().stopFloatService(mActivity, true);
    }

    /**
     * onResume,显示悬浮球
     */
    public void onResume() {
        FloatServiceManager.getInstance().startFloatService(mActivity);
    }

    /**
     * onStop,去除悬浮球
     */
    public void onStop() {
        FloatServiceManager.getInstance().stopFloatService(mActivity, false);
    }

    /**
     * Precondition check for the pop-up login path; throws IllegalStateException when
     * initPopWindow has not supplied a root view.
     */
    private void makeSureRootView() {
        if (mRootView == null) {
            throw new IllegalStateException(
                    "root view is null, please init ArcSDK with rootView first");
        }
    }

    /**
     * loginWithPopWindow,显示登录弹窗
     */
    public boolean loginWithPopWindow() {
        makeSureRootView();
        // Returns false only when the network check fails; with a connection it returns true
        // whether the user was already logged in or the pop-up was shown.
        if (NetworkUtil.getInstance(mActivity).isNetworkOK()) {
            // For a logged-in user, no login UI is shown: non-guest users get the status-check
            // service started, and every logged-in user gets a message-count refresh.
            if (isLogin()) {
                if (RuntimeData.getInstance().getLastUser(mActivity)
                        .getUserType() != PWUserType.Guest) {
                    checkLoginStatusService();
                }
                updateMessageNumber();
            } else {
                // Avoids showing the pop-up a second time while it is already on screen.
                if (mLogInPop == null || !mLogInPop.isShowing()) {
                    String loginUrl = formatCommonUrl(Constants.PW_URL_LOGIN, mActivity);
                    mLogInPop.show(mRootView, loginUrl);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * checkLoginStatusService
     */
    private void checkLoginStatusService() {
        // Starts the service only when it is not already running, so repeated logins do not start
        // it twice.
        if (!CheckLoginStatusService.isServiceRunning(mActivity)) {
            Intent serviceIntent = new Intent(mActivity, CheckLoginStatusService.class);
            mActivity.startService(serviceIntent);
        }
    }

    /**
     * loginByActivity,登录Activity登录
     */
    public boolean loginByActivity() {
        if (NetworkUtil.getInstance(mActivity).isNetworkOK()) {
            if (isLogin()) {
                // Guest users skip the status service; instead a new GameCommonI, not the cached
                // one, updates the device id.
                if (!RuntimeData.getInstance().getLastUser(mActivity)
                        .getUserType().equals(PWUserType.Guest)) {
                    checkLoginStatusService();
                } else {
                    GameCommonI gameCommonI = new GameCommonI();
                    gameCommonI.updateDeviceId(mActivity);
                }
                updateMessageNumber();
            } else {
                // Not logged in: the login Activity is opened with the current gameId.
                LoginActivity.startLoginActivity(mActivity, gameId);
            }
            return true;
        }
        return false;
    }


    /**
     * 如果有登录弹窗，关闭登录弹窗
     */
    public boolean closeLogInWindow() {
        if (mLogInPop != null) {
            // Returns whatever LogInPop.close reports; false when no pop-up was ever created.
            return mLogInPop.close();
        }
        return false;
    }

    /**
     * disable KeyBack
     */
    public void disableKeyBack() {
        disableKeyBack = true;
    }

    /**
     * whether disable KeyBack
     */
    public boolean isDisableKeyBack() {
        return disableKeyBack;
    }

    /**
     * Get KeyHash for your facebook register
     *
     * @return
     */
    public String getFBKeyHash() {
        try {
            PackageInfo info = mActivity.getPackageManager()
                    .getPackageInfo(mActivity.getPackageName(), PackageManager.GET_SIGNATURES);
            // Returns inside the first loop pass, so only the first signing certificate is hashed
            // with SHA-1. The result is Base64 in DEFAULT mode, which ends with a line break. An
            // empty string comes back when the package lookup fails, the algorithm is unavailable
            // or there are no signatures.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // digest() resets the digest, so compute the hash only once
                String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KeyHash", "packagename=" + mActivity.getPackageName());
                Log.d("KeyHash", "KeyHashOld=" + keyHash);
                return keyHash;
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        return "";
    }

    /**
     * 更新消息数量
     */
    public void updateMessageNumber() {
        // Precondition: the listener must be registered first, because the response is delivered
        // to it.
        if (listener == null) {
            throw new IllegalStateException(
                    "listener is null, please call setOnArcMobileListener first!");
        }

        final HttpManager httpManager = new HttpManager(mActivity);
        // The request is asynchronous; this method returns at once and the count arrives later in
        // one of the two callbacks.
        httpManager.getUnReadMsgNum(mActivity, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String result = response.toString();
                Log.d(TAG, "updateMessageNumber result:" + result);
                // An empty reply is dropped, so neither the listener nor the broadcast fires.
                if (TextUtils.isEmpty(result)) {
                    return;
                }
                // A malformed reply still yields 0 from getMsgNum, so the listener and the
                // broadcast then report 0.
                int num = getMsgNum(result);
                listener.onMsgNumberUpdate(num);

                //send broadcast to client when message numbers update
                Intent intent = new Intent("com.dordenix.messagenum");
                intent.putExtra("MESSAGE_NUM", num);
                mActivity.sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "error occurred when get message number:" + error.getMessage());
            }
        });

    }

    private int getMsgNum(String msg) {
        int result = 0;
        try {
            JSONObject obj = new JSONObject(msg);
            // For example, {"notif_total":3} gives 3. A missing key or invalid JSON throws
            // JSONException and the default 0 is returned.
            result = obj.getInt("notif_total");

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, "error occurred when get message number:" + e.getMessage());
        }
        return result;
    }


    /**
     * 退出登录，弹出保存登录帐号信息
     */
    public boolean logoutPop(View rootView) {
        // Shows the logout page in the same pop-up used for login; returns false when offline or
        // not logged in.
        if (NetworkUtil.getInstance(mActivity).isNetworkOK()) {
            if (isLogin()) {
                String logoutUrl = getInstance()
                        .formatCommonUrl(Constants.PW_URL_LOGOUT, mActivity);
                mLogInPop.show(rootView, logoutUrl);
                return true;
            }
        }
        return false;
    }

    /**
     * logoutActivity,退出登录,展示activity
     */
    public boolean logoutActivity() {
        if (NetworkUtil.getInstance(mActivity).isNetworkOK()) {
            // Either the SharedPreferences login flag or the runtime login state is enough to open
            // the logout Activity.
            if (getInstance().isLoginOld() || isLogin()) {
                LogoutActivity.startLogoutActivity(mActivity);
                return true;
            }
        }
        return false;
    }

    /**
     * check if currently logged in
     */
    public boolean isLogin() {
        return RuntimeData.getInstance().isLoggedIn();
    }

    /**
     * 展示 Activity ,mark:进入对应的 Item
     *
     * @param mark
     */
    public void openARCView(int mark) {
        FunctionActivity.startFunctionActivity(mActivity, mark);
    }

    /**
     * Get FaceBook Token
     */
    public String getFacebookToken() {
        UserInfo info = RuntimeData.getInstance().getUserInfo();
        // Returns an empty string rather than null when no user is loaded.
        return info != null ? info.getFbToken() : "";
    }

    /**
     * Get FaceBookUid
     */
    public String getFacebookUid() {
        UserInfo info = RuntimeData.getInstance().getUserInfo();
        return info != null ? info.getFacebookUid() : "";
    }

    /**
     * Get current User
     */
    public UserInfo getCurrentUser() {
        return RuntimeData.getInstance().getUserInfo();
    }

/* Adapter of Old Sdk*/

    /**
     * 是否登录
     */
    public boolean isLoginOld() {
        // These adapter methods read the last stored values from SharedPreferences rather than
        // from RuntimeData.
        return ArcSharedPreference.getLoginStatus(mActivity);
    }

    //======================SharedPreferences==============================//

    /**
     * 获取上次登录FaceBookUId
     */
    public String getFacebookUidOld() {
        return ArcSharedPreference.getFacebookUid(mActivity);
    }

    /**
     * 获取Facebook 用户Token
     */
    public String getFacebookTokenOld() {
        return ArcSharedPreference.getFBToken(mActivity);
    }

    /**
     * 获取上次登录用户类型
     *
     * @return
     */
    public PWUserType getCurrentUserTypeOld() {
        return ArcSharedPreference.getLastUserType(mActivity);
    }

    /**
     * 获取上次登录账号游戏UId
     */
    public String getGameUidOld() {
        return ArcSharedPreference.getLastUid(mActivity);
    }

    /**
     * 获取上次登录Gamename
     */
    public String getGameUserNameOld() {
        return ArcSharedPreference.getLastUserName(mActivity);
    }

    /**
     * 获取上次登录Token
     */
    public String getGameTokenOld() {
        return ArcSharedPreference.getLastToken(mActivity);
    }

    /**
     * 获取上次登录帐号email
     */
    public String getGameUserEmailOld() {
        return ArcSharedPreference.getLastUserEmail(mActivity);
    }

    /**
     * 短信邀请好友
     */
    public void inviteFromSMS() {
        //从Web获取短信内容
        showLoading();
        // Each callback acts only while the loading dialog is still showing, so a reply that
        // arrives after the dialog was dismissed is ignored.
        final HttpManager httpManager = new HttpManager(mActivity);

        httpManager.getInviteSMSContent(mActivity, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (mLoadingDialog.isShowing()) {
                    hideLoading();
                    String result = response.toString();
                    Log.d(TAG, "get invite via sms content:" + result);
                    // 有邀请短信
                    if (!TextUtils.isEmpty(result) &&
                            !TextUtils.isEmpty(httpManager.getMessageContent(result))) {
                        // Uses the server text only when both the raw reply and the extracted
                        // message content are non-empty.
                        sendInviteViaSMS(httpManager.getMessageContent(result));
                    } else {
                        //没有邀请短信， 直接展示默认内容
                        String msg = RuntimeData.DEFAULT_INVITE_MESSAGE_NO_ACCOUNT;
                        if (RuntimeData.getInstance().getLastUser(mActivity) != null) {
                            msg = String.format(RuntimeData.DEFAULT_INVITE_MESSAGE,
                                    RuntimeData.getInstance().getLastUser(mActivity).getName(),
                                    getApplicationName(mActivity));
                        }
                        sendInviteViaSMS(msg);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mLoadingDialog.isShowing()) {
                    hideLoading();
                    Log.e(TAG, "error occurred when get invite via sms content::" +
                            error.getMessage());
                    // The error text is looked up by name in the host package's string resources
                    // through getResId.
                    Toast.makeText(mActivity,
                            mActivity.getResources().getString(
                                    getResId("server_error", "string")),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 短信邀请好友回调
     *
     * @param activity
     */
    public void inviteFromSMSWithCallBack(Activity activity) {
        //获取通讯录信息
        getSMSAddress(activity);
    }

    /**
     * 从通讯录中获取SMS 收件人信息
     *
     * @param activity
     */
    private void getSMSAddress(Activity activity) {
        // The picker's result returns to the host activity's onActivityResult, which must forward
        // it to this class's onActivityResult to continue the invite.
        Intent intent = new Intent(activity, ContactsActivity.class);
        activity.startActivityForResult(intent, GET_CONTACT_CODE);
    }

    /**
     * Invite To SMS,Get SMS Content From Server
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == GET_CONTACT_CODE) {
            // A cancelled pick, or any other request code, is ignored.
            if (resultCode == Activity.RESULT_OK) {
                // With RESULT_OK the returned Intent is expected to carry the picked contact under
                // "contact"; without it no invite starts.
                mContactItem = data.getParcelableExtra("contact");
                if (mContactItem != null) {
                    // The contact is stored first so that the later sendInviteViaSMS sends
                    // directly to it instead of opening the composer.
                    inviteFromSMS();
                }
            }
        }
    }

    /**
     * 注册发短信监听
     */
    public void registSMSReceicer() {
        // Creates and registers a new receiver for the "sent" action on each call, replacing the
        // reference held in sendReceiver.
        sendReceiver = new SMSReceiver();
        //注册发送广播
        IntentFilter sendFilter = new IntentFilter("lab.example.sms.send");
        mActivity.registerReceiver(sendReceiver, sendFilter);
    }

    /**
     * 取消发短信监听
     */
    public void ungistSMSRevicer() {
        //取消监听广播
        if (sendReceiver != null) {
            // Unregisters only the receiver currently held in sendReceiver; the field is left as
            // it is.
            mActivity.unregisterReceiver(sendReceiver);
        }
    }

    /**
     * 影藏loading
     */
    private void hideLoading() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * 显示loading
     */
    private void showLoading() {
        // The dialog is created once and reused across invites.
        if (mLoadingDialog == null) {
            mLoadingDialog = DialogUtil.createLoadingDialog(mActivity);
        }
        mLoadingDialog.show();
    }

    /**
     * 发送短信
     *
     * @param inviteMsg
     */
    public void sendInviteViaSMS(String inviteMsg) {
        //未选择联系人时打开短信界面，否则直接发送给所选联系人
        if (mContactItem == null) {
            // No contact picked: opens the SMS composer with the body filled in, and the user
            // chooses the recipient.
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", inviteMsg);
            mActivity.startActivity(intent);
        } else {
            // The receiver is registered before sending so the broadcast fired by sentIntent can
            // be caught.
            registSMSReceicer();
            SmsManager smsMag = SmsManager.getDefault();
            // 创建发送短信的Intent
            Intent it = new Intent("lab.example.sms.send");
            // 发送短信需要使用的PendingIntent
            PendingIntent sentIntent =
                    PendingIntent.getBroadcast(mActivity, 0, it, 0);
            // 创建短信送达的Intent
            Intent it2 = new Intent("lab.example.sms.delivery");
            // 短信送达需要使用的PendingIntent
            PendingIntent backIntent =
                    PendingIntent.getBroadcast(mActivity, 0, it2, 0);
            // 接收方手机号码
            smsMag.sendTextMessage(mContactItem.getNumber(), null,
                    inviteMsg, sentIntent, backIntent);

            // Cleared after sending, so a later invite without a new pick opens the composer
            // instead.
            mContactItem = null;
        }
    }

    /**
     * 邮件邀请朋友
     */
    public void inviteFromEmail() {
        //从Web获取邮件内容
        showLoading();
        Log.d("dev", "inviteFromEmail");
        // Same flow as inviteFromSMS: server text first, the default message as fallback, and the
        // loading dialog deciding whether a late reply is still used.
        final HttpManager httpManager = new HttpManager(mActivity);
        httpManager.getInviteEmailContent(mActivity, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                if (mLoadingDialog.isShowing()) {
                    hideLoading();
                    String result = response.toString();
                    Log.d(TAG, "get invite via email content:" + result);
                    if (!TextUtils.isEmpty(result) &&
                            !TextUtils.isEmpty(httpManager.getMessageContent(result))) {
                        sendInviteViaEmail(httpManager.getMessageContent(result));
                    } else {
                        //没有邀请邮件， 直接展示默认内容
                        String msg = RuntimeData.DEFAULT_INVITE_MESSAGE_NO_ACCOUNT;
                        if (RuntimeData.getInstance().getLastUser(mActivity) != null) {
                            msg = String.format(RuntimeData.DEFAULT_INVITE_MESSAGE,
                                    RuntimeData.getInstance().getLastUser(mActivity).getName(),
                                    getApplicationName(mActivity));
                        }
                        sendInviteViaEmail(msg);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mLoadingDialog.isShowing()) {
                    hideLoading();
                    Log.e(TAG, "error occurred when get invite via email content::" +
                            error.getMessage());
                    Toast.makeText(mActivity, mActivity.getResources().getString(
                                    getResId("server_error", "string")),
                            Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * 发送邮件
     *
     * @param inviteMsg
     */
    public void sendInviteViaEmail(String inviteMsg) {
        // A mailto URI with an empty address limits the chooser to mail apps and leaves the
        // recipient for the user to enter.
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "", null));
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, inviteMsg);
        try {
            mActivity.startActivity(Intent.createChooser(emailIntent,
                    "Invite friends..."));
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(mActivity, mActivity.getResources().getString(getResId("no_email_client", "string")), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Get res id.
     */
    public int getResId(String name, String resType) {
        // Looks up the resource by name in the host package; getIdentifier returns 0 when no
        // resource of that name and type exists.
        return mActivity.getResources().getIdentifier(name, resType, mActivity.getPackageName());
    }


    /**
     * 回调接口
     */
    public interface OnArcMobileListener extends EventListener {
        /**
         * 关闭Arc移动端
         */
        void onCloseArcInterface();

        /**
         * facebook connected button clicked
         */
        void onFacebookConnectStart();

        /**
         * facebook 连接取消
         */
        void onFacebookConnectCanceled();

        /**
         * facebook 登录成功
         */
        void onFacebookConnectSuccess();

        /**
         * facebook 登录失败
         */
        void onFacebookConnectFailed();

        /**
         * facebook邀请成功回调
         */
        void onFacebookInviteSuccess();

        /**
         * 短信邀请成功
         */
        void onSendInviteSMSSuccess();

        /**
         * 登录成功回调
         */
        void onLoginSuccess();

        /**
         * 注册成功回调
         */
        void onFinishRegister();

        /**
         * 登出成功回调
         */
        void onLogoutSuccess();

        /**
         * 取消登录回调
         */
        void onCancelLogin();

        /**
         * 消息数量发生变动
         */
        void onMsgNumberUpdate(int num);

        /**
         * 打开注册界面操作
         */
        void onStartRegister();

        /**
         * 注册失败回调
         */
        void onFailedRegister();

        /**
         * 请求失败,返回
         */
        void onFiledRequest();
    }

    /**
     * 设置回调接口
     *
     * @param listener
     */
    public void setOnArcMobileListener(OnArcMobileListener listener) {
        // Must be called before updateMessageNumber or anything that calls it, such as
        // onLoginSuccess and both login methods when the user is already logged in.
        this.listener = listener;
    }

    /**
     * 获取回调接口
     *
     * @return
     */
    public OnArcMobileListener getOnArcMobileListener() {
        return listener;
    }

    /**
     * 清空消息数字
     */
    private void clearMessageNumber() {
        // Reached only from onLogOutSuccess, which has already checked that the listener is
        // non-null.
        listener.onMsgNumberUpdate(0);
    }

    /**
     * 获取应用名字
     *
     * @param context
     * @return
     */
    public static String getApplicationName(Context context) {
        // labelRes is 0 when the app label is a literal string rather than a resource; that label
        // is then read as it is.
        int stringId = context.getApplicationInfo().labelRes;
        Log.d(TAG, "stringId:" + stringId);
        // A non-zero labelRes is resolved through the app's string resources.
        return stringId == 0 ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString()
                : context.getResources().getString(stringId);
    }
}
