/*
 * Acts as the game's Android activity and implements PluginInterface on top of the account SDK
 * (ArcSDK), the update manager, Chartboost ads, Kontagent and AdX analytics, push messaging and
 * Google Play games. Results go back to Unity as plain strings sent to the OnMessage method of the
 * "Main Camera" object, such as loginSuccess, logout, inviteSuccess and noApnType. The lifecycle
 * callbacks forward to Chartboost, the Facebook helper and ArcSDK, open and close the Kontagent
 * session, and register and unregister the push receivers. Analytics events meant to fire only
 * once are guarded by boolean flags in the private preferences file "itcast". Work that touches
 * the UI is posted to the main thread, while the polling methods read the update manager's fields
 * directly.
 */
package com.evvinex.mobile.doi.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.Toast;

import com.AdX.tag.AdXConnect;
import com.evvinex.mobile.doi.basegameutils.BaseGameActivity;
import com.arellomobile.android.push.BasePushMessageReceiver;
import com.arellomobile.android.push.PushManager;
import com.arellomobile.android.push.utils.RegisterBroadcastReceiver;
import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.games.Games;
import com.kontagent.Kontagent;
import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.FaceBookHelper;
import com.dordenix.arc.sdk.PWEnvironment;
import com.dordenix.arc.sdk.PWUserType;
import com.dordenix.arc.sdk.UserInfo;
import com.dordenix.arc.ui.FloatView;
import com.brimemex.updatemanager.PluginInterface;
import com.brimemex.updatemanager.UpdateManager;
import com.brimemex.updatemanager.ZipUtils;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseGameActivity implements PluginInterface
{	
	/**
	 * Copied once from Constant when the class loads; platformID and mChannelID build the update
	 * manager id in onCreate and are returned by getSDKPlatform and getChannelId.
	 */
	static public int platformID = Constant.platformID;
	static public int mGameID = Constant.mGameID;
	static public String  mGameKey = Constant.mGameKey;
	static public int mChannelID = Constant.mChannelID;
	
	private ArcSDK arc;
	private Context mContext = null;
	private Activity mActivity = null;
	private UpdateManager mUpdateManager = null;
	/**
	 * Set by initSDK and never cleared in this class, so isSDKFinished reports true from the first
	 * initSDK call on.
	 */
	boolean sdkInited = false;
	FaceBookHelper faceBookHelper = null;
	private int g_InviteType = -1; //0:invite to Facebook    2:invite to SMS
	private boolean patchAdFlag = true;
	/**
	 * Request code used when launching the achievements screen; onActivityResult hands every
	 * result, this one included, to super and to the Facebook helper.
	 */
	int RC_UNUSED = 5001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		Log.d("ArcUS", "test google play start");
		// The availability code is only logged, and startup continues whatever its value.
		int available = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
		Log.d("ArcUS", "111111111111111111111111111111111:" + available);
		Log.d("ArcUS", "test google play end");
		
		// mContext and mActivity must be set before the UpdateManager is built below, since it
		// receives mActivity.
		mContext = this;
		mActivity = this;
		
		// With a positive channel the update manager gets a combined id, platformID * 10 +
		// channel; for example, platformID 3 and channel 2 give 32. Otherwise it gets the bare
		// platformID.
		if(Constant.mChannelID > 0){
			Log.d("ArcUS", "Constant.mChannelID_1=" + Constant.mChannelID);
			mUpdateManager = new UpdateManager(mActivity, platformID * 10 + Constant.mChannelID, isHdVersion());		
		}
		else
		{
			Log.d("ArcUS", "Constant.mChannelID_0=" + Constant.mChannelID);
			mUpdateManager = new UpdateManager(mActivity, platformID, isHdVersion());	
		}
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		ArcSDK.setSDKEnvironment(PWEnvironment.PW_EnvironmentRelease);
		arc = ArcSDK.getInstance();
		arc.setOrientationLandScape();
		arc.setSupportEmail("support@game.example");
		
		// The listener is installed before arc.init below, so it is in place before the SDK is
		// initialised.
		setArcListener();
		
		// The Facebook helper is created here, and onResume, onPause, onStop, onDestroy,
		// onSaveInstanceState and onActivityResult all forward to it without a null check.
		faceBookHelper = new FaceBookHelper(this);
		faceBookHelper.onCreate(savedInstanceState);
		
		// UNSPECIFIED from the SDK means no orientation request is made and the manifest setting
		// stays in force.
		if(arc.getScreenOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
		{
			setRequestedOrientation(arc.getScreenOrientation());
		}
		Log.d("ArcUS", "MainActivity onCreate");
		arc.init(this, mGameID);
    	
		// The network type is discarded and the key hash is only logged.
		arc.getNetworkType();
		String facebookKeyHash = arc.getFBKeyHash();
		Log.d("ArcUS", "facebookKeyHash=" + facebookKeyHash);
		Log.d("ArcUS", "GameKey set");

		Chartboost.startWithAppId(this, Constant.mChartboostAppID,Constant.mChartboostSignature);
		Chartboost.onCreate(this);
		
		// Receivers are registered here and again in onResume; unregisterReceivers in onPause
		// tolerates a receiver that is not registered.
		registerReceivers();

		PushManager pushManager = PushManager.getInstance(this);
		// A failure in onStartup is logged and swallowed, and registration for push is still
		// requested afterwards.
		try {
			pushManager.onStartup(this);
		} catch (Exception e) {
			Log.d("ArcUS", "push notifications are not available or AndroidManifest.xml is not configured properly_1");
			Log.d("ArcUS", String.valueOf(e.getMessage()));
			Log.d("ArcUS", "push notifications are not available or AndroidManifest.xml is not configured properly_2");
			Log.d("ArcUS","===========================================");
		}
		pushManager.registerForPushNotifications();
		// Covers a launch from a push or registration intent: checkMessage shows a toast and
		// strips the matching extra from the activity intent.
		checkMessage(getIntent());
		AdXConnect.getAdXConnectInstance(getApplicationContext(), false, 0);
		
		// The floating SDK icon starts hidden; it appears only after showIcon(true) is called.
		showIcon(false);

	}

	@Override
    protected void onStart() 
    { 
    	super.onStart();
		Chartboost.onStart(this);

	  	Kontagent.enableDebug();
        // Sessions are also started in onResume and stopped in onPause, onStop and onDestroy, so a
        // session is open while the activity is in front.
        Kontagent.startSession(Constant.mUpsightProID, this, "production");

        Map<String, String> deviceInfoMap = new HashMap<String, String>();
        deviceInfoMap.put("v_maj", Constant.Vesion);
        Kontagent.sendDeviceInformation(deviceInfoMap);
        
        Map<String, String> eventMap = new HashMap<String, String>();  
        // The private file "itcast" holds three once-only flags: HasLaunchedOnce and
        // ADXHasLaunchedOnce here, and ADXHasSendUID in the login callback.
        SharedPreferences settings = getSharedPreferences("itcast", MODE_PRIVATE);  
        boolean hasLaunchedOnce = settings.getBoolean("HasLaunchedOnce", false);  
        // On the first start the flag is false, so it is written true and first_app_launch goes
        // out with st1 registration. Every later start sends app_launch with st1 sign_in. commit
        // writes synchronously before the event is sent.
        if(hasLaunchedOnce){ 
        	Log.d("ArcUS", "----------Kontagent customEvent app_lauch----------start");
        	eventMap.put("st1", "sign_in");
        	eventMap.put("st2", "funnel");
	        Kontagent.customEvent("app_launch", eventMap);
	        Log.d("ArcUS", "----------Kontagent customEvent app_lauch----------end");
   
        }else{  
        	Log.d("ArcUS", "----------Kontagent customEvent first_app_lauch----------start");
        	settings.edit().putBoolean("HasLaunchedOnce", true).commit(); 
        	eventMap.put("st1", "registration");
        	eventMap.put("st2", "funnel");
        	Kontagent.customEvent("first_app_launch", eventMap);
        	Log.d("ArcUS", "----------Kontagent customEvent first_app_lauch----------end");
        }  
        
        Log.d("ArcUS", "11111111111111111111111111111111111111");
        Log.d("ArcUS", "ADXHasLaunchedOnce=" + settings.getBoolean("ADXHasLaunchedOnce", false));
        
        // The same pattern applies to AdX with its own flag: Install is sent until the flag is
        // stored, and Launch after that, independent of the Kontagent flag.
        if(settings.getBoolean("ADXHasLaunchedOnce", false)){ 
        	Log.d("ArcUS", "----------ADX sendEvent Launch----------satrt");
        	AdXConnect.getAdXConnectEventInstance(getApplicationContext(), "Launch","","");
        	Log.d("ArcUS", "----------ADX sendEvent Launch----------end");
        }else{ 	
        	Log.d("ArcUS", "----------ADX sendEvent Install----------start");
        	settings.edit().putBoolean("ADXHasLaunchedOnce", true).commit(); 
        	Log.d("ArcUS", "ADXHasLaunchedOnce_2=" + settings.getBoolean("ADXHasLaunchedOnce", false));
        	AdXConnect.getAdXConnectEventInstance(getApplicationContext(), "Install","","");
        	Log.d("ArcUS", "----------ADX sendEvent Install----------end");
        }
	}
    
	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {	
		// The menu resource is looked up by name at run time rather than through a generated R
		// field.
		getMenuInflater().inflate(mContext.getResources().getIdentifier("main", "menu",  mContext.getPackageName()), menu);
		return true;
	}
	
	@Override  
	public void onLowMemory() {    
		super.onLowMemory(); 
		
        // Unity receives the plain string onLowMemory on the OnMessage method of its Main Camera
        // object.
        UnityPlayer.UnitySendMessage("Main Camera","OnMessage", "onLowMemory");
	}
	@Override
	public void onTrimMemory (int level) {   
		super.onTrimMemory(level);
        // Only TRIM_MEMORY_MODERATE and more severe levels such as TRIM_MEMORY_COMPLETE are
        // forwarded to Unity. Lighter levels such as TRIM_MEMORY_RUNNING_LOW or
        // TRIM_MEMORY_UI_HIDDEN go to super only.
        if(level >= TRIM_MEMORY_MODERATE){
        	UnityPlayer.UnitySendMessage("Main Camera","OnMessage", "onTrimMemory");
        }
	}
	
	@Override
	protected void onResume() 
	{
	    Log.d("ArcUS", "onResume");
		super.onResume();

		Chartboost.onResume(this);
		faceBookHelper.onResume();
		arc.onResume();
    	registerReceivers();
    	Kontagent.startSession(Constant.mUpsightProID, this, "production");
    	
	}
	
	@Override
	protected void onPause() 
	{
	    Log.d("ArcUS", "onPause");
		super.onPause();

		Chartboost.onPause(this);
		faceBookHelper.onPause();
    	// Receivers are dropped while paused, so push broadcasts that arrive in the background
    	// produce no toast here.
    	unregisterReceivers();
    	Kontagent.stopSession();
	}
	
	@Override
	protected void onStop() 
	{
	    Log.d("ArcUS", "onStop");
		super.onStop();
		
		Chartboost.onStop(this);
		faceBookHelper.onStop();
		arc.onStop();
    	Kontagent.stopSession();
	}
	
	@Override
	protected void onDestroy() 
	{
	    Log.d("ArcUS", "onDestroy");
	    faceBookHelper.onDestroy();
		Chartboost.onDestroy(this);
		Kontagent.stopSession();
		// Hides the floating icon on teardown. The dismissal is posted to the main looper, so it
		// runs after this method returns.
		showIcon(false);
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed()
	{
	    // Chartboost gets the back press first, and the activity's default handling runs only when
	    // Chartboost does not consume it.
	    if (Chartboost.onBackPressed())
	        return;
	    else
	        super.onBackPressed();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// Lets the Facebook helper save its own state into the same bundle that onCreate later
		// passes back to it.
		faceBookHelper.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int responseCode, Intent data) 
	{
		super.onActivityResult(requestCode, responseCode, data);
		// Every result, whatever its request code, goes to the Facebook helper after super has
		// handled it.
		faceBookHelper.onActivityResult(requestCode, responseCode, data);	
	}
	
	@Override
	public int getSDKPlatform() {
		Log.d("ArcUS", " getSDKPlatform");
		return platformID;
	}
	
	@Override
	public void initSDK() {
		Log.d("ArcUS", " initSDK");
		// The flag only ever goes from false to true. Repeated calls still post StartGameHelper,
		// from the base class, to the UI thread each time.
		if (!sdkInited) {
			sdkInited = true;
        }
		runOnUiThread(new Runnable(){
			
			public void run() {
		
		StartGameHelper();
		
		}
		});
	}
	
	@Override
	public boolean isSDKFinished() {
		return sdkInited;
	}

	//调用Arc登录界面
    @Override
	public void login() 
	{
    	Log.d("ArcUS", " startLogin");
		// The SDK login screen is started on the UI thread. The outcome comes back through
		// onLoginSuccess or onCancelLogin in setArcListener.
		runOnUiThread (new Runnable()
        {
    		public void run() 
    		{
    			Log.d("ArcUS", "MainActivity startLogin");
    			arc.loginByActivity();
    		}
        });

	}
	
	//调用Arc登出接口
    @Override
    public void logout() {
    	Log.d("ArcUS", " logoutAccount new");
        // Logout goes through the SDK singleton; success arrives in onLogoutSuccess, which sends
        // logout to Unity.
        runOnUiThread(new Runnable() {

            public void run() {
            	Log.d("ArcUS", "MainActivity logoutAccount");
            	ArcSDK.getInstance().logoutActivity();
            }

        });
    }
    
    @Override
	public void pay(String orderId, String cash, String desc) 
	{
		// Null arguments become empty strings, so the log line below never prints null.
		if(null == orderId)
		{
			Log.d("ArcUS","null == orderId");
			orderId = "";
		}
		if(null == cash)
		{
			Log.d("ArcUS","null == cash");
			cash = "";
		}
		if(null == desc)
		{
			Log.d("ArcUS","null == desc");
			desc = "";
		}
			
		Log.d("ArcUS", " payment  orderId = " + orderId + " cash = " + cash + "   desc = " + desc);
	    
		// cash must be a decimal integer string such as "99". parseInt throws
		// NumberFormatException for anything else, including the empty string that a null cash was
		// turned into. The parsed value is only logged.
		int cashInt = Integer.parseInt(cash);
	
		Log.d("ArcUS", "cashInt = " + cashInt);
	}
    
    
    @Override
	public int getChannelId() {
		return mChannelID;
	}

    //返回用户登录状态，1表示已经登录，0表示没有登录
	@Override
	public int getLoginStatus() 
	{
		Log.d("ArcUS", "MainActivity getLoginStatus");
		return arc.isLogin()?1:0;
	}
	
	@Override
	public long getUserId_2() 
	{
		Log.d("ArcUS", "MainActivity getUserId = 0");
		// No numeric id is provided, so callers always get 0; the SDK's string uid comes from
		// getUserStrId.
		return 0;
	}
	
	//返回用户的id
	@Override
	public String getUserStrId() 
	{
		// These getters read the SDK's current user on each call, so they reflect the latest login
		// and rely on a user object being present.
		String uid = arc.getCurrentUser().getGameUid();
		Log.d("ArcUS", "MainActivity getUserStrId uid = " + uid);
		return uid;
	}

	//返回用户的名字
	@Override
	public String getUserName() 
	{
		String username = arc.getCurrentUser().getName();
		Log.d("ArcUS", "MainActivity username = " + username);
		return username;
	}

	//返回用户的Token
	@Override
	public String getToken() 
	{
		String token = arc.getCurrentUser().getGameKey();
		Log.d("ArcUS", "MainActivity getToken");
		return token;
	}
	
	@Override
	public void setToken(String token, String deadline) 
	{
		
	}
	
	@Override
	public void setUserInfo(String userId, String userName) 
	{
		
	}

	@Override
	public boolean isHdVersion() 
	{
		return false;
	}
	
	//监听SDK的事件并做出响应
	private void setArcListener() {
		
		// Callbacks that matter to the game are relayed to Unity as OnMessage strings; the rest
		// are only logged.
		arc.setOnArcMobileListener(new ArcSDK.OnArcMobileListener()
		{
			@Override
			public void onStartRegister() {
				Log.d("ArcUS", "onStartRegister");
			}
			
			public void onLogoutSuccess()
			{
				Log.d("ArcUS", "onLogoutSuccess");
				// The Unity message is posted to the main looper instead of being sent on the
				// thread the SDK calls back on.
				new Handler(Looper.getMainLooper()).post(new Runnable() {

					@Override
					public void run() {
						Log.d("ArcUS", "onLogoutSuccess run");
				        UnityPlayer.UnitySendMessage("Main Camera","OnMessage", "logout");
					}});
			}
			
			public void onLoginSuccess() 
			{
				Log.d("ArcUS", "onLoginSuccess");
				
				UserInfo userInfo = arc.getCurrentUser();
				Log.d("ArcUS", "login_status:" + arc.isLogin());
				Log.d("ArcUS", "user_type:" + arc.getCurrentUser());
				Log.d("ArcUS", "gameUid:" + userInfo.getGameUid());
				Log.d("ArcUS", "email:" + userInfo.getEmail());
				Log.d("ArcUS", "userName:" + userInfo.getName());
				Log.d("ArcUS", "gameToken received");
				// Facebook details are logged only for users whose type is FACEBOOK_User.
				if(arc.getCurrentUser().getUserType().equals(PWUserType.FACEBOOK_User))
				{
					Log.d("ArcUS", "facebookToken received");
					Log.d("ArcUS", "facebookUid:" + arc.getFacebookUid());
				}
	
				SharedPreferences settings = getSharedPreferences("itcast", MODE_PRIVATE); 
				
				// ADXHasSendUID makes the ArcUID event go to AdX only once, carrying the first
				// logged-in gameUid. Later logins, even as another user, send nothing.
				boolean hasSendUID = settings.getBoolean("ADXHasSendUID", false);
		        
		        if(hasSendUID){ 
		        	Log.d("ArcUS", "----------ADX Has sendEvent ArcUID----------end");
		        }else{ 	
		        	Log.d("ArcUS", "----------ADX sendEvent ArcUID----------start");
		        	settings.edit().putBoolean("ADXHasSendUID", true).commit(); 
		        	Log.d("ArcUS", "ADXHasSendUID=" + settings.getBoolean("ADXHasSendUID", false));
		        	AdXConnect.getAdXConnectEventInstance(getApplicationContext(),  "ArcUID", userInfo.getGameUid(),"");
		        	Log.d("ArcUS", "----------ADX sendEvent ArcUID----------end");
		        }
	
				// Unlike onLogoutSuccess, this message is sent directly on the callback's thread.
				UnityPlayer.UnitySendMessage("Main Camera","OnMessage", "loginSuccess");
			}
			
			@Override
			public void onFinishRegister() {
				// Sends the registration_finish analytics event tagged with the new user's type.
				registerFinished();
				Log.d("ArcUS", "onFinishRegister");
				}
			
			public void onFiledRequest()
			{
				Log.d("ArcUS", "onFiledRequest");
			}
			public void onFailedRegister() 
			{
				Log.d("ArcUS", "onFailedRegister");
			}

			@Override
			public void onFacebookConnectSuccess() 
			{
				Log.d("ArcUS", "onFacebookConnectSuccess");
			}
			

			@Override
			public void onFacebookConnectStart() 
			{
				Log.d("ArcUS", "onFacebookConnectStart");
			}
			@Override
			public void onFacebookConnectFailed() 
			{
				Log.d("ArcUS", "onFacebookConnectFailed");
			}
			@Override
			public void onFacebookConnectCanceled() 
			{
				Log.d("ArcUS", "onFacebookConnectCanceled");
			}

			public void onMsgNumberUpdate (int newMsgNum)
			{
				Log.d("ArcUS", "new message number:" + newMsgNum);
			}
			
			
			public void onCloseArcInterface()
			{
				Log.d("ArcUS", "onCloseArcInterface");
			}

			//取消登录
			public void onCancelLogin()
			{
				Log.d("ArcUS", "onCancelLogin");
			}

			
			@Override
			public void onFacebookInviteSuccess()
			{
				Log.d("ArcUS", "onFacebookInviteSuccess");
				
				// Both invite paths send the same inviteSuccess string, so Unity cannot tell them
				// apart from the message; only g_InviteType differs.
				g_InviteType = 0;
				UnityPlayer.UnitySendMessage("Main Camera","OnMessage", "inviteSuccess");
			}

			@Override
			public void onSendInviteSMSSuccess() 
			{
				Log.d("ArcUS", "onSendInviteSMSSuccess");

				g_InviteType = 2;
				UnityPlayer.UnitySendMessage("Main Camera","OnMessage", "inviteSuccess");
			}

		});	
	}
    
    @Override
    public void checkGuestAccount() {
    	Log.d("ArcUS", " checkGuestAccount");
        // Only logs on the UI thread; no account check is made here.
        runOnUiThread(new Runnable() {
            public void run() {
            	Log.d("ArcUS", "MainActivity checkGuestAccount");
            }
        });
    }
    
    //调用logout
    @Override
	public void changeAccount()
	{
		// logout itself posts to the UI thread, so the SDK logout runs one message-loop turn after
		// this Runnable.
		runOnUiThread(new Runnable() 
		{	
			public void run() 
			{
				Log.d("ArcUS", "MainActivity logout");
				logout();
			}
		});
	}

    @Override
	public void startAccountHome() 
	{
		Log.d("ArcUS", " startAccountHome");
		runOnUiThread(new Runnable() 
		{	
			public void run() 
			{
				Log.d("ArcUS", "MainActivity startAccountHome");
			}
		});
	}

	@Override
	public void startForum() 
	{
		
	}

	@Override
	public void showToolBar() 
	{
		
	}

	@Override
	public void hideToolBar() {
		
	}

    @Override
	public void startWebView(String url)
    {

	}

    @Override
    public void openUrl(String url)
    {
    	try
    	{
    		// Any URL the system can view is opened externally. A missing handler or other failure
    		// is logged, and the method carries on.
    		Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    		startActivity(it);
    	}
    	catch(ActivityNotFoundException e)
    	{
    		Log.e("openUrl","ActivityNotFoundException");
    	}
    	catch(Exception e)
    	{
    		Log.e("openUrl",e.getMessage());
    	}
    	
		// Independently of url, the activity's current intent is checked for an ADXID query
		// parameter; a data URI whose query has ADXID=abc sends DeepLinkLaunch with abc. After
		// onNewIntent the intent is an empty one, so no data is found then.
		Uri data = getIntent().getData();
        if (data != null)
        {
        	String adxid = data.getQueryParameter("ADXID");
        	if(adxid!=null && adxid.length() > 0)
        	{
        		// 统计adxid
        		AdXConnect.getAdXConnectEventInstance(getApplicationContext(), "DeepLinkLaunch", adxid, "");
        	}
        }
    }
    
    @Override
	public void sendSMS(String number, String content) {
		
	}
    
    @Override
	public void sendWeibo(String content) {
		
	}
    
    @Override
	public void sendWeChat(String content) 
	{
		
		
		
	}

    //返回更新状态
    @Override
    public boolean isUpdateState() {
        // Reads a static flag on UpdateManager rather than a field of mUpdateManager.
        return UpdateManager.bUpdateState;
    }

    
    //开始进行检查
    @Override
    public boolean checkVersion() {
        // getAPNType returns -1 when there is no active network. Any connected type, Wi-Fi or not,
        // starts the same update check.
        int type = getAPNType();
        if (type == -1) {
            /* 无可用网络 */
        	UnityPlayer.UnitySendMessage("Main Camera","OnMessage", "noApnType");
            // Unity is told noApnType right away, and the dialog's only button ends the process
            // through exitApp.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(mContext).setMessage("No available network").setPositiveButton(mContext.getResources().getIdentifier("text_ok", "string",  mContext.getPackageName()),
                            new android.content.DialogInterface.OnClickListener() {
                                public void onClick(final DialogInterface dialog, int which) {
                                    exitApp();
                                }
                            }).create().show();
                }
            });
        } else if (type == 1) {
            mUpdateManager.checkUpdate();
        } else {
            mUpdateManager.checkUpdate();
        }
        // Always reports true; progress and outcome are read later through getCurrentState and
        // getProgress.
        return true;
    }

    
    @Override
    public int getProgress() {
        // While unzipping, progress comes from the unzip counter. In every other state it comes
        // from the update manager's own counter.
        if (mUpdateManager.mCurrentState == UpdateManager.UNZIPPING) {
            return ZipUtils.unZipProgress;
        }
        return mUpdateManager.mUpdateInfoProgress;
    }

    
    @Override
    public int getCurrentState() {
        // The interstitial is shown only the first time DOWNLOAD_PATCH is polled in this activity
        // instance. Clearing patchAdFlag before posting keeps repeated polls from queuing more
        // ads.
        if (mUpdateManager.mCurrentState == UpdateManager.DOWNLOAD_PATCH && patchAdFlag) {
            Log.d("ArcUS", "MainActivity CurrentState = " + mUpdateManager.mCurrentState);
            patchAdFlag = false;
	        runOnUiThread(new Runnable()
	        {
				public void run() 
				{
			    	Chartboost.showInterstitial("Default");
				}
	        });
        }
        return mUpdateManager.mCurrentState;
    }
    
    @Override
    public long getTimeStamp() {
        return 0;
    }

    @Override
    public String getExternalStorageDirectory() {
        // Returns null unless external storage is in the MEDIA_MOUNTED state, so a read-only mount
        // also yields null.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory().toString();
        }
        return null;
    }

    
    @Override
	public String getMemInfo() {
		ActivityManager am = (ActivityManager) mContext.getSystemService(ACTIVITY_SERVICE); 
		List<ActivityManager.RunningAppProcessInfo> procInfo = am.getRunningAppProcesses();
		// Finds this process among the running ones by pid and reports six memory figures for it,
		// one per line, in kilobytes as Debug.MemoryInfo gives them.
		for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : procInfo) {  
		     if(runningAppProcessInfo.pid == android.os.Process.myPid()){  
		          Debug.MemoryInfo[] memoryInfoArray = am.getProcessMemoryInfo(new int[]{ runningAppProcessInfo.pid });  
		          Debug.MemoryInfo memoryInfo = memoryInfoArray[0];  
		          StringBuffer strbuf = new StringBuffer();    
		          strbuf.append(" dalvikPrivateDirty:"+ memoryInfo.dalvikPrivateDirty).append("\n dalvikPss:"+ memoryInfo.dalvikPss).append("\n dalvikSharedDirty:"+ memoryInfo.dalvikSharedDirty).append("\n TotalPrivateDirty:"+ memoryInfo.getTotalPrivateDirty()).append("\n TotalPss:"+ memoryInfo.getTotalPss()).append("\n TotalSharedDirty:"+ memoryInfo.getTotalSharedDirty()); 
		          return strbuf.toString();
		     }
		}
		// Empty string when this process is not found in the list.
		return ""; 
	}

	public void exitApp() {
		    // Kills the current process outright, so onPause, onStop and onDestroy do not run.
		    android.os.Process.killProcess(android.os.Process.myPid());
	        System.exit(0);
	  }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下返回键时提示退出app
        // The back key ends here: Chartboost gets the first chance, as in onBackPressed, and the
        // app only exits when the user confirms.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Chartboost.onBackPressed())
                return true;
            new AlertDialog.Builder(this)
                    .setMessage(getText(mContext.getResources().getIdentifier("sure_exit_app", "string",  mContext.getPackageName())).toString())
                    .setPositiveButton(mContext.getResources().getIdentifier("text_ok", "string", mContext.getPackageName()),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    exitApp();
                                }
                            }).setNegativeButton(mContext.getResources().getIdentifier("text_cancel", "string", mContext.getPackageName()),
                            new DialogInterface.OnClickListener() {

                                // Cancel only closes the dialog; the back key event has already
                                // been consumed.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).create().show();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Classifies the active network as -1 for none, 1 for Wi-Fi, 2 or 3 for mobile and 4 for any
     * other type. Mobile gives 3 only when the extra info equals cmnet, ignoring case; otherwise
     * it gives 2, including when the extra info is null.
     */
    public int getAPNType() {
        int netType = -1;
        ConnectivityManager connMgr = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkinfo = connMgr.getActiveNetworkInfo();
        if (networkinfo == null) {
            return netType;
        }
        
        int nType = networkinfo.getType();
        if (nType == ConnectivityManager.TYPE_MOBILE) {
            String extraInfo = networkinfo.getExtraInfo();
            if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
                netType = 3;
            } else {
                netType = 2;
            }
        } else if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        }
        else
        	netType = 4;
        return netType;
    }

    @Override
    public void initUpdateState() {
        mUpdateManager.initUpdateState();
    }
    
	@Override
	public void startCustomerService(String info) 
	{
        
	}

    @Override
    public void onExitApp()
    {

    }

    @Override
    public void submitLoginCharacterInfo(String roleId, String roleName, String roleLevel, String zoneId, String zoneName)
    {
    	Log.d("ArcUS", "MainActivity submitLoginCharacterInfo");
        // The arguments are ignored; every call posts a Chartboost interstitial for the Default
        // location.
        runOnUiThread(new Runnable()
        {
			public void run() 
			{
		    	Chartboost.showInterstitial("Default");
			}
        });
    }

	@Override
	public void loginSuccess(String strRoleID, String strServerID, String strServerName)
	{
		Log.d("ArcUS", String.format("roleID=%s sercerid=%s serverName=%s",strRoleID,strServerID,strServerName));
	}

	public void OnCreateNewRole(String roleName)
	{
	}

	public void OnRoleLevelChanged(String roleName, String level)
	{
		
	}

	@Override
	public boolean isBox()
	{
		return false;
	}
	
    //注册完成后调用此方法
    void registerFinished()
    {
		Log.d("ArcUS", "----------Kontagent customEvent registration_finish----------start");
    	Map<String, String> eventMap = new HashMap<String, String>();
    	eventMap.put("st1", "registration");
    	eventMap.put("st2", "funnel");
    	// Both stay null when there is no user or the type is none of the three known ones, and
    	// the event then goes out without a data entry.
    	String nsUserType = null;
		String nsDataJason = null;
		
	    UserInfo uInfo =  arc.getCurrentUser();
		if(null != uInfo)
		{
			PWUserType userType = uInfo.getUserType();
			if (userType == PWUserType.Guest)
				nsUserType = "guest";
			else if (userType == PWUserType.PWE_User)
				nsUserType = "arc";
			else if (userType == PWUserType.FACEBOOK_User)
				nsUserType = "facebook";
			else
			{
				Log.d("ArcUS", "unKnowType");
			}
		}
		else
		{
			Log.d("ArcUS", "no user");
		}
		
		if(nsUserType != null)
		{
			// For example, a guest yields the data value path:[guest].
			nsDataJason = String.format("path:[%s]", nsUserType);
			Log.d("ArcUS", "nsUserType =" + nsUserType);
		}

		if(nsDataJason != null)
		{
			eventMap.put("data", nsDataJason);
			Log.d("ArcUS", "nsDataJason =" + nsDataJason);
		}

    	Kontagent.customEvent("registration_finish", eventMap);
		Log.d("ArcUS", "----------Kontagent customEvent registration----------end");
    }
	
    @Override
	public void inviteFacebookFriend() 
	{
		Log.d("ArcUS", "inviteFacebookFriend start");
		// Posted to the main looper so the Facebook invite runs on the UI thread; success comes
		// back through onFacebookInviteSuccess.
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
                Log.d("ArcUS", "inviteFacebookFriend in");
				faceBookHelper.inviteFromFacebook();
				Log.d("ArcUS", "inviteFacebookFriend end");
			}
		});
	}

	@Override
	public void inviteEmailFriend() {
		Log.d("ArcUS", "inviteEmailFriend start");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run() 
			{
                Log.d("ArcUS", "inviteEmailFriend in");
				arc.inviteFromEmail();
				Log.d("ArcUS", "inviteEmailFriend end");
			}
		});
	}

	@Override
	public void inviteSMSFriend() {
		Log.d("ArcUS", "inviteSMSFriend start");
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run() {
                Log.d("ArcUS", "inviteSMSFriend in");
				// SMS invite success returns through onSendInviteSMSSuccess, which sets
				// g_InviteType to 2.
				arc.inviteFromSMS();
				Log.d("ArcUS", "inviteSMSFriend end");
			}
		});
	}
	
	@Override
	public void showIcon(boolean isShow) {
		
		Log.d("ArcUS", "ShowIcon=" + isShow);
		
		// Both branches post to the main looper, so show and dismiss requests run on the UI thread
		// in the order they were made.
		if(isShow == true)
		{
			Log.d("ArcUS", "Handler");
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {
		        	Log.d("ArcUS", "showFloatView");
		        	ArcSDK.getInstance().showFloatView(FloatView.Direction.LEFT, 0.2f);
				}});			
		}
		else
		{
			new Handler(Looper.getMainLooper()).post(new Runnable() {

				@Override
				public void run() {		        	
					Log.d("ArcUS", "dismissFloatView");
					ArcSDK.getInstance().dismissFloatView();
				}});
		}
	}
	
    public void registerReceivers()
    {
		// Both actions are prefixed with the package name, so only broadcasts aimed at this
		// package's actions match.
		IntentFilter intentFilter = new IntentFilter(getPackageName() + ".action.PUSH_MESSAGE_RECEIVE");
		registerReceiver(mReceiver, intentFilter);
		registerReceiver(mBroadcastReceiver, new IntentFilter(getPackageName() + "." + "com.arellomobile.android.push.REGISTER_BROAD_CAST_ACTION"));
	}

	public void unregisterReceivers()
	{
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered. Each call is wrapped separately, so one failure does not skip the other.
		try
		{
			unregisterReceiver(mReceiver);
		}
		catch (Exception e)
		{
			// already unregistered
		}

		try
		{
			unregisterReceiver(mBroadcastReceiver);
		}
		catch (Exception e)
		{
			// already unregistered
		}
	}
    
    @Override
	public void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);

		// The new intent becomes the activity intent first, because resetIntentValues removes
		// extras from getIntent() and not from checkMessage's argument.
		setIntent(intent);

		checkMessage(intent);
		// An empty intent then replaces it, so later getIntent calls, such as the one in openUrl,
		// see neither these extras nor the launch data.
		setIntent(new Intent());
	}

	private void checkMessage(Intent intent)
	{
		if (null != intent)
		{
			// Only the first key present, checked in this order, produces a toast.
			if (intent.hasExtra("PUSH_RECEIVE_EVENT"))
			{
				showMessage("push message is " + intent.getExtras().getString("PUSH_RECEIVE_EVENT"));
			}
			else if (intent.hasExtra("REGISTER_EVENT"))
			{
				showMessage("register");
			}
			else if (intent.hasExtra("UNREGISTER_EVENT"))
			{
				showMessage("unregister");
			}
			else if (intent.hasExtra("REGISTER_ERROR_EVENT"))
			{
				showMessage("register error");
			}
			else if (intent.hasExtra("UNREGISTER_ERROR_EVENT"))
			{
				showMessage("unregister error");
			}

			// Removal targets the activity intent from getIntent(). When the receiver passes a
			// broadcast intent, that broadcast's extras are left as they are.
			resetIntentValues();
		}
	}
	/**
	 * Listens for the package-prefixed registration action and sends the results through the same
	 * toast logic used for launch intents.
	 */
	BroadcastReceiver mBroadcastReceiver = new RegisterBroadcastReceiver()
	{
		@Override
		public void onRegisterActionReceive(Context context, Intent intent)
		{
			checkMessage(intent);
		}
	};
	
	private BroadcastReceiver mReceiver = new BasePushMessageReceiver()
	{
		@Override
		protected void onMessageReceive(Intent intent)
		{
			// The push payload is read from the pw_data_json_string extra and shown as a long
			// toast.
			showMessage("push message is " + intent.getExtras().getString("pw_data_json_string"));
		}
	};

	public void showMessage(String message)
	{
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}
	
	private void resetIntentValues()
	{
		Intent mainAppIntent = getIntent();

		// Removes at most one key, the first one present in the order checkMessage uses, then
		// stores the intent back.
		if (mainAppIntent.hasExtra("PUSH_RECEIVE_EVENT"))
		{
			mainAppIntent.removeExtra("PUSH_RECEIVE_EVENT");
		}
		else if (mainAppIntent.hasExtra("REGISTER_EVENT"))
		{
			mainAppIntent.removeExtra("REGISTER_EVENT");
		}
        else if (mainAppIntent.hasExtra("UNREGISTER_EVENT"))
        {
            mainAppIntent.removeExtra("UNREGISTER_EVENT");
        }
        else if (mainAppIntent.hasExtra("REGISTER_ERROR_EVENT"))
        {
            mainAppIntent.removeExtra("REGISTER_ERROR_EVENT");
        }
        else if (mainAppIntent.hasExtra("UNREGISTER_ERROR_EVENT"))
        {
            mainAppIntent.removeExtra("UNREGISTER_ERROR_EVENT");
        }

		setIntent(mainAppIntent);
	}
	

	@Override
	public void onSignInFailed() {
		Log.d("ArcUS", "onSignInFailed");
	} 

	@Override
	public void onSignInSucceeded() {
		Log.d("ArcUS", "onSignInSucceeded");
	}

	@Override 
	public void SendAchievement(double percenteComplete ,String identifer)
	{
		Log.d("ArcUS","SendAchievement strart " + identifer +" " + percenteComplete);
		// isSignedIn and getApiClient come from BaseGameActivity; nothing is sent while signed
		// out.
		if (isSignedIn()) 
		{
			Log.d("ArcUS","google play sign in");
			// Only completion unlocks: 100.0 or more unlocks identifer, while a value such as 50.0
			// is only logged and no partial progress is reported.
			if (percenteComplete>=100.0) 
				{
					Log.d("ArcUS","SendAchievement unlock");
					Games.Achievements.unlock(getApiClient(),identifer);
				}
			Log.d("ArcUS","SendAchievement end");
		} 
		else 
		{
			Log.d("ArcUS","google play not sign in");
		}
	}

	public void onShowAchievementsRequested() 
	{
		Log.d("ArcUS", "onShowAchievementsRequested start");
		if (isSignedIn()) 
		{
			Log.d("ArcUS", "onShowAchievementsRequested success");
			// The achievements screen is started for a result with RC_UNUSED, and its result
			// passes through onActivityResult like any other.
			startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()),RC_UNUSED);
		} 
		else 
		{
			Log.d("ArcUS", "google play not sign in");
        }
    }

    @Override
    public String getAdvertisingId()
    {
        AdvertisingIdClient.Info adInfo = null;
        try
        {
            // getAdvertisingIdInfo blocks on Google Play services and throws IllegalStateException
            // on the main thread, so a value comes back only when this runs on a background
            // thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(this);

        } 
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        } 
        catch (GooglePlayServicesRepairableException e) 
        {
            e.printStackTrace();
        } 
        catch (IOException e)
        {
            e.printStackTrace();
        } 
        catch (GooglePlayServicesNotAvailableException e) 
        {
            e.printStackTrace();
        }
        // the lookup above may have failed
        if (adInfo == null)
        {
            Log.d("ArcUS", "google play AdId unavailable");
            return "";
        }
        Log.d("ArcUS", "google play AdId = " + adInfo.getId());
        return adInfo.getId();
    }

	@Override
	public void enterGameServer(String serverID)
	{
		
	}

	@Override
	public void KontagentCustomEvent(String messaging, String paramName)
	{
		Map<String, String> eventMap = new HashMap<String, String>();
		// The messaging argument is the event name and paramName goes in as st1; for example,
		// ("level_up", "5") sends level_up with st1=5.
		eventMap.put("st1", paramName);
		Kontagent.customEvent(messaging, eventMap);
	}
}
