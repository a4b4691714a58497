/*
 * Holds the server endpoints, in-page callback strings, broadcast action names and an upload path
 * that the SDK shares. Every endpoint is built once, when the class is first loaded, from the URL
 * returned by ArcSDK.getSDKEnvironmentUrl(), so the environment must be chosen before any code
 * touches this class. Most endpoints end in a query template with four %s slots that callers fill
 * with String.format before sending.
 */
package com.dordenix.arc.sdk;

import android.os.Environment;

import com.dordenix.arc.business.DeviceInfo;

public class Constants {

	public static final String DEVELOP_URL = "https://mobile-edge.gameportal.example";
	public static final String PRODUCT_URL = "https://mobile.gameportal.example";

	/**
	 * Four %s slots, in order ad id, game id, device id and old device id; the platform and
	 * sdkvcode values are fixed text. Any URL ending with this must go through String.format with
	 * at least four values, or format throws MissingFormatArgumentException.
	 */
	private static final String COMMON_APPEND = "adid=%s&gameid=%s&deviceid=%s&olddeviceid=%s&platform=android&sdkvcode=2.3.0";
	/**
	 * Read once during class initialisation, and the constants below copy its value at that
	 * moment, so a later environment change is not reflected in them. It must stay declared above
	 * them, because a forward reference to it would not compile.
	 */
	private static String BASE_URL = ArcSDK.getSDKEnvironmentUrl();

	public static final String PW_URL_HOME_TO_REPLACE = BASE_URL;
	public static final String PW_URL_HOMES = BASE_URL + "/";
	public static final String PW_URL_HOME_TO_OPEN = BASE_URL
			+ "/?"
			+ COMMON_APPEND;
	public static final String PW_URL_HOME_GET_GAMEID = BASE_URL
			+ "?flag=returngameids&"
			+ COMMON_APPEND;
	/**
	 * Has one extra %s before the common query, so it takes five format arguments, with the check
	 * result first.
	 */
	public static final String PW_URL_HOME_RETURN_CHECK_REAULT = BASE_URL
			+ "/?gamecheckresult=%s&"
			+ COMMON_APPEND;
	public static final String PW_URL_GAMES = BASE_URL
			+ "/game?"
			+ COMMON_APPEND;
	public static final String PW_URL_FRIENDS = BASE_URL
			+ "/friends?"
			+ COMMON_APPEND;
	public static final String PW_URL_FORUM_NEW = BASE_URL
			+ "/forum/vanilla?"
			+ COMMON_APPEND;
	public static final String PW_URL_SUPPORT = BASE_URL
			+ "/support/redirect?"
			+ COMMON_APPEND;
	public static final String PW_URL_FORUM = BASE_URL
			+ "/forum/redirect?"
			+ COMMON_APPEND;
	/**
	 * Unlike PW_URL_MESSAGES it carries no common query and no placeholders, so it is not a format
	 * template.
	 */
	public static final String PW_URL_MESSAGE = BASE_URL + "/message?";
	public static final String PW_URL_MESSAGES = BASE_URL
			+ "/message?"
			+ COMMON_APPEND;
	public static final String PW_URL_SETTING = BASE_URL
			+ "/profile/setting?"
			+ COMMON_APPEND;
	public static final String PW_URL_NOTICE = BASE_URL
			+ "/index/getnotice?"
			+ COMMON_APPEND;
	public static final String PW_URL_SUPPORT_EMAIL = BASE_URL
			+ "/index/getsupportemail?"
			+ COMMON_APPEND;

	/**
	 * These two carry no query string and so contain no placeholders.
	 */
	public static final String PW_URL_SETTING_PREFIX = BASE_URL
			+ "/profile/setting";
	public static final String PW_URL_LOGIN_PREFIX = BASE_URL + "/user/login";
	/**
	 * The Android SDK version is read once, at class load, and joined after the template as
	 * literal text; the four common slots still have to be filled.
	 */
	public static final String PW_URL_LOGIN = BASE_URL
			+ "/user/login?"
			+ COMMON_APPEND + "&androidos=" + DeviceInfo.getAndroidSdkVersion();
	public static final String PW_URL_CHECK_LOGIN_STATUS = BASE_URL
			+ "/user/updateonlinestatus?"
			+ COMMON_APPEND;
	public static final String PW_URL_LOGOUT = BASE_URL
			+ "/user/logout?"
			+ COMMON_APPEND;

