/*
 * Stand-in for Google Play's licence server, which the downloader asks before it may fetch an
 * expansion file. It can't be had here, so it always refuses.
 */
package com.google.android.vending.licensing;

public class LicenseServer
{
	public static boolean allow(String packageName, int versionCode)
	{
		return false;
	}
}
