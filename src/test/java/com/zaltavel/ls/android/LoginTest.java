/*
 * Robolectric tests of the web login. The engine's login call starts LoginActivity for a result,
 * and its WebView loads the login page. The WebViewClient's handling of redirects and finished
 * pages decides what comes back. The @Before step repeats that setup for each test. The tests then
 * feed URLs to the client directly and check the activity result, the engine callback, the
 * reloaded page or the floating button.
 */
package com.zaltavel.ls.android;

import static com.zaltavel.ls.android.Start.engine;
import static com.zaltavel.ls.android.Start.idle;
import static com.zaltavel.ls.android.Start.runUntil;
import static com.zaltavel.ls.android.Start.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;

import com.valsafen.tthero.base.HpBaseNative;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	private static final String LOGIN_PAGE = "https://login.example/oauth/websdk_login.php?go=login";

	private HPActivity game;
	private ShadowActivity.IntentForResult request;
	private LoginActivity login;
	private WebView webView;
	private WebViewClient client;

	@Before
	public void engineAsksForLogin()
	{
		game = startGame();
		HpBaseNative.login();
		idle();
		// The game must have started LoginActivity for a result. The recorded request is kept so
		// its result can be handed back later.
		request = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), request.intent.getComponent().getClassName());
		// Robolectric does not start the requested activity by itself, so it is built from the
		// very intent the game sent.
		login = Robolectric.buildActivity(LoginActivity.class, request.intent).setup().get();
		webView = login.findViewById(R.id._webView1);
		client = shadowOf(webView).getWebViewClient();
		assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(LOGIN_PAGE));
	}

	@Test
	public void redirectWithSidReachesTheEngine()
	{
		// A redirect to the INFIURL path carrying uid and sid is consumed (true) and must end the
		// login.
		assertTrue(client.shouldOverrideUrlLoading(webView, "https://login.example/INFIURL?uid=42&sid=s3cr3t#"));
		assertTrue(runUntil(login::isFinishing));
		// The login must finish with result code 1024, which the game side then accepts.
		assertEquals(1024, shadowOf(login).getResultCode());

		// The result is delivered by hand. The engine must get uid as userId together with the
		// sid.
		shadowOf(game).receiveResult(request.intent, 1024, shadowOf(login).getResultIntent());
		assertTrue(engine().toString(), engine().contains("onLoginSuccess({userId=42, sid=s3cr3t})"));
	}

	@Test
	public void redirectWithoutSidLoadsTheLoginPageAgain()
	{
		// Without sid, the login page is loaded again with titlemsg=loginfailed appended, and the
		// activity stays open.
		client.shouldOverrideUrlLoading(webView, "https://login.example/INFIURL?uid=42");
		assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("&titlemsg=loginfailed"));
		assertFalse(login.isFinishing());
	}

	@Test
	public void floatingButtonOffTheLoginPageTakesThePlayerBack()
	{
		// A page other than the login page, once it finishes loading, shows the floating button
		// popup.
		webView.loadUrl("https://login.example/help.php");
		client.onPageFinished(webView, "https://login.example/help.php");
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		// A tap on the button as it was first shown, with no drag.
		View button = popup.getContentView().findViewById(R.id.pop_imageView);
		// Down and up at the same point make a tap with no drag, which the button treats as a
		// click back to the login page.
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		String loginPage = shadowOf(webView).getLastLoadedUrl();
		assertTrue(loginPage.startsWith(LOGIN_PAGE));
		// When the login page finishes loading, the popup is hidden again.
		client.onPageFinished(webView, loginPage);
		assertFalse(popup.isShowing());
	}
}
