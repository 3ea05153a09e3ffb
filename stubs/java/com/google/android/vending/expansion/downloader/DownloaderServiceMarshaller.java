/*
 * Stand-in for Google's APK-expansion downloader library: the proxy a client commands the
 * download service through.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class DownloaderServiceMarshaller
{
	public static IDownloaderService CreateProxy(final Messenger service)
	{
		// Lacks the library's pause, abort and status requests.
		return new IDownloaderService()
		{
			public void requestContinueDownload()
			{
				send(Message.obtain(null, DownloaderService.MSG_REQUEST_CONTINUE_DOWNLOAD));
			}

			public void setDownloadFlags(int flags)
			{
				send(Message.obtain(null, DownloaderService.MSG_SET_DOWNLOAD_FLAGS, flags, 0));
			}

			private void send(Message msg)
			{
				try
				{
					service.send(msg);
				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
			}
		};
	}
}
