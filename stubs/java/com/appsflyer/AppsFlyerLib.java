/*
 * Stand-in for the AppsFlyer SDK (install tracking); no registry serves it. It logs the install
 * event it would send under the tag "AppsFlyer".
 */
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib
{
	private static String sKey;

	public static void setAppsFlyerKey(String key)
	{
		sKey = key;
	}

	public static void sendTracking(Context context)
	{
		Log.i("AppsFlyer", "install event: app=" + context.getPackageName() + " key=" + sKey);
	}
}
