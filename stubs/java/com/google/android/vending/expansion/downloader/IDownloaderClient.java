/*
 * Stand-in for Google's APK-expansion downloader library (no registry serves it): the client
 * interface a download reports to.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

public interface IDownloaderClient
{
	/**
	 * Only two of the library's state constants.
	 */
	int STATE_COMPLETED = 5;
	int STATE_FAILED_UNLICENSED = 15;

	void onServiceConnected(Messenger m);

	void onDownloadStateChanged(int newState);

	void onDownloadProgress(DownloadProgressInfo progress);
}
