/*
 * Stand-in for Google's APK-expansion downloader library: the download service as its clients
 * command it.
 */
package com.google.android.vending.expansion.downloader;

public interface IDownloaderService
{
	int FLAGS_DOWNLOAD_OVER_CELLULAR = 1;

	void requestContinueDownload();

	void setDownloadFlags(int flags);
}
