/*
 * Two tests of what the start does with the network and with the game's data files. The first test
 * clears the active network, answers the "check the network" dialog, comes back from the settings
 * screen still offline, and checks that the start waits there and then goes on once the network
 * returns. The second test starts the game several times, changing files between starts, to see
 * when the start copies data.rvp again, when it empties the cache and what it writes to
 * apk_data_ver.cfg. Both tests launch through Start, which first resets the app's static flags so
 * that every launch starts from the same state.
 */
package com.zaltavel.ls.android;

import static com.zaltavel.ls.android.Start.launch;
import static com.zaltavel.ls.android.Start.runUntilGameShown;
import static com.zaltavel.ls.android.Start.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.valsafen.tthero.base.HpBaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NetworkAndDataTest
{
	@Test
	public void noNetworkAsksForSettingsAndGoesOnWhenItIsBack()
	{
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the connected network that Robolectric reports, so it can be restored later; null
		// then makes the app see no network.
		NetworkInfo connected = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);

		HPActivity activity = launch().get();
		// Runs the looper a little past the splash, by which time the network check has shown its
		// dialog.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Please check the network.", shadowOf(dialog).getMessage().toString());

		// The positive button starts the settings screen for a result; idle runs the work the
		// click posted.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Start.idle();
		Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("android.settings.SETTINGS", settings.getAction());
		// Coming back from the settings screen, before billing is set up.
		shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);

		// While the network is still null, half a second passes without the SDK being set up, so
		// the start is waiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(HpBaseActivity._isSdkInited);
		shadowOf(cm).setActiveNetworkInfo(connected);
		// Polls for up to 20 s until the game layout appears.
		assertTrue(runUntilGameShown(activity));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void dataRvpIsRecopiedOnlyForAnotherVersion() throws Exception
	{
		// The first start copies every listed file into the game data dir; each name is the
		// assertion message, so a failure names the missing file.
		startGame();
		File dir = new File(HpBaseActivity.getGameDataDir());
		for (String f : new String[] { "cover.png", "glsles_cover_vs.lua", "glsles_cover_ps.lua", "thinclient.xml",
				"data.rvp", "apk_data_ver.cfg", "data_ver.cfg" })
			assertTrue(f, new File(dir, f).exists());

		// A marker in the cache dir: whether it survives a start shows whether that start emptied
		// the cache.
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached");
		// Writing "changed" lets a later read tell whether the next start copied the file again.
		write(new File(dir, "data.rvp"), "changed");
		write(new File(dir, "thinclient.xml"), "changed");
		write(cached, "x");

		// Same stored version: data.rvp and the cache stay, the four files are copied again.
		startGame();
		assertEquals("changed", read(new File(dir, "data.rvp")));
		assertTrue(cached.exists());
		assertFalse(read(new File(dir, "thinclient.xml")).equals("changed"));

		// Another stored version: the cache is emptied and data.rvp copied again.
		write(new File(dir, "apk_data_ver.cfg"), "0");
		// "0" differs from the "1" the start writes, so this start treats the data as another
		// version.
		startGame();
		assertFalse(read(new File(dir, "data.rvp")).equals("changed"));
		assertFalse(cached.exists());
		// After a good copy the file holds "1", trimmed of any line end.
		assertEquals("1", read(new File(dir, "apk_data_ver.cfg")).trim());

		// A data.rvp that can't be written keeps the stored version, so the next start copies it again.
		new File(dir, "data.rvp").delete();
		// The file is deleted first, because mkdir does nothing where a file already has that
		// name.
		new File(dir, "data.rvp").mkdir();
		write(new File(dir, "apk_data_ver.cfg"), "0");
		startGame();
		// Still "0": the version is written only after data.rvp has been copied.
		assertEquals("0", read(new File(dir, "apk_data_ver.cfg")).trim());
	}

	/**
	 * Creates the file or replaces its whole content.
	 */
	private static void write(File f, String s) throws Exception
	{
		Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
	}

	private static String read(File f) throws Exception
	{
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
