/*
 * Gives static save and get methods for the SDK's stored values, each a one-line call into
 * SharedPreferenceUtil with a fixed file name and key. Per-user login data goes to the UserInfo
 * file, and device or game settings go to GameInfo. clear wipes only UserInfo, so device id, uuid,
 * base URL, game id, support email, login status and the float view flag survive it. String and
 * Boolean values are stored as given, while the user type is kept as the enum's string form and
 * mapped back on reading.
 */
package com.dordenix.arc.storage;

import android.content.Context;

import com.dordenix.arc.sdk.PWUserType;
import com.dordenix.arc.utils.SharedPreferenceUtil;

public class ArcSharedPreference extends SharedPreferenceUtil {
	
	/**
	 * Preference file names; which one a key is written to decides whether clear removes it.
	 */
	private static final String FILE_USER_INFO = "UserInfo";
	private static final String FILE_GAME_INFO = "GameInfo";
	
	/**
	 * These key strings are what is stored on the device, so renaming one makes earlier saved
	 * values unreadable through these methods.
	 */
	private static final String DEVICE_ID = "device_id";
	private static final String UUID = "uuid";
	private static final String BASE_URL = "url";
	private static final String GAME_ID = "gameid";
	/**
	 * Stored in GameInfo, unlike LOGAIN_START, which sits in UserInfo.
	 */
	private static final String LOGAIN_STATUS = "logain_status";
	private static final String LOGAIN_START = "login_start";
	private static final String FACEBOOK_UID = "facebook_uid";
	private static final String UID = "uid";
	private static final String USER_NAME = "name";
	private static final String ARC_TOKEN = "token";
	private static final String EMAIL = "email";
	private static final String USER_TYPE = "user_type";
	private static final String COOKIE = "cookie";
	private static final String FB_Token = "fb_token";
	private static final String FRIENDS_NUM = "mFriendsNum";
	private static final String UNREAD_MESSAGE = "mUnreadMessage";
	private static final String TITLE = "mTitle";
	private static final String IF_NEW_GAMES_PACKAGE = "if_new_games_package";
	private static final String SHOWFLOATVIEW = "show_floatview";
	private static final String SUPPORT_EMAIL = "support_email";

	public static void saveDeviceId(Context context, String deviceId) {
		// Device id and uuid go to GameInfo and so are not removed by clear.
		saveStringParam(context,FILE_GAME_INFO, DEVICE_ID, deviceId);
	}

	public static String getDeviceId(Context context) {
		return getStringParam(context,FILE_GAME_INFO, DEVICE_ID);
	}

	public static void saveUUId(Context context, String uuid) {
		saveStringParam(context,FILE_GAME_INFO, UUID, uuid);
	}

	public static String getUUId(Context context) {
		return getStringParam(context, FILE_GAME_INFO, UUID);
	}

	public static void saveSupportEmailAddress(Context context, String emailAddress) {
		saveStringParam(context,FILE_GAME_INFO, SUPPORT_EMAIL, emailAddress);
	}

	public static String getSupportEmailAddress(Context context) {
		return getStringParam(context, FILE_GAME_INFO, SUPPORT_EMAIL);
	}
	
	public static void clear(Context context) {
		clear(context, FILE_USER_INFO);
	}

	public static void saveBaseUrl(Context context, String url) {
		// Base URL and game id are written here, under GameInfo.
		saveStringParam(context,FILE_GAME_INFO, BASE_URL, url);
	}

	public static void saveGameId(Context context, String gameid) {
		saveStringParam(context,FILE_GAME_INFO, GAME_ID, gameid);
	}
	
	public static void saveFacebookUid(Context context, String uid) {
		// The Facebook uid and token are user data and are removed by clear.
		saveStringParam(context, FILE_USER_INFO, FACEBOOK_UID, uid);
	}

	public static String getFacebookUid(Context context) {
		return getStringParam(context, FILE_USER_INFO, FACEBOOK_UID);
	}
	
	public static void saveLastUid(Context context, String uid) {
		saveStringParam(context, FILE_USER_INFO, UID, uid);
	}

	public static String getLastUid(Context context) {
		return getStringParam(context, FILE_USER_INFO, UID);
	}

	public static void saveLastUserName(Context context, String name) {
		saveStringParam(context, FILE_USER_INFO, USER_NAME, name);
	}

	public static String getLastUserName(Context context) {
		return getStringParam(context, FILE_USER_INFO, USER_NAME);
	}

	public static void saveLastToken(Context context, String token) {
		saveStringParam(context, FILE_USER_INFO, ARC_TOKEN, token);
	}

	public static String getLastToken(Context context) {
		return getStringParam(context, FILE_USER_INFO, ARC_TOKEN);
	}
	
