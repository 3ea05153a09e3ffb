package com.zaltavel.ls.android;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

/**
 * The expansion (OBB) file: checks that it is in place and otherwise has Google's downloader
 * library fetch it, reporting to the activity's IDownloaderClient.
 */
public class OBBTools
{
	public static class XAPKFile
	{
		public final boolean mIsMain;
		public final int mFileVersion;
		public final long mFileSize;

		/**
		 * Only this package can describe the file; mFileSize is the size doesFileExist checks
		 * against.
		 */
		XAPKFile(boolean isMain, int fileVersion, long fileSize)
		{
			mIsMain = isMain;
			mFileVersion = fileVersion;
			mFileSize = fileSize;
		}
	}

	/**
	 * Static state: init must run before any other method, or sActivity and sXAPK are null.
	 */
	private static Activity sActivity;
	private static IDownloaderClient sClient;
	private static XAPKFile sXAPK;
	private static IStub sDownloaderClientStub;
	private static IDownloaderService sRemoteService;

	public static void init(Activity activity, IDownloaderClient client, XAPKFile xapk)
	{
		sActivity = activity;
		sClient = client;
		sXAPK = xapk;
	}

	/** The expansion file's name as Google Play names it. */
	public static String getFileName()
	{
		return Helpers.getExpansionAPKFileName(sActivity, sXAPK.mIsMain, sXAPK.mFileVersion);
	}

	/**
	 * 0 when the file is in place, more than 0 when the download service was started, less than
	 * 0 when it could not be.
	 */
	public static int startDownloadServiceIfRequired()
	{
		// A file of the expected size counts as in place, and no service is started.
		if (Helpers.doesFileExist(sActivity, getFileName(), sXAPK.mFileSize, false))
			return 0;

		try
		{
			Intent notifierIntent = new Intent(sActivity, sActivity.getClass());
			// The notification reopens this activity and reuses a running instance instead of
			// stacking another.
			notifierIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(sActivity, 0, notifierIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			int result = DownloaderClientMarshaller.startDownloadServiceIfRequired(sActivity, pendingIntent);
			// The client stub is only needed for a real download; it then reports to sClient.
			if (result != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED)
			{
				sDownloaderClientStub = DownloaderClientMarshaller.CreateStub(sClient);
				sDownloaderClientStub.connect(sActivity);
			}
			return result;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			// Negative, as the contract above requires.
			return -1;
		}
	}

	public static void onResume()
	{
		if (sDownloaderClientStub != null)
			sDownloaderClientStub.connect(sActivity);
	}

	public static void onStop()
	{
		if (sDownloaderClientStub != null)
			sDownloaderClientStub.disconnect(sActivity);
	}

	public static void onServiceConnected(Messenger m)
	{
		sRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
	}

	/** Lets the download go on over a cellular network. */
	public static void requestContinueDownload()
	{
		if (sRemoteService != null)
		{
			// Set before asking to continue, so the resumed download may use cellular data.
			sRemoteService.setDownloadFlags(IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR);
			sRemoteService.requestContinueDownload();
		}
	}
}
