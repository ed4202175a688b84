/*
 * Drives the shell's start end to end under Robolectric against a local BankServer. Each test
 * starts PreloadActivity through start(), which keeps calling Launcher.run until MainActivity is
 * built from the intent Preload started or an alert appears, then checks the web views, dialogs
 * and the shared CoolPadState. CoolPadState is static and outlives each test, so setUp points it
 * at the fresh server and clears its pending text and history, and tearDown stops the server.
 * posted() reads the URL and body that ShadowPageWebView, registered in @Config, records for each
 * POST.
 */
package com.icbc.coolpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import bankserver.BankServer;

import com.sun.net.httpserver.HttpServer;

import com.icbc.android.R;
import com.icbc.coolpad.util.CoolPadState;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The shell's start from PreloadActivity against the stand-in bank server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = ShadowPageWebView.class)
public class ShellTest {

	/**
	 * Gives stopMessageAndDownServerShowDialogs its own directory for server data; JUnit deletes
	 * it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private BankServer server;

	@Before
	public void setUp() throws Exception {
		// Each test gets its own server on the shared stub data; tearDown stops it, so a test that
		// replaces the server must stop the old one itself.
		server = new BankServer(new File("stubs/bankserver/data"), false);
		// CoolPadState is static, so the server URL, pending text and history left by an earlier
		// test are replaced or cleared before any start.
		CoolPadState.setServerUrl(server.url());
		CoolPadState.pendingText = null;
		CoolPadState.history.clear();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts PreloadActivity with the intent and follows it to MainActivity, if it goes there. */
	private Activity start(Intent intent) throws Exception {
		// Clears dialogs from earlier starts, so the loop's alert check and the callers' asserts
		// only see dialogs raised by this start.
		ShadowAlertDialog.reset();
		Activity activity = Robolectric.buildActivity(PreloadActivity.class, intent).setup().get();
		// At most 100 rounds of 100 ms, about 10 s of Launcher.run; the loop stops as soon as
		// MainActivity is built or any alert shows, so a refused start returns the PreloadActivity
		// itself.
		for (int i = 0; i < 100 && activity instanceof PreloadActivity && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			Launcher.run(Duration.ofMillis(100));
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null) {
				activity = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			}
		}
		// A further 5 s lets work begun by the new activity, such as its first page load, finish
		// before the caller asserts.
		Launcher.run(Duration.ofSeconds(5));
		return activity;
	}

	static String posted(WebView view) {
		// Joins the recorded URL and post body with '?', so a POST can be checked like a query
		// string, e.g. .../main.jsp?dse_sessionId=S1&machineType=AndroidPad; the cast holds only
		// while ShadowPageWebView is the WebView shadow.
		return shadowOf(view).getLastLoadedUrl() + "?" + ((ShadowPageWebView) shadowOf(view)).postData;
	}

	@Test
	public void startOpensMainActivityWithLoginPage() throws Exception {
		MainActivity main = (MainActivity) start(new Intent(Intent.ACTION_MAIN));
		WebView page = CoolPadState.getWebView();
		assertEquals(server.url() + "/icbc/coolpad/main/login_cpad_bg_2.jsp", shadowOf(page).getLastLoadedUrl());
		assertTrue(page.isShown());
		assertFalse(ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing());
	}

	@Test
	public void stopMessageAndDownServerShowDialogs() throws Exception {
		File data = folder.newFolder();
		// Restarting the server on this folder makes its StaticResourceServlet answer carry the
		// stop message, which start() must show as the alert's message.
		Files.writeString(new File(data, "StaticResourceServlet.json").toPath(), "{'stopMessage':'系统维护中'}");
		server.stop();
		server = new BankServer(data, false);
		CoolPadState.setServerUrl(server.url());
		assertTrue(start(new Intent(Intent.ACTION_MAIN)) instanceof PreloadActivity);
		assertEquals("系统维护中", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// With the server stopped the start cannot connect; pendingText is cleared again so the
		// first dialog's text does not carry over.
		server.stop();
		CoolPadState.pendingText = null;
		assertTrue(start(new Intent(Intent.ACTION_MAIN)) instanceof PreloadActivity);
		assertEquals("网络错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());

		// an answer the client cannot follow: a redirect without its address
		HttpServer moved = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Length -1 sends a 301 with no body and no Location header; port 0 lets the system pick a
		// free port, read back through getAddress.
		moved.createContext("/", exchange -> { exchange.sendResponseHeaders(301, -1); exchange.close(); });
		moved.start();
		CoolPadState.setServerUrl("http://127.0.0.1:" + moved.getAddress().getPort());
		assertTrue(start(new Intent(Intent.ACTION_MAIN)) instanceof PreloadActivity);
		moved.stop(0);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("网络错误", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
	}

	@Test
	public void linkOpensB2cPopupOrInjectsTransaction() throws Exception {
		// The link carries a session id and a server URL; the start must post that session to the
		// given server's main.jsp in the b2c sub view.
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("coolpad://start?dse_sessionId=S1&serverURL=https://b2c.bank.example:443")));
		WebView b2c = MainActivity.subWebView;
		assertTrue(posted(b2c), posted(b2c).startsWith("https://b2c.bank.example:443/icbc/pad/NewShop/UIpretification/main.jsp?dse_sessionId=S1&machineType=AndroidPad"));
		assertTrue(CoolPadState.getView("b2c").isShown());

		// NO_WRAP keeps the Base64 on one line and Uri.encode escapes its '+', '/' and '=' so the
		// parameter survives the URI; the decoded fields must reappear in the main WebView's post
		// body.
		String params = Base64.encodeToString("{'injectTranName':'transfer','injectTranData':'a','injectSignStr':'b'}".getBytes(), Base64.NO_WRAP);
		start(new Intent(Intent.ACTION_VIEW, Uri.parse("coolpad://start?callerId=shop&requestParams=" + Uri.encode(params))));
		assertTrue(posted(CoolPadState.getWebView()).contains("injectTranName=transfer&injectTranData=a&injectSignStr=b"));
	}

	@Test
	public void mainScreenShowsSkinMenusAdsAndPanel() throws Exception {
		// commit() writes the skin choice before the start, so MainActivity reads skin 3 and shows
		// skin_big_3.
		RuntimeEnvironment.getApplication().getSharedPreferences("SettingList", 0).edit().putString("skinId", "3").commit();
		MainActivity main = (MainActivity) start(new Intent(Intent.ACTION_MAIN));
		assertEquals(R.drawable.skin_big_3, shadowOf(main.findViewById(R.id.bgLayout).getBackground()).getCreatedFromResId());
		assertTrue(main.icbcLogoView.isShown());
		assertEquals("[{name=首页}, {name=理财}, {name=基金}, {name=贵金属}, {name=网点查询}]", main.leftPanelView.menuLoader.getMenuNames().toString());

		View handle = main.findViewById(R.id.panelHandle);
		// The panel starts open, so the first tap closes it and the second opens it again.
		tap(handle);
		assertFalse(main.leftPanel.isPanelOpen());
		tap(handle);
		assertTrue(main.leftPanel.isPanelOpen());

		assertFalse(main.headPopView.isShown());
		main.androidInterface.CI00006Handler("{'firstMenuId':'02','secondMenuId':'','thirdMenuId':''}");
		Launcher.run(Duration.ofSeconds(2));
		assertEquals("02", CoolPadState.getParam("firstId"));
		assertTrue(main.headPopView.isShown());
		assertFalse(main.leftPanel.isPanelOpen());

		CoolPadState.setSessionId("S1");
		main.androidInterface.CI00010Handler("{'defaultMenuId':'03','customizedMenus':'03,04,05'}");
		Launcher.run(Duration.ofSeconds(3));
		assertEquals("03", CoolPadState.getParam("firstId"));
		assertEquals("[我的基金, 基金超市]", texts(main.headPopView, new ArrayList<String>()).toString());

		AdapterView<?> ads = main.loginCoverFlow.findViewById(R.id.cf);
		ads.performItemClick(ads.getChildAt(0), 0, 0);
		Launcher.run(Duration.ofSeconds(1));
		assertEquals(server.url() + "/icbc/coolpad/ad/fund.jsp", shadowOf(CoolPadState.getWebView()).getLastLoadedUrl());
	}

	/**
	 * Walks the tree depth first, parent before children; isShown also checks ancestors, so text
	 * under a hidden group adds nothing.
	 */
	static ArrayList<String> texts(View view, ArrayList<String> out) {
		if (view instanceof TextView && view.isShown()) {
			out.add(((TextView) view).getText().toString());
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts(((ViewGroup) view).getChildAt(i), out);
		}
		return out;
	}

	private static void tap(View view) throws Exception {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same point 5,5, 50 ms apart, make a short tap; the 2 s of
		// Launcher.run afterwards come before the caller checks the panel.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		Launcher.run(Duration.ofSeconds(2));
	}
}
