/*
 * Purchase tests driven from the engine's side. Each test sets user data and calls recharge
 * through HpBaseNative. When that call adds no engine call, Play's purchase screen is open and
 * Start.answerPurchase answers it from the billing service that Start.launch installed. Results
 * are read from the engine log and from the log under SYNCPAYTOSERVER:. Every test starts the game
 * first and stops its BillingServer, if it started one, afterwards.
 */
package com.zaltavel.ls.android;

import static com.zaltavel.ls.android.Start.answerPurchase;
import static com.zaltavel.ls.android.Start.engine;
import static com.zaltavel.ls.android.Start.idle;
import static com.zaltavel.ls.android.Start.playStore;
import static com.zaltavel.ls.android.Start.runUntil;
import static com.zaltavel.ls.android.Start.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.example.billing.BillingServer;
import com.valsafen.tthero.base.HpBaseNative;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest
{
	private HPActivity activity;
	/**
	 * Set only by a test that reports to the billing server; stays null otherwise.
	 */
	private BillingServer billingServer;

	@Before
	public void playerIsIn()
	{
		activity = startGame();
	}

	@After
	public void stopBillingServer()
	{
		// Stopping frees the loopback port, so a later test can bind it again.
		if (billingServer != null)
			billingServer.stop();
	}

	/**
	 * Pairs the arguments as key, value, key, value: map("Id", "gem_100", "transId", "T1") gives
	 * {Id=gem_100, transId=T1}; it expects an even count.
	 */
	private static HashMap<String, String> map(String... kv)
	{
		HashMap<String, String> m = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	private void setUserDataAndBuy(String product, String transId) throws Exception
	{
		HpBaseNative.setUserData(map("playerId", "p7", "username", "ann", "playerName", "Ann", "serverId", "s1"));
		idle();
		buy(product, transId);
	}

	private void buy(String product, String transId) throws Exception
	{
		// Counts the engine's calls so far; if recharge adds none, the purchase is waiting on
		// Play's screen.
		int told = engine().size();
		HpBaseNative.recharge(map("Id", product, "transId", transId));
		idle();
		if (engine().size() == told) // Play's purchase screen opened
			answerPurchase(activity);
	}

	private String billingServerAnswer()
	{
		// Waits up to 20 s for the app to log a server answer, and returns the latest one, because
		// every paid purchase logs another.
		assertTrue(runUntil(() -> !ShadowLog.getLogsForTag("SYNCPAYTOSERVER:").isEmpty()));
		List<ShadowLog.LogItem> answers = ShadowLog.getLogsForTag("SYNCPAYTOSERVER:");
		return answers.get(answers.size() - 1).msg;
	}

	@Test
	public void unpaidPurchaseReachesTheEngineAsCancel() throws Exception
	{
		// Play leaves purchases unpaid by default, so the screen comes back canceled and the last
		// engine call is onPayCancel.
		setUserDataAndBuy("gem_100", "T1");
		assertEquals("onPayCancel()", engine().get(engine().size() - 1));
	}

	@Test
	public void paidPurchaseIsVerifiedByTheServerAndConsumed() throws Exception
	{
		// The billing server shares the check key syncPayToServer signs with.
		billingServer = new BillingServer(80, "YOUR_KEY1".substring(1, 8) + "YOUR_KEY2".substring(1, 8)
				+ activity.getString(R.string.partnerkey2));
		playStore.setPaid(true);
		setUserDataAndBuy("gem_100", "T1");
		assertTrue(engine().contains("onCheckSDKPay(T1)"));
		// A result of 1 means the server recomputed the MD5 sign from the query and the check key
		// and found it matched.
		assertEquals("{\"result\":1,\"sku\":\" \"}", billingServerAnswer());

		// Play sells no product again until it is consumed.
		buy("gem_100", "T2");
		// Play answers already owned for an unconsumed product, and that reaches the engine as
		// onPayError.
		assertEquals("onPayError()", engine().get(engine().size() - 1));
		// With true, the app consumes the purchase, and Play will sell gem_100 again.
		HpBaseNative.billingCallback("gem_100", true);
		idle();
		buy("gem_100", "T3");
		assertTrue(engine().contains("onCheckSDKPay(T3)"));
	}

	@Test
	public void silentBillingServerLeavesNullAndFailedSetupIsTold() throws Exception
	{
		playStore.setPaid(true);
		setUserDataAndBuy("gem_100", "T1");
		assertTrue(engine().contains("onCheckSDKPay(T1)"));
		// No server is listening, so the app logs "null" as the answer.
		assertEquals("null", billingServerAnswer());

		// Once the billing bind is refused, the next setUserData sets up billing again, and that
		// setup ends in the error dialog.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		HpBaseNative.setUserData(map("playerId", "p7"));
		idle();
		assertEquals("Error: Problem setting up in-app billing: 3",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
