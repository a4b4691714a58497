// Stand-in for the Facebook SDK 3 logging behaviours.
package com.facebook;

public enum LoggingBehavior {
	INCLUDE_ACCESS_TOKENS
}
