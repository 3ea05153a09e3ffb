package com.zaltavel.ls.android;

/**
 * Constants only; it holds no state and has no behaviour.
 */
public class SdkConfig
{
	// The GCM project number push registration uses: a placeholder until the game's project issues one.
	public static final String GCM_SenderID = "YOUR_GCM_SENDER_ID";
}
