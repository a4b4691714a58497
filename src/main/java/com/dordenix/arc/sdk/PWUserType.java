package com.dordenix.arc.sdk;

/**
 * Kind of the signed-in account.
 */
public enum PWUserType {
	PWE_User, Guest, FACEBOOK_User, UnknownUser
}
