package com.dordenix.arc.bean;

/**
 * The guest login answer: the common result plus the colon-separated login status.
 */
public class GuestLoginResult extends BaseResult {
	private String loginStatus;

	public String getLoginStatus() {
		return loginStatus;
	}

	public void setLoginStatus(String loginStatus) {
		this.loginStatus = loginStatus;
	}
}
