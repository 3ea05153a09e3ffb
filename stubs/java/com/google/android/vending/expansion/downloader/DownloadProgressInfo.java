/*
 * Stand-in for Google's APK-expansion downloader library: a download's progress in bytes.
 */
package com.google.android.vending.expansion.downloader;

/**
 * Lacks the library's mTimeRemaining and mCurrentSpeed.
 */
public class DownloadProgressInfo
{
	public long mOverallTotal;
	public long mOverallProgress;

	public DownloadProgressInfo(long overallTotal, long overallProgress)
	{
		mOverallTotal = overallTotal;
		mOverallProgress = overallProgress;
	}
}
