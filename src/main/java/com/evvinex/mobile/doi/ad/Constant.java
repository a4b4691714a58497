package com.evvinex.mobile.doi.ad;

/**
 * The game's ids and service keys. These are placeholders, not real keys.
 */
public class Constant {
	public static final int platformID = 3;
	public static final int mGameID = 1001;
	public static final String mGameKey = "game-key-placeholder";
	public static final int mChannelID = 0;
	public static final String mChartboostAppID = "chartboost-app-id-placeholder";
	public static final String mChartboostSignature = "chartboost-signature-placeholder";
	public static final String mUpsightProID = "upsight-key-placeholder";
	public static final String Vesion = "1.0";
}
