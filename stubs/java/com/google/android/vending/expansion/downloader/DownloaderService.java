/*
 * Stand-in for the downloader library's download service, run in-process. A download needs
 * Google Play's licence server first; its stand-in always refuses, so every started download
 * ends in STATE_FAILED_UNLICENSED, reported to the connected clients.
 */
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.vending.licensing.LicenseServer;

import java.util.ArrayList;
import java.util.List;

final class DownloaderService
{
	static final int MSG_ON_SERVICE_CONNECTED = 1;
	static final int MSG_ON_STATE_CHANGED = 2;
	static final int MSG_ON_PROGRESS = 3;
	static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 10;
	static final int MSG_SET_DOWNLOAD_FLAGS = 11;

	private static final String TAG = "DownloaderService";
	private static final List<Messenger> sClients = new ArrayList<Messenger>();
	private static Messenger sMessenger;
	private static String sPackageName;
	private static int sVersionCode;
	private static int sState = 0;

	static synchronized void start(String packageName, int versionCode)
	{
		sPackageName = packageName;
		sVersionCode = versionCode;
		boolean licensed = LicenseServer.allow(packageName, versionCode);
		Log.i(TAG, "licence check " + packageName + " " + versionCode + ": " + (licensed ? "allowed" : "refused"));
		// If the check allows, this stub stops here with no download, state or progress, whereas
		// the library's service goes on to fetch the expansion files.
		if (!licensed)
			setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
	}

	static synchronized void connect(Messenger client)
	{
		if (!sClients.contains(client))
			sClients.add(client);
		send(client, Message.obtain(null, MSG_ON_SERVICE_CONNECTED, messenger()));
		if (sState != 0)
			send(client, Message.obtain(null, MSG_ON_STATE_CHANGED, sState, 0));
	}

	static synchronized void disconnect(Messenger client)
	{
		sClients.remove(client);
	}

	private static void setState(int state)
	{
		sState = state;
		for (Messenger client : sClients)
			send(client, Message.obtain(null, MSG_ON_STATE_CHANGED, state, 0));
	}

	private static Messenger messenger()
	{
		if (sMessenger == null)
		{
			sMessenger = new Messenger(new Handler(Looper.getMainLooper())
			{
				@Override
				public void handleMessage(Message msg)
				{
					// Flags are only logged, not kept as the library's service keeps them for
					// later downloads.
					if (msg.what == MSG_SET_DOWNLOAD_FLAGS)
						Log.i(TAG, "download flags " + msg.arg1);
					else if (msg.what == MSG_REQUEST_CONTINUE_DOWNLOAD)
						start(sPackageName, sVersionCode);
				}
			});
		}
		return sMessenger;
	}

	private static void send(Messenger client, Message msg)
	{
		try
		{
			client.send(msg);
		}
		catch (RemoteException e)
		{
			sClients.remove(client);
		}
	}
}
