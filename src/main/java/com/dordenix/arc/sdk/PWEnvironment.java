package com.dordenix.arc.sdk;

/**
 * The portal the SDK talks to: the debug (edge) portal or the release one.
 */
public enum PWEnvironment {
	PW_EnvironmentDebug, PW_EnvironmentRelease
}
