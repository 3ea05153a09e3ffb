package com.zaltavel.ls.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.vending.billing.InAppBillingService;
import com.valsafen.tthero.base.GL2JNIView;
import com.valsafen.tthero.base.HpBaseActivity;
import com.valsafen.tthero.base.HpBaseNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's start, with Robolectric as its host: launches HPActivity from the manifest's launcher
 * intent, runs the main looper past the splash until the game layout is shown, and prints what
 * the app did (logcat goes to stdout). Run it with: mvn -q test -Dtest=Start
 * Its static methods are the host's part that the tests share.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	/** The Play Store's billing service stand-in, installed by each launch. */
	static InAppBillingService playStore;

	@Test
	public void start() throws Exception
	{
		// Sends logcat to stdout so the run prints what the app did.
		ShadowLog.stream = System.out;
		ActivityController<HPActivity> controller = launch();
		HPActivity activity = controller.get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		say("splash layout shown: " + (content.getChildCount() == 1 && !gameShown(activity)));
		say("game layout shown after the splash: " + runUntilGameShown(activity));
		say("push registration id: " + HpBaseNative.getPushRegistrationID());
		say("data dir " + HpBaseNative.get_data_dir() + ": " + Arrays.toString(new File(HpBaseNative.get_data_dir()).list()));
		say("the player leaves the game and comes back");
		controller.pause().resume();
		say("the player closes the game");
		controller.pause().stop().destroy();
		say("engine calls: " + engine());
	}

	private static void say(String s)
	{
		System.out.println("start: " + s);
	}

	/**
	 * Launches HPActivity as the launcher does, in a state a new process has: the app's static
	 * flags cleared, and Google Play's billing service installed.
	 */
	static ActivityController<HPActivity> launch()
	{
		// Static fields outlive a test in Robolectric's sandbox; without clearing them a launch
		// would start from an earlier test's state.
		HpBaseActivity._isSdkInited = false;
		HpBaseActivity._isCopyFileFinished = false;
		HpBaseActivity._isObbDownloaded = false;
		HpBaseActivity._bEnableLandscape = false;
		HpBaseActivity._logUtil = null;
		HPActivity._regId = "";
		HpBaseNative.setPlatformName(null);
		ReflectionHelpers.setStaticField(OBBTools.class, "sDownloaderClientStub", null);

		Application app = RuntimeEnvironment.getApplication();
		// A new billing service per launch, so products owned in one test are not owned in the
		// next.
		playStore = new InAppBillingService(app);
		// The app's bind to the billing action in Play's package resolves to playStore.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), playStore);

		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// visible() attaches the window, so the splash and game views are laid out as on a device.
		return Robolectric.buildActivity(HPActivity.class, launcher).create().start().resume().visible();
	}

	/** Launches the game and runs it past the splash, failing when the game layout is not shown. */
	static HPActivity startGame()
	{
		HPActivity activity = launch().get();
		assertTrue(runUntilGameShown(activity));
		return activity;
	}

	/** Runs the main looper, and lets background threads work, until done or 20 s have passed. */
	static boolean runUntil(BooleanSupplier done)
	{
		// 2000 rounds: 100 s of looper clock at 50 ms each, and about 20 s of real time from the
		// 10 ms sleeps.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				// Restores the interrupt flag; the loop still runs on to its limit.
				Thread.currentThread().interrupt();
			}
		}
		// Checked once more so the last round's work counts.
		return done.getAsBoolean();
	}

	static boolean runUntilGameShown(final Activity activity)
	{
		return runUntil(() -> gameShown(activity));
	}

	static boolean gameShown(Activity activity)
	{
		// The game layout has a GL2JNIView first inside content's first child; the splash layout
		// fails this check.
		ViewGroup content = activity.findViewById(android.R.id.content);
		return content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup
				&& ((ViewGroup) content.getChildAt(0)).getChildCount() > 0
				&& ((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof GL2JNIView;
	}

	static void idle()
	{
		// Runs only tasks already due; the looper clock does not move.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine stand-in's log: each native call the app made. */
	static List<String> engine()
	{
		// The whole test's log, so callers compare sizes or read the last entry.
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("engine"))
			calls.add(item.msg);
		return calls;
	}

	/** Plays Google Play's purchase screen: delivers its answer to the activity that opened it. */
	static void answerPurchase(Activity activity) throws Exception
	{
		ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
		Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A null answer means the player left unpaid, delivered as a canceled result.
		Intent data = playStore.answer(screen);
		shadowOf(activity).callOnActivityResult(request.requestCode,
				data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
		idle();
	}
}
