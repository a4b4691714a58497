/*
 * Plain holder for the signed-in account's ids, name, game key, email, type, Facebook details and
 * session cookie. Each field has one getter and one setter. A new instance starts as UnknownUser
 * with null strings.
 */
package com.dordenix.arc.sdk;

import java.io.Serializable;

/**
 * The signed-in user. RuntimeData saves it to a file, so it is Serializable. setUid sets the game
 * uid that getGameUid reads.
 */
public class UserInfo implements Serializable {
	/**
	 * A fixed id keeps saved users readable after compatible changes to the class; changing it
	 * makes files saved earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String uid;
	private String name;
	private String gameKey;
	private String email;
	/**
	 * Stays UnknownUser until a login sets the type.
	 */
	private PWUserType userType = PWUserType.UnknownUser;
	private String facebookUid;
	private String fbToken;
	private String cookie;

	public String getGameUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGameKey() {
		return gameKey;
	}

	public void setGameKey(String gameKey) {
		this.gameKey = gameKey;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public PWUserType getUserType() {
		return userType;
	}

	public void setUserType(PWUserType userType) {
		this.userType = userType;
	}

	public String getFacebookUid() {
		return facebookUid;
	}

	public void setFacebookUid(String facebookUid) {
		this.facebookUid = facebookUid;
	}

	public String getFbToken() {
		return fbToken;
	}

	public void setFbToken(String fbToken) {
		this.fbToken = fbToken;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}

	/**
	 * Leaves out gameKey, fbToken and cookie, so text built from this object does not include
	 * them.
	 */
	@Override
	public String toString() {
		return "UserInfo{uid=" + uid + ", name=" + name + ", email=" + email + ", userType=" + userType
				+ ", facebookUid=" + facebookUid + "}";
	}
}
