package com.zaltavel.ls.android;

import static com.zaltavel.ls.android.Start.gameShown;
import static com.zaltavel.ls.android.Start.launch;
import static com.zaltavel.ls.android.Start.runUntilGameShown;
import static com.zaltavel.ls.android.Start.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.valsafen.tthero.base.HpBaseNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ObbTest
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The expansion file's standard path: Android/obb/<package>/main.<version>.<package>.obb, here
	 * version 1.
	 */
	private final File obb = new File(Environment.getExternalStorageDirectory(),
			"Android/obb/com.zaltavel.ls.android/main.1.com.zaltavel.ls.android.obb");

	/** This build's manifest ships no expansion file (FILE_SIZE 0): these runs give it one of 10 bytes. */
	@Before
	public void expansionFileOf10Bytes() throws Exception
	{
		PackageManager pm = app.getPackageManager();
		ActivityInfo info = pm.getActivityInfo(new ComponentName(app, HPActivity.class), PackageManager.GET_META_DATA);
		info.metaData.putInt("FILE_SIZE", 10);
		// Re-registering the info is what makes the app's own getActivityInfo see FILE_SIZE 10.
		shadowOf(pm).addOrUpdateActivity(info);
	}

	@Test
	public void presentFileLetsTheStartGoOn() throws Exception
	{
		obb.getParentFile().mkdirs();
		// Ten zero bytes match FILE_SIZE, so the file counts as present and no download starts.
		Files.write(obb.toPath(), new byte[10]);
		startGame();
		// The found file's absolute path is handed on to the engine.
		assertEquals(obb.getAbsolutePath(), HpBaseNative.get_param("obb_main"));
	}

	@Test
	public void missingFileDownloadsBehindTheRefusedLicence()
	{
		HPActivity activity = launch().get();
		// Stopping before the licence answer lets the download calls below land while the progress
		// dialog still shows.
		ProgressDialog progress = progressBeforeTheLicenceAnswer();

		// Behind the licence check: what a licensed download would report. A pause waits, with its text.
		activity.onDownloadStateChanged(7);
		assertTrue(progress.isShowing());
		assertEquals(activity.getString(com.google.android.vending.expansion.downloader.R.string.state_paused_by_request),
				shadowOf(progress).getMessage().toString());
		// 50 of 200 gives the title's 25%.
		activity.onDownloadProgress(new DownloadProgressInfo(200, 50));
		assertEquals("Download 25%", shadowOf(progress).getTitle().toString());

		// The refused licence ends in the error dialog.
		Start.idle();
		assertFalse(progress.isShowing());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(activity.getString(com.google.android.vending.expansion.downloader.R.string.state_failed_unlicensed),
				shadowOf(error).getMessage().toString());
		assertFalse(gameShown(activity));

		// The cellular state asks the service to go on over the mobile network.
		activity.onDownloadStateChanged(9);
		Start.idle();
		// The indexes rely on the order the service logs: flags at 1, then the refusal at 2.
		assertEquals("download flags 1", ShadowLog.getLogsForTag("DownloaderService").get(1).msg);
		assertTrue(ShadowLog.getLogsForTag("DownloaderService").get(2).msg.endsWith("refused"));
	}

	@Test
	public void completedDownloadLetsTheStartGoOn()
	{
		HPActivity activity = launch().get();
		ProgressDialog progress = progressBeforeTheLicenceAnswer();
		assertFalse(gameShown(activity));
		// Behind the licence check: a licensed download completes.
		activity.onDownloadStateChanged(5);
		// A completed download closes the progress dialog before the game is shown.
		assertFalse(progress.isShowing());
		assertTrue(runUntilGameShown(activity));
	}

	/** Runs the main looper task by task up to the progress dialog, before the licence server's answer is handed on. */
	private static ProgressDialog progressBeforeTheLicenceAnswer()
	{
		// At most 1000 tasks, so a progress dialog that never comes fails the assertion below
		// instead of looping on.
		for (int i = 0; i < 1000 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++)
			shadowOf(Looper.getMainLooper()).runOneTask();
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
		return (ProgressDialog) ShadowDialog.getLatestDialog();
	}
}
