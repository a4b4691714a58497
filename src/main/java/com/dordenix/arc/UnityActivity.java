/*
 * Hosts the Unity player and exposes public methods that wrap the ArcSDK singleton and a
 * FaceBookHelper, and forwards SDK events back to Unity. onCreate builds the helper first and then
 * runs ARC_Init, which initializes the SDK with this activity and registers the event listener.
 * Wrappers that start SDK or Facebook UI work post a Runnable to the main looper instead of
 * calling directly. Most user getters read the old login data when isLoginOld() is true. Events
 * reach Unity through UnitySendMessage, addressed to the object named in the static
 * RECEIVED_SCENE. Lifecycle calls and activity results are forwarded to the helper and, in most
 * cases, to the SDK.
 */
package com.dordenix.arc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.dordenix.arc.sdk.ArcSDK;
import com.dordenix.arc.sdk.FaceBookHelper;
import com.dordenix.arc.sdk.PWEnvironment;
import com.dordenix.arc.ui.FloatView;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class UnityActivity extends UnityPlayerActivity {

	/**
	 * Name of the Unity object that receives every forwarded event. Because it is static, it is
	 * shared by all instances and survives activity recreation in the same process. It stays "Main
	 * Camera" until Set_Received_Scene changes it.
	 */
	private static String RECEIVED_SCENE="Main Camera";
	
	/**
	 * Created in onCreate and used by the share, invite and connect wrappers and by every
	 * lifecycle forward.
	 */
	private FaceBookHelper faceBookHelper;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper is created and given the saved state before ARC_Init, so it already exists
        // when any wrapper or lifecycle forward posts work that uses it.
        faceBookHelper = new FaceBookHelper(this);
        faceBookHelper.onCreate(savedInstanceState);
        ARC_Init();
    }
    
    /**
     * set sdk environment to Debug environment
     */
    public void setSDKEnvironmentDebug(){
    	// Static setter on ArcSDK, called without getInstance(), unlike the orientation setters
    	// below.
    	ArcSDK.setSDKEnvironment(PWEnvironment.PW_EnvironmentDebug);
    }
    
    /**
     * set sdk environment to Release environment
     */
    public void setSDKEnvironmentRelease(){
    	ArcSDK.setSDKEnvironment(PWEnvironment.PW_EnvironmentRelease);
    }
    
	/**
	 * set ArcView in landScape mode
	 */
	public void setOrientationLandScape(){
		ArcSDK.getInstance().setOrientationLandScape();
	}
	
	/**
	 * set ArcView in portrait mode
	 */
	public void setOrientationPortrait(){
		ArcSDK.getInstance().setOrientationPortrait();
	}
	
	/**
	 * allow ArcView in all orientations
	 */
	public void setOrientationAll(){
		ArcSDK.getInstance().setOrientationAll();
	}
    
	/**
	 * @return the current network type
	 */
	public int ARC_GetNetWork(){
		return ArcSDK.getInstance().getNetworkType();
	}
	/**
	 * disable the action of the back key
	 */
	public void ARC_Disable_KeyBack(){
		ArcSDK.getInstance().disableKeyBack();
	}
	
	/**
	 * Initialize ARC and register the listener
	 */
	public void ARC_Init(){
		// init receives this activity. The listener is attached right after it, so SDK events from
		// then on are forwarded to Unity.
		ArcSDK.getInstance().init(this);
		setArcListener();
	}
	
	/**
	 * Set SupportEmail
	 * @param support
	 */
	public void ARC_Support_Email(String support){
		ArcSDK.getInstance().setSupportEmail(support);
	}
	
	/**
	 * Start the Login Activity
	 */
	public boolean ARC_Login(){
		return ArcSDK.getInstance().loginByActivity();
	}
	
	public boolean ARC_Logout(){
		return ArcSDK.getInstance().logoutActivity();
	}
	
	/**
	 * Check if the user is logged in or not
	 */
	public boolean ARC_Is_Login(){
		// The old-style login is checked first. Only when it reports false does the SDK's current
		// login state decide the result.
		if(ArcSDK.getInstance().isLoginOld())
			return true;
		else{
			return ArcSDK.getInstance().isLogin();
		}
	}
	
	
	public void ARC_OpenArcView(int shownTab){
		ArcSDK.getInstance().openARCView(shownTab);
	}
	
	/**
	 * Login by guest user
	 */
	public void ARC_Guest_Quick_Login(){
		// Posting to the main looper moves the work onto the UI thread when the caller is on
		// another thread. On the main thread it only defers the work until the current message
		// finishes. Either way, this method returns before the login starts.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ArcSDK.getInstance().guestUserQuickLogin(UnityActivity.this);
			}
		});
	}
	
	/**
	 * Connect a Facebook account to the current user
	 */
	public void ARC_Connect_FB(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Both the activity and the helper are handed to the SDK for the connect flow.
				ArcSDK.getInstance().connectFacebookAccount(UnityActivity.this,faceBookHelper);
			}
		});
	}

	/**
	 * Return the information of current user
	 */
	public String ARC_CurrentUserInfo(){
		// Reads only getCurrentUser(), with no isLoginOld() branch like the getters below.
		return ArcSDK.getInstance().getCurrentUser().toString();
	}
	
	/**
	 * Return the type of current user
	 */
	public String ARC_CurrentUserType(){
		// Each getter below follows one pattern: it returns the old login value when isLoginOld()
		// is true, and otherwise the matching field of getCurrentUser(). A single call never mixes
		// the two sources.
		if(ArcSDK.getInstance().isLoginOld())
			return ArcSDK.getInstance().getCurrentUserTypeOld().toString();
		else
			return ArcSDK.getInstance().getCurrentUser().getUserType().toString();
	}
	
	/**
	 * Return the game UID
	 */
	public String ARC_Game_Uid(){
		if(ArcSDK.getInstance().isLoginOld())
			return ArcSDK.getInstance().getGameUidOld();
		else
			return ArcSDK.getInstance().getCurrentUser().getGameUid();
	}
	
	/**
	 * Return the game user name
	 */
	public String ARC_Game_UserName(){
		if(ArcSDK.getInstance().isLoginOld())
			return ArcSDK.getInstance().getGameUserNameOld();
		else
			return ArcSDK.getInstance().getCurrentUser().getName();
	}
	
	/**
	 * Return the game token
	 */
	public String ARC_Game_Token(){
		// For a current-style user, the token is the user's getGameKey() value.
		if(ArcSDK.getInstance().isLoginOld())
			return ArcSDK.getInstance().getGameTokenOld();
		else
			return ArcSDK.getInstance().getCurrentUser().getGameKey();
	}
		
	/**
	 * Get the Email of current user
	 */
	public String ARC_User_Email(){
		if(ArcSDK.getInstance().isLoginOld())
			return ArcSDK.getInstance().getGameUserEmailOld();
		else 
			return ArcSDK.getInstance().getCurrentUser().getEmail();
	}

	/**
	 * Get the facebook UID of current user
	 */
	public String ARC_Facebook_Uid(){
		if(ArcSDK.getInstance().isLoginOld())
			return ArcSDK.getInstance().getFacebookUidOld();
		else 
			return ArcSDK.getInstance().getCurrentUser().getFacebookUid();
	}

	/**
	 * Get the facebook token of current user
	 */
	public String ARC_Facebook_Token(){
		if(ArcSDK.getInstance().isLoginOld())
			return ArcSDK.getInstance().getFacebookTokenOld();
		else 
			return ArcSDK.getInstance().getCurrentUser().getFbToken();
	}
	
	/**
	 * FaceBook Share
	 */
	public void ARC_Share_FB_With_Message(final String msg){
		// msg is final so the posted Runnable can read it when it runs later on the main thread.
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				faceBookHelper.shareToFacebook(msg);
			}
		});
	}
	
	public void ARC_Share_FB_With_Bitmap(final Bitmap bitmap){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Uses the helper's Bitmap overload. Otherwise it works the same as the message
				// share above.
				faceBookHelper.shareToFacebook(bitmap);
			}
		});
	}
	
	
	/**
	 * show float view
	 */
	public void ARC_ShowFloatView(final int direction,final float directionY){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A direction of 0 places the view LEFT and 1 places it RIGHT. Any other value,
				// for example 2, shows nothing. directionY is passed through unchanged.
				if(direction==0)
					ArcSDK.getInstance().showFloatView(FloatView.Direction.LEFT,directionY);
				else if(direction==1)
					ArcSDK.getInstance().showFloatView(FloatView.Direction.RIGHT,directionY);
			}
		});
	}
	
	/**
	 * hidden float view
	 */
	public void ARC_dimsissFloatView(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ArcSDK.getInstance().dismissFloatView();
			}
		});
	}
	
	/**
	 * @param content Invite user define content
	 */
	public void ARC_SMS_Invite_UserDefined(final String content){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// The custom text goes straight to the SDK, with no empty check here.
				ArcSDK.getInstance().sendInviteViaSMS(content);
			}
		});
	}
	
	/**
	 * Recommend Friend by SMS
	 */
	public void ARC_SMS_Invite(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ArcSDK.getInstance().inviteFromSMS();
			}
		});
	}

	/**
	 * Recommend Friend by SMS with callback
	 */
	public void ARC_SMS_InviteWithCallBack(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Unlike inviteFromSMS(), this variant passes the activity to the SDK.
				ArcSDK.getInstance().inviteFromSMSWithCallBack(UnityActivity.this);
			}
		});
	}
	
	/**
	 * @param content Invite user define content
	 */
	public void ARC_Emai_Invite_UserDefined(final String content){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ArcSDK.getInstance().sendInviteViaEmail(content);
			}
		});
	}
	
	/**
	 * Recommend Friend by Email
	 */
	public void ARC_Emai_Invite(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				ArcSDK.getInstance().inviteFromEmail();
			}
		});
	}
	
	/**
	 * @param content Invite user define content
	 */
	public void ARC_FB_Invite_UserDefined(final String content){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Facebook invites go through the helper, not ArcSDK.
				faceBookHelper.inviteFromFacebook(content);
			}
		});
	}
	
	/**
	 * Recommend Friend by FaceBook
	 */
	public void ARC_FB_Invite(){
		Handler mHandler = new Handler(Looper.getMainLooper());
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				faceBookHelper.inviteFromFacebook();
			}
		});
	}
	/**
	 * set the scene to received callback
	 */
	public void Set_Received_Scene(String scene){
		// A null or empty name is ignored, so the previous receiver stays in effect. A new name
		// applies to all later events, because each callback reads RECEIVED_SCENE when it fires.
		if (!TextUtils.isEmpty(scene)) {
			RECEIVED_SCENE=scene;
		}
	}
	
	private void setArcListener(){
		// Each forwarding callback calls UnitySendMessage with the receiver, a method name equal
		// to the callback's name, and a fixed text argument.
		ArcSDK.getInstance().setOnArcMobileListener(new ArcSDK.OnArcMobileListener() {
			
			@Override
			public void onStartRegister() {
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onStartRegister", "StartRegister");
			}
			
			@Override
			public void onLoginSuccess() {
				Log.e("ArcSDK", "onLoginSuccess");
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onLoginSuccess", "LoginSuccess");
			}
			
			@Override
			public void onLogoutSuccess() {
				Log.e("ArcSDK", "onLogoutSuccess");
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onLogoutSuccess", "LogoutSuccess");
			}
			
			@Override
			public void onFinishRegister() {
				Log.e("ArcSDK", "onFinishRegister");
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onFinishRegister", "FinishRegister");
			}
			
			@Override
			public void onFiledRequest() {
				Log.e("ArcSDK", "onFiledRequest");
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onFiledRequest", "FiledRequest");
			}
			
			@Override
			public void onFailedRegister() {
				Log.e("ArcSDK", "onFailedRegister");
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onFailedRegister", "FailedRegister");
			}
			
			@Override
			public void onFacebookConnectSuccess() {
				Log.e("ArcSDK", "onFacebookConnectSuccess");
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onFacebookConnectSuccess", "FacebookConnectSuccess");
			}
			
			// The Facebook connect start, failure and cancel events are only logged and never sent
			// to Unity. Only a connect success is forwarded.
			@Override
			public void onFacebookConnectStart() {
				Log.e("ArcSDK", "onFacebookConnectStart");
			}
			
			@Override
			public void onFacebookConnectFailed() {
				Log.e("ArcSDK", "onFacebookConnectFailed");
			}
			
			@Override
			public void onFacebookConnectCanceled() {
				Log.e("ArcSDK", "onFacebookConnectCanceled");
			}
			
			@Override
			public void onMsgNumberUpdate(int msgNum) {
				// The count is only logged. Unity receives the fixed text MsgNumberUpdate, not
				// msgNum.
				Log.e("ArcSDK", "new message number:"+msgNum);
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onMsgNumberUpdate", "MsgNumberUpdate");
			}
			
			@Override
			public void onCancelLogin() {
				Log.e("ArcSDK", "onCancelLogin");
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onCancelLogin", "CancelLogin");
			}
			// This callback and the Facebook invite callback send the full callback name as the
			// argument. The others send it without the "on" prefix.
			@Override
			public void onSendInviteSMSSuccess() {
				Log.e("ArcSDK", "onSendInviteSMSSuccess");
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onSendInviteSMSSuccess", "onSendInviteSMSSuccess");
			}
			
			
			@Override
			public void onFacebookInviteSuccess() {
				Log.e("ArcSDK", "onFacebookInviteSuccess");
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onFacebookInviteSuccess", "onFacebookInviteSuccess");
			}
			@Override
			public void onCloseArcInterface() {
				Log.e("ArcSDK", "onCloseArcInterface");
				UnityPlayer.UnitySendMessage(RECEIVED_SCENE,"onCloseArcInterface", "CloseArcInterface");
			}
		});
	}
	
	public String getFBKeyHash(){
		return ArcSDK.getInstance().getFBKeyHash();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Lifecycle methods already run on the main thread, so posting only delays the helper and
		// SDK calls until this callback has returned.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				faceBookHelper.onResume();
				ArcSDK.getInstance().onResume();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				// Only the helper is paused; ArcSDK gets no pause call here.
				faceBookHelper.onPause();
			}
		});
	}

	@Override
	protected void onStop() {
		super.onStop();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				faceBookHelper.onStop();
				ArcSDK.getInstance().onStop();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// written before returning: the bundle is taken as soon as this method ends
		faceBookHelper.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(final int requestCode,final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The helper and the SDK both receive the same result, helper first, after this callback
		// returns.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				faceBookHelper.onActivityResult(requestCode, resultCode, data);
				ArcSDK.getInstance().onActivityResult(requestCode, resultCode, data);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Runs after super.onDestroy() has returned. It destroys the helper and dismisses any
		// float view still shown.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			
			@Override
			public void run() {
				faceBookHelper.onDestroy();
				ArcSDK.getInstance().dismissFloatView();
			}
		});
	}
}
