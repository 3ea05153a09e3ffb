/*
 * Robolectric tests that make the calls the native engine makes, through HpBaseNative and
 * GL2JNIView, and check what the Android side does: dialogs, sensors, IME text, the update
 * download, the browser, exit, platform queries and crash logging. Start's helpers launch the
 * game, run the main looper with idle and poll with runUntil. engine() is read as the list of
 * engine calls so far, newest last, so most checks look at its last entry.
 */
package com.zaltavel.ls.android;

import static com.zaltavel.ls.android.Start.engine;
import static com.zaltavel.ls.android.Start.idle;
import static com.zaltavel.ls.android.Start.launch;
import static com.zaltavel.ls.android.Start.runUntil;
import static com.zaltavel.ls.android.Start.runUntilGameShown;
import static com.zaltavel.ls.android.Start.startGame;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.sun.net.httpserver.HttpServer;
import com.valsafen.tthero.base.GL2JNIView;
import com.valsafen.tthero.base.HpBaseActivity;
import com.valsafen.tthero.base.HpBaseNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class EngineRequestsTest
{
	private static String message(AlertDialog dialog)
	{
		// Reads the dialog's message as plain text through its Robolectric shadow.
		return shadowOf(dialog).getMessage().toString();
	}

	private static void click(int button)
	{
		// Clicks a button on the newest alert dialog, then idles so any work its listener posted
		// runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		idle();
	}

	@Test
	public void netTypeChoiceShowsTheSizeAndTellsTheEngine()
	{
		HPActivity activity = startGame();
		// The expected texts treat the sizes as kilobytes cut down, not rounded: 800 stays 800k,
		// 1536 shows 1M, and 3 GiB plus 5 KB shows 3G.
		int[] sizes = { 800, 1536, 3 * 1024 * 1024 + 5 };
		String[] shown = { "800k", "1M", "3G" };
		for (int i = 0; i < sizes.length; i++)
		{
			HpBaseNative.showNetTypeSelect(sizes[i]);
			idle();
			// The spaces make the match a whole token, so 1M cannot match inside 11M.
			assertTrue(message(ShadowAlertDialog.getLatestAlertDialog()).contains(" " + shown[i] + " "));
		}
		// Only the last of the three dialogs is answered, and Yes must send 1 to the engine.
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals("onSelectNetType(1)", engine().get(engine().size() - 1));

		HpBaseNative.showNetTypeSelect(800);
		idle();
		// No must send 0 and then show the leave message.
		click(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("onSelectNetType(0)", engine().get(engine().size() - 1));
		assertEquals(activity.getString(R.string.str_msg_leave), message(ShadowAlertDialog.getLatestAlertDialog()));
	}

	@Test
	public void sensorEventsReachTheEngineTurnedForLandscapeWhileEnabled()
	{
		// Landscape is set before the game starts. In that orientation the event (1,2,3) must
		// arrive as (-2,1,3): x takes -y and y takes x.
		RuntimeEnvironment.setQualifiers("+land");
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sm).addSensor(accelerometer);
		startGame();

		HpBaseNative.enableSensor(true);
		idle();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
		assertEquals("onAndroidSensorChanged(-2.00,1.00,3.00)", engine().get(engine().size() - 1));

		HpBaseNative.enableSensor(false);
		idle();
		// Once sensors are disabled, a new event must not add any engine call.
		int told = engine().size();
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
		assertEquals(told, engine().size());
	}

	@Test
	public void keyboardAndTextReachTheEngine()
	{
		HPActivity activity = startGame();
		// The GL view is the first child of the activity's private layout field, read by
		// reflection.
		GL2JNIView view = (GL2JNIView) ((ViewGroup) ReflectionHelpers.getField(activity, "layout")).getChildAt(0);
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(engine().get(1).startsWith("onImeShow(")); // the visible frame, on layout

		GL2JNIView.showKeyboard(true);
		idle();
		// showKeyboard only posts a message, so after idle both the system IME and the view's own
		// flag must match the request.
		assertTrue(shadowOf(imm).isSoftInputVisible() && view._bIMEVisible);
		GL2JNIView.showKeyboard(false);
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible() || view._bIMEVisible);

		// The connection is taken as the IME would take it, through onCreateInputConnection.
		InputConnection ic = view.onCreateInputConnection(new EditorInfo());
		ic.commitText("hi", 1);
		ic.setComposingText("ab", 1);
		ic.finishComposingText();
		ic.deleteSurroundingText(2, 0);
		// The expected order is: the committed text, the composing text, the same text again when
		// composing ends, then one backspace character for each of the two characters deleted
		// before the cursor.
		assertEquals(Arrays.asList("onInputText(hi)", "onInputComposingText(ab)", "onInputText(ab)",
				"onInputText(\b)", "onInputText(\b)"), engine().subList(engine().size() - 5, engine().size()));
	}

	@Test
	public void updateDownloadsTheApkForTheInstallerAndTellsAFailure() throws Exception
	{
		final byte[] apk = "new game apk".getBytes("UTF-8");
		// A local HTTP server on the loopback address and a free port (0) serves the APK, so the
		// download really runs with no outside network.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/game.apk", exchange -> {
			exchange.sendResponseHeaders(200, apk.length);
			try (OutputStream out = exchange.getResponseBody())
			{
				out.write(apk);
			}
		});
		server.start();
		String base = "http://localhost:" + server.getAddress().getPort();
		try
		{
			HPActivity activity = startGame();
			HpBaseNative.updateVersion(base + "/game.apk");
			idle();
			assertEquals("A new version is available. Update now?", message(ShadowAlertDialog.getLatestAlertDialog()));
			click(DialogInterface.BUTTON_POSITIVE);
			AtomicReference<Intent> installer = new AtomicReference<Intent>();
			// getNextStartedActivity consumes the intent, so the first non-null one is kept in
			// installer while runUntil polls during the download.
			assertTrue(runUntil(() -> installer.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null));
			assertEquals(Intent.ACTION_VIEW, installer.get().getAction());
			assertEquals("application/vnd.android.package-archive", installer.get().getType());
			// The installer's file URI must point to exactly the served bytes.
			assertArrayEquals(apk, Files.readAllBytes(new File(installer.get().getData().getPath()).toPath()));

			// No context matches /missing.apk, so the server answers 404 and the download must
			// fail.
			HpBaseNative.updateVersion(base + "/missing.apk");
			idle();
			click(DialogInterface.BUTTON_POSITIVE);
			assertTrue(runUntil(() -> message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("Download failed")));
		}
		finally
		{
			server.stop(0);
		}
	}

	@Test
	public void openUrlOpensTheBrowser()
	{
		HPActivity activity = startGame();
		HpBaseNative.openUrl("http://example.com/news");
		idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("http://example.com/news"), browser.getData());
	}

	@Test
	public void exitAsksOnceTheSdkIsUpAndEndsAtOnceWhenDirect()
	{
		HPActivity activity = launch().get();
		HpBaseNative.exit(false); // still on the splash: the SDK is not set up
		idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		assertTrue(runUntilGameShown(activity));
		activity.onBackPressed();
		// The back key shows the exit prompt, in Vietnamese.
		assertEquals("Bạn có chắc chắn muốn thoát trò chơi?", message(ShadowAlertDialog.getLatestAlertDialog()));
		click(DialogInterface.BUTTON_NEGATIVE);
		// No only dismisses: the dialog closes and the activity keeps running.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(activity.isFinishing());
		HpBaseNative.exit(false);
		idle();
		// With the SDK up, exit(false) asks again instead of ending.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		SecurityManager before = System.getSecurityManager();
		// This SecurityManager allows everything except System.exit, which it turns into an
		// exception, so exit(true) can be observed without ending the JVM.
		System.setSecurityManager(new SecurityManager()
		{
			@Override
			public void checkPermission(Permission perm)
			{
			}

			@Override
			public void checkExit(int status)
			{
				throw new SecurityException("exit " + status);
			}
		});
		try
		{
			HpBaseNative.exit(true);
			idle();
			// This line runs only if exit(true) returned without calling System.exit.
			fail("exit(true) did not end the process");
		}
		catch (SecurityException e)
		{
			// The status passed to System.exit must be 0.
			assertEquals("exit 0", e.getMessage());
		}
		finally
		{
			System.setSecurityManager(before);
		}
	}

	@Test
	public void queriesAndSettingsAnswerForThisPlatform()
	{
		startGame();
		// These are the fixed ID and abbreviation the platform reports.
		assertEquals(107, HpBaseNative.getPlatformID());
		assertEquals("infi", HpBaseNative.getPlatformNameAbbr());
		assertEquals(HpBaseActivity.getGameDataDir(), HpBaseNative.get_param("data_dir"));
		assertEquals("", HpBaseNative.get_param("obb_main"));
		// ANDROID_ID is set after startGame yet still reaches device_id, so get_param reads the
		// setting when it is asked.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
				"5d3c1a9e8f7b2046");
		assertEquals("5d3c1a9e8f7b2046", HpBaseNative.get_param("device_id"));
		assertEquals(Build.MODEL, HpBaseNative.get_param("device_type"));
		assertEquals("infi", HpBaseNative.get_param("platform_abbr"));
		assertEquals("infi", HpBaseNative.get_param("platform_name"));
		// platform_name starts equal to the abbreviation and then follows setPlatformName.
		HpBaseNative.setPlatformName("Hero");
		assertEquals("Hero", HpBaseNative.get_param("platform_name"));
		// An unknown key gives null, not an empty string.
		assertNull(HpBaseNative.get_param("no_such_param"));
		assertEquals(HPActivity._regId, HpBaseNative.getPushRegistrationID());
		assertTrue(HpBaseNative.isCanPay() && HpBaseNative.isShowRegisterButton() && HpBaseNative.isShowCenterButton()
				&& HpBaseNative.isShowSwitchButton());
		assertFalse(HpBaseNative.isHandleLeakagePayment() || HpBaseNative.isShowAdditionPayUI());
	}

	@Test
	public void crashIsWrittenToTheLogAndHandedOn() throws Exception
	{
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		AtomicReference<Throwable> handedOn = new AtomicReference<Throwable>();
		// This recording handler is set before launch, and the test expects the crash to be handed
		// on to it.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
		try
		{
			ActivityController<HPActivity> controller = launch();
			File dir = controller.get().getFilesDir();
			// The crash log lands in log_b.txt in this dir, which is read below.
			HpBaseActivity.initLog(dir.getPath());
			Thread crashing = new Thread(() -> {
				throw new IllegalStateException("engine thread crashed");
			});
			crashing.start();
			// join returns only after the thread has died, and its uncaught exception is handled
			// before it dies, so the checks below see the result.
			crashing.join();

			assertEquals("engine thread crashed", handedOn.get().getMessage());
			String log = new String(Files.readAllBytes(new File(dir, "log_b.txt").toPath()), "UTF-8");
			// The log must begin with the trace's first line: exception class and message.
			assertTrue(log.startsWith("java.lang.IllegalStateException: engine thread crashed"));

			// Destroying the activity closes the log, so a later write must not throw but log the
			// closed-stream error under FileLogUtil.
			controller.pause().stop().destroy();
			HpBaseActivity._logUtil.write("after onDestroy");
			assertTrue(ShadowLog.getLogsForTag("FileLogUtil").get(0).msg.contains("Stream closed"));
		}
		finally
		{
			// The earlier handler is put back so the recording one does not leak into other tests.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}
}
