/*
 * Runs an app update in three steps: a Yes/No prompt, a background download of the APK behind a
 * non-cancelable progress bar, then the package installer. The worker thread reaches the UI only
 * through mHandler. Handler() binds to the looper of the thread that builds the manager, so the
 * manager must be built on the UI thread.
 */
package com.valsafen.tthero.base;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the player to update, downloads the new APK into the data dir and hands it to the
 * package installer.
 */
public class UpdateManager
{
	private final Context mContext;
	private final Handler mHandler = new Handler();
	private ProgressDialog mProgressDialog;

	public UpdateManager(Context context)
	{
		mContext = context;
	}

	public void checkUpdateInfo(final String apkUrl)
	{
		new AlertDialog.Builder(mContext)
				.setTitle("Update")
				.setMessage("A new version is available. Update now?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
						download(apkUrl);
					}
				})
				.setNegativeButton("No", null)
				.show();
	}

	private void download(final String apkUrl)
	{
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("Downloading...");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		new Thread()
		{
			public void run()
			{
				// The file is always update.apk in the game data dir, and FileOutputStream
				// truncates it, so each download replaces the last one.
				final File apk = new File(HpBaseActivity.getGameDataDir(), "update.apk");
				boolean ok = false;
				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// getContentLength is -1 when the server sends no length, and progress then
					// stays at 0.
					final int total = conn.getContentLength();
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[16 * 1024];
					int len, done = 0;
					while ((len = in.read(buf)) > 0)
					{
						out.write(buf, 0, len);
						done += len;
						// The multiply is done in long so it cannot overflow int past about 21 MB.
						// For example, 8192 of 16384 bytes gives 50.
						final int progress = total > 0 ? (int) (done * 100L / total) : 0;
						mHandler.post(new Runnable()
						{
							public void run()
							{
								mProgressDialog.setProgress(progress);
							}
						});
					}
					out.close();
					in.close();
					ok = true;
				}
				catch (Exception e)
				{
					// Any failure leaves ok false. A 404, for instance, makes getInputStream
					// throw.
					Log.e("UpdateManager", "download failed " + apkUrl + ": " + e);
				}

				// This is a final copy of ok, so the Runnable below can read it.
				final boolean success = ok;
				mHandler.post(new Runnable()
				{
					public void run()
					{
						// This runs on the handler's thread. The dialog closes either way, and
						// then the installer or an error dialog is shown.
						mProgressDialog.dismiss();
						if (success)
							install(apk);
						else
							new AlertDialog.Builder(mContext)
									.setMessage("Download failed. Please try again later.")
									.setPositiveButton("OK", null)
									.show();
					}
				});
			}
		}.start();
	}

	private void install(File apk)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// NEW_TASK lets the intent start from a Context that need not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