	/**
	 * The parameter named token holds the email address that is stored.
	 */
	public static void saveLastUserEmail(Context context, String token) {
		saveStringParam(context, FILE_USER_INFO, EMAIL, token);
	}

	public static String getLastUserEmail(Context context) {
		return getStringParam(context, FILE_USER_INFO, EMAIL);
	}

	public static void saveLastUserType(Context context, PWUserType userType) {
		// userType must not be null, since toString is called on it; getLastUserType reads this
		// same string form back.
		saveStringParam(context, FILE_USER_INFO, USER_TYPE,  userType.toString());
	}

	public static PWUserType getLastUserType(Context context) {
		// Compares the stored string with each known constant's string form in turn, reading the
		// preference again for each comparison. A stored Guest comes back as Guest. Any string
		// that matches none of PWE_User, Guest or FACEBOOK_User, including that of UnknownUser
		// itself, yields UnknownUser.
		if (getStringParam(context, FILE_USER_INFO, USER_TYPE).equals(PWUserType.PWE_User.toString())) {
			return PWUserType.PWE_User;
		} else if (getStringParam(context, FILE_USER_INFO, USER_TYPE).equals(PWUserType.Guest.toString())) {
			return PWUserType.Guest;			
		} else if (getStringParam(context, FILE_USER_INFO, USER_TYPE).equals(PWUserType.FACEBOOK_User.toString())) {
			return PWUserType.FACEBOOK_User;			
		} else {
			return PWUserType.UnknownUser;
		}
	}
	
	public static void saveLoginStatus(Context context,Boolean status){
		saveBooleanParam(context, FILE_GAME_INFO, LOGAIN_STATUS, status);
	}
	
	public static Boolean getLoginStatus(Context context){
		// Falls back to false when no status has been saved yet.
		return getBooleanParam(context, FILE_GAME_INFO, LOGAIN_STATUS,false);
	}
	
	public static void saveLoginStart(Context context,Boolean status){
		saveBooleanParam(context, FILE_USER_INFO, LOGAIN_START, status);
	}
	
	public static Boolean getLoginStart(Context context){
		// Also false until saved; since it lives in UserInfo, clear brings it back to that
		// default.
		return getBooleanParam(context, FILE_USER_INFO, LOGAIN_START,false);
	}

	public static void saveCookie(Context context, String cookie) {
		saveStringParam(context, FILE_USER_INFO, COOKIE, cookie);
	}

	public static String getCookie(Context context) {
		return getStringParam(context, FILE_USER_INFO, COOKIE);
	}
	
	public static void saveFBToken(Context context, String token) {
		saveStringParam(context, FILE_USER_INFO, FB_Token, token);
	}

	public static String getFBToken(Context context) {
		return getStringParam(context, FILE_USER_INFO, FB_Token);
	}
	
	/**
	 * Friend count, unread count and title are all kept as strings, so callers convert numbers
	 * themselves.
	 */
	public static void saveFriendsNum(Context context, String token) {
		saveStringParam(context, FILE_USER_INFO, FRIENDS_NUM, token);
	}

	public static String getFriendsNum(Context context) {
		return getStringParam(context, FILE_USER_INFO, FRIENDS_NUM);
	}
	
	public static void saveUnreadMessage(Context context, String token) {
		saveStringParam(context, FILE_USER_INFO, UNREAD_MESSAGE, token);
	}

	public static String getUnreadMessage(Context context) {
		return getStringParam(context, FILE_USER_INFO, UNREAD_MESSAGE);
	}
	
	public static void saveTitle(Context context, String token) {
		saveStringParam(context, FILE_USER_INFO, TITLE, token);
	}

	public static String getTitle(Context context) {
		return getStringParam(context, FILE_USER_INFO, TITLE);
	}
	
	public static void saveIfNewGamesPackage(Context context, Boolean ifNew) {
		saveBooleanParam(context, FILE_USER_INFO, IF_NEW_GAMES_PACKAGE, ifNew);
	}
	
	public static Boolean ifNewGamesPackage(Context context) {
		// Uses the getBooleanParam overload without an explicit default, unlike getLoginStatus.
		return getBooleanParam(context, FILE_USER_INFO, IF_NEW_GAMES_PACKAGE);
	}
	
	public static void saveShowFloatView(Context context, Boolean show) {
		// Kept in GameInfo, so the float view choice outlives clear.
		saveBooleanParam(context, FILE_GAME_INFO, SHOWFLOATVIEW, show);
	}
	
	public static Boolean showFloatView(Context context) {
		return getBooleanParam(context, FILE_GAME_INFO,SHOWFLOATVIEW);
	}
	
}