	public static final String PW_URL_LOGIN_AS_GUEST = BASE_URL
			+ "/user/playasguest?"
			+ COMMON_APPEND;
	/**
	 * Builds the same string as PW_URL_NOTICE.
	 */
	public static final String PW_URL_TOTAL_MESSAGE_NUM = BASE_URL
			+ "/index/getnotice?"
			+ COMMON_APPEND;
	public static final String PW_URL_INVITE_SMS = BASE_URL
			+ "/index/getinvitemsg?type=text&"
			+ COMMON_APPEND;
	public static final String PW_URL_INVITE_EMAIL = BASE_URL
			+ "/index/getinvitemsg?type=email&"
			+ COMMON_APPEND;
	public static final String PW_URL_INVITE_FACEBOOK = BASE_URL
			+ "/index/getinvitemsg?type=facebook&"
			+ COMMON_APPEND;

	public static final String PW_URL_FB_CONNECT = BASE_URL
			+ "/api-fb/connect?&"
			+ COMMON_APPEND;
	public static final String PW_URL_GUEST_LOGIN = BASE_URL
			+ "/api/guestlogin?&"
			+ COMMON_APPEND;

	/**
	 * Equals RESULT_TRANSFORM_PAGE followed by "Home".
	 */
	public static final String RESULT_HOME = "pwearc://pagetitle-Home";

	public static final String RESULT_FB_START = "pwearc://fbconnectstatus-start";
	public static final String RESULT_FB_FINISH = "pwearc://fbconnectstatus-success";
	public static final String RESULT_FB_USER = "pwearc://loginstatus-facebook:";
	public static final String RESULT_FB_CANCEL = "pwearc://fbconnectstatus-cancel";
	public static final String RESULT_FB_FAILED = "pwearc://fbconnectstatus-failed";
	public static final String RESULT_FB_LOGIN = "pwearc://fbsdk-login";
	public static final String RESULT_FB_LOGOUT = "pwearc://fbsdk-logout";

	/**
	 * Like the other strings here ending in ':' or '-', it stops at a separator, whereas strings
	 * such as RESULT_LOGOUT are complete values.
	 */
	public static final String RESULT_PEWUSER = "pwearc://loginstatus-user:";
	public static final String RESULT_GUEST = "pwearc://loginstatus-guest:";
	public static final String RESULT_LOGOUT = "pwearc://loginstatus-logout";

	public static final String RESULT_OPEN_URL = "pwearc://opensafari-";
	public static final String RESULT_TRANSFORM_PAGE = "pwearc://pagetitle-";
	public static final String RESULT_PLAY_GAMEKEY = "pwearc://playgamekey-";
	public static final String RESULT_UNREAD_NEW_GAME_NUM = "pwearc://unreadnewsgame-";
	public static final String RESULT_UNREAD_MESSAGE_NUM = "pwearc://unreadmessage-";
	public static final String RESULT_PAGE_START = "pwearc://ajaxstart";
	public static final String RESULT_REGISTERED_START = "pwearc://registerstatus-start";
	public static final String RESULT_REGISTERED_FINISH = "pwearc://registerstatus-finish";
	public static final String RESULT_REGISTERED_FAILED = "pwearc://registerstatus-failed";
	public static final String RESULT_UPGRADE_ACCOUND = "pwearc://loginstatus-upgradeAccount:";
	public static final String RESULT_EDIT_THUMB_NAIL = "pwearc://editthumbnail-";

	public static final String UPDATE_MESSAGE_NUM_ACTION = "com.dordenix.messagenum";
	public static final String FLOAT_VIEW_VISBILE_ACTION = "com.dordenix.visible";
	public static final String FLOAT_VIEW_GONE_ACTION = "com.dordenix.gone";
	// 新消息数
	public static final String MESSAGE_NUM = "MESSAGE_NUM";

	/**
	 * Resolved once, at class load, from Environment.getExternalStorageDirectory().
	 */
	public static final String UPLOAD_CAMERA_IMAGE_PATH = Environment
			.getExternalStorageDirectory().getPath() + "/arc_moblie/upload";
	public static final String CONTACT = "contact";

}
