/*
 * Follows one launch through the splash, the game layout, pause, resume and stop. At each step it
 * checks what the app reported: orientation, trackers, render calls, push registration, engine
 * calls and the wake lock.
 */
package com.zaltavel.ls.android;

import static com.zaltavel.ls.android.Start.engine;
import static com.zaltavel.ls.android.Start.gameShown;
import static com.zaltavel.ls.android.Start.launch;
import static com.zaltavel.ls.android.Start.runUntilGameShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.opengl.GLSurfaceView;
import android.os.Looper;
import android.view.ViewGroup;

import com.valsafen.tthero.base.HpBaseNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	@Test
	public void startShowsSplashThenGameAndReportsLifecycle()
	{
		ActivityController<HPActivity> controller = launch();
		HPActivity activity = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		// The AppsFlyer class logs its install event when the launch sends tracking.
		assertFalse(ShadowLog.getLogsForTag("AppsFlyer").isEmpty());
		assertEquals(2, ShadowLog.getLogsForTag("Analytics").size()); // the tracker, then the start hit

		// The splash stays for the 2000 ms showSplashscreen returns; frames are off until the game shows.
		GLSurfaceView.Renderer renderer = ReflectionHelpers.getField(
				((ViewGroup) ReflectionHelpers.getField(activity, "layout")).getChildAt(0), "mRenderer");
		// At 1900 ms the splash is still up; the renderer is read by reflection from the layout's
		// first child, so frames can be drawn directly.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
		renderer.onDrawFrame(null);
		assertFalse(gameShown(activity));
		assertFalse(engine().contains("render()"));

		assertTrue(runUntilGameShown(activity));
		renderer.onDrawFrame(null);
		// Only after the game layout shows does a drawn frame reach the engine as render().
		assertTrue(engine().contains("render()"));
		// GCMRegistrar.register makes ids that start with APA91.
		assertTrue(HpBaseNative.getPushRegistrationID().startsWith("APA91"));
		assertTrue(engine().contains("setUseOtherPlatformAcc(true)"));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		controller.pause();
		// The wake lock is held while the game runs and released on pause.
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume().pause().stop();
		// Pause reports onActive(false) to the engine and resume reports onActive(true).
		assertTrue(engine().containsAll(Arrays.asList("onActive(false)", "onActive(true)")));
		// The third Analytics entry, after the two from the start, is the stop hit.
		assertTrue(ShadowLog.getLogsForTag("Analytics").get(2).msg.startsWith("hit: activity stop"));
	}
}
