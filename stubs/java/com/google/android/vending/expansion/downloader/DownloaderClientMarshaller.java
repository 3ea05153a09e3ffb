/*
 * Stand-in for Google's APK-expansion downloader library: starts the (in-process stand-in)
 * download service and connects clients to it.
 */
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

public class DownloaderClientMarshaller
{
	public static final int NO_DOWNLOAD_REQUIRED = 0;
	public static final int DOWNLOAD_REQUIRED = 2;

	/** Starts the download of the app's expansion files; notificationClient is what a tap on its notification opens. */
	public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient)
			throws PackageManager.NameNotFoundException
	{
		int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		DownloaderService.start(context.getPackageName(), versionCode);
		// Always DOWNLOAD_REQUIRED here; the library first checks the expansion files and may
		// return NO_DOWNLOAD_REQUIRED.
		return DOWNLOAD_REQUIRED;
	}

	/** The client's end: the service's messages reach the client on the main thread. */
	public static IStub CreateStub(final IDownloaderClient client)
	{
		final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				if (msg.what == DownloaderService.MSG_ON_SERVICE_CONNECTED)
					client.onServiceConnected((Messenger) msg.obj);
				else if (msg.what == DownloaderService.MSG_ON_STATE_CHANGED)
					client.onDownloadStateChanged(msg.arg1);
				else if (msg.what == DownloaderService.MSG_ON_PROGRESS)
					client.onDownloadProgress((DownloadProgressInfo) msg.obj);
			}
		});
		return new IStub()
		{
			public Messenger getMessenger()
			{
				return messenger;
			}

			public void connect(Context c)
			{
				DownloaderService.connect(messenger);
			}

			public void disconnect(Context c)
			{
				DownloaderService.disconnect(messenger);
			}
		};
	}
}
