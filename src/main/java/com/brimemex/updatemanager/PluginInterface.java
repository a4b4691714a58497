/*
 * Declares the operations a platform plugin must provide to the game: login, tokens and user
 * identity, payment, social sharing and friend invites, toolbar and icon display, web and forum
 * pages, and polling of a download update's state and progress. No method declares checked
 * exceptions, so implementations must handle failures inside each call.
 */
package com.brimemex.updatemanager;

public interface PluginInterface {

	public void enterGameServer(String serverName);

	public boolean isBox();

	public String getToken();

	public boolean isSDKFinished();

	public void openUrl(String urlStr);

	public String getUserStrId();

	public String getUserName();

	public long getTimeStamp();

	public long getUserId_2();

	public int getChannelId();

	public int getLoginStatus();

	public String getMemInfo();

	public int getSDKPlatform();

	public boolean isHdVersion();

	public String getExternalStorageDirectory();

	public void initSDK();

	public String getAdvertisingId();

	/**check version update api**/
	public boolean checkVersion();

	public void loginSuccess(String uid,String token,String userMemInfo);

	/**
	 * Takes the token together with the user id it belongs to, while getToken returns the token
	 * alone.
	 */
	public void setToken(String token, String userid);

	public void submitLoginCharacterInfo(String roleId,String roleName,String roleClass,String serverId,String vipLevel);

	public void SendAchievement(double value, String tag);
	
	public void showToolBar();
	
	public void hideToolBar();

	/**download update*/
	public void initUpdateState();
	/**
	 * Together with getCurrentState and getProgress this lets callers poll an update as it runs
	 * instead of being called back.
	 */
	public boolean isUpdateState();
	/**state of update code**/
	public int getCurrentState();

	public int getProgress();
	/** arc sdk api **/
	public void login();


	public void inviteEmailFriend();


	public void inviteFacebookFriend();

	public void inviteSMSFriend();

	public void sendSMS(String msgPhoneNumber, String delMsgBody);


	public void sendWeChat(String text);


	public void sendWeibo(String text);

	public void pay(String order_id, String roleInfo, String notifyUrl);

	public void changeAccount();

	public void startCustomerService(String enterGameServer);

	public void startAccountHome();

	public void onExitApp();

	public void logout();


	public void startForum();


	public void showIcon(boolean show);


	public void setUserInfo(String userId, String userName);

	public void startWebView(String url);

	public void checkGuestAccount();

	public void KontagentCustomEvent(String messaging,String paramName);
}
