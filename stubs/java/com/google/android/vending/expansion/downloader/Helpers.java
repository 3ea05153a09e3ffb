/*
 * Stand-in for Google's APK-expansion downloader library: file names and state texts.
 */
package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Helpers
{
	private static final int[] STATE_TEXTS = {
			R.string.state_unknown, R.string.state_idle, R.string.state_fetching_url,
			R.string.state_connecting, R.string.state_downloading, R.string.state_completed,
			R.string.state_paused_network_unavailable, R.string.state_paused_by_request,
			R.string.state_paused_wifi_disabled_need_cellular_permission,
			R.string.state_paused_need_cellular_permission, R.string.state_paused_wifi_disabled,
			R.string.state_paused_need_wifi, R.string.state_paused_roaming,
			R.string.state_paused_network_setup_failure, R.string.state_paused_sdcard_unavailable,
			R.string.state_failed_unlicensed, R.string.state_failed_fetching_url,
			R.string.state_failed_sdcard_full, R.string.state_failed_cancelled, R.string.state_failed };

	/** main.<version>.<package>.obb, or patch.… for a patch file. */
	public static String getExpansionAPKFileName(Context c, boolean mainFile, int versionCode)
	{
		return (mainFile ? "main." : "patch.") + versionCode + "." + c.getPackageName() + ".obb";
	}

	/** True when the file is in the app's obb dir with the given size. */
	public static boolean doesFileExist(Context c, String fileName, long fileSize, boolean deleteFileOnMismatch)
	{
		File file = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + c.getPackageName() + "/" + fileName);
		if (!file.exists())
			return false;
		if (file.length() == fileSize)
			return true;
		if (deleteFileOnMismatch)
			file.delete();
		return false;
	}

	public static int getDownloaderStringResourceIDFromState(int state)
	{
		return state > 0 && state < STATE_TEXTS.length ? STATE_TEXTS[state] : STATE_TEXTS[0];
	}
}
