/*
 * Robolectric tests drive the page-to-native bridge by calling onJsPrompt on the current web
 * view's chrome client with a name and an argument string, then running the scheduler. Each test
 * then reads what came back: the prompt's confirmed value, the last URL loaded (a page or a
 * javascript: callback), dialogs, toasts, started activities and services, and static state in
 * CoolPadState and MainActivity. Every test starts from a fresh stub bank server and a launch
 * through PreloadActivity into MainActivity. Card tests put simulated PbocCard cards behind the SD
 * slot, the audio jack and Bluetooth readers. ecTransfer plays the issuer's part in a two-step
 * load or withdraw.
 */
package com.icbc.coolpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.nfc.NfcAdapter;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;

import bankserver.BankServer;

import cn.com.cylalix.DovilaSDKLib.DovilaReader;
import cn.com.cylalix.DovilaSDKLib.DovilaSDK;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import com.icbc.android.util.Jni;
import com.icbc.coolpad.specailcard.ICBCSpecailCardService;
import com.icbc.coolpad.specailcard.Sha1Util;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.view.TitleMenuBar;
import com.icbc.mpay.bluetooth.BluetoothCardReader;
import com.icbc.mpay.driver.VanstoneReader;
import com.icbc.mpay.seadpater.extreader.impl.VeReaderAdapter;
import com.icbc.mpay.util.BlueToothConfig;
import com.icbc.mpay.util.BlueToothUtil;
import com.quametor.safeSoftKeyBoard;
import com.quametor.safeSoftKeyBoardTest;
import com.sd.driver.PbocCard;
import com.utils.safeHandle;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.function.UnaryOperator;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** What a page gets when it calls the program through prompt(name, arg), group by group. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = ShadowPageWebView.class)
public class PageBridgeTest {

	/**
	 * Stub server serving files under stubs/bankserver/data; a new one is made in setUp and
	 * stopped in tearDown.
	 */
	private BankServer server;
	/**
	 * Base URL of the stub server; relative page URLs resolve against it, so expected URLs are
	 * written as host plus a path.
	 */
	private String host;
	/**
	 * The MainActivity that PreloadActivity starts; it stays null until setUp's loop sees the
	 * started intent.
	 */
	private MainActivity main;

	/**
	 * Static state outlives a test in the same JVM, so it is reset here before any activity
	 * starts.
	 */
	@Before
	public void setUp() throws Exception {
		server = new BankServer(new File("stubs/bankserver/data"), false);
		host = server.url();
		// Set before the launch, so every page the program loads from then on comes from this
		// test's stub server.
		CoolPadState.setServerUrl(host);
		CoolPadState.pendingText = null;
		CoolPadState.history.clear();
		CoolPadState.putParam(null, null);
		MainActivity.timeoutHandler = null;
		// Started with ACTION_MAIN, as a launcher would start it.
		PreloadActivity preload = Robolectric.buildActivity(PreloadActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// At most 100 rounds of 100 ms, so 10 s of scheduler time, until the preload screen starts
		// its next activity. MainActivity is built from that very intent, so it gets whatever
		// extras preload put on it. If nothing is ever started, main stays null and the test fails
		// on first use.
		for (int i = 0; i < 100 && main == null; i++) {
			Launcher.run(Duration.ofMillis(100));
			Intent next = shadowOf(preload).getNextStartedActivity();
			if (next != null) {
				main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
			}
		}
		// Two more seconds let the first page load and the startup jobs finish before a test looks
		// at the web view.
		Launcher.run(Duration.ofSeconds(2));
		// Dialogs shown during startup are forgotten, so getLatestAlertDialog in a test sees only
		// dialogs that test caused; integrityCheck and otherAppsFilesAndExit assert null on it.
		ShadowAlertDialog.reset();
	}

	@After
	public void tearDown() {
		// Each test's server is stopped here, so the next test's server starts fresh in setUp.
		server.stop();
		BlueToothUtil.closeBluetoothConnection();
		// the closed link's receive loop ends at its 3 s timeout
		SystemClock.sleep(3100);
		// These static reader switches are set by the card tests; they go back to their defaults
		// so the next test starts with no reader in range and no link drop. A connectionMode of 1
		// is what bluetoothReaderFoundAndPicked expects before it connects.
		BluetoothCardReader.inRange = null;
		BluetoothCardReader.dropAfter = -1;
		ICBCSpecailCardService.connectionMode = 1;
		// The adapter the program kept from its first start is switched off, so the next test
		// begins with Bluetooth off until startLooking enables it.
		shadowOf(BlueToothConfig.mBluetoothAdapter).setEnabled(false);
	}

	/** The page's prompt(name, arg): returns the value the prompt is confirmed with. */
	private String prompt(String name, String arg) throws Exception {
		// Always the current web view, so once a popup opens, the next prompt goes to the popup's
		// page.
		WebView page = CoolPadState.getWebView();
		// The no-op callback means nothing reacts when the program confirms; getStringResult later
		// reads the confirmed value, or null if it was never confirmed.
		JsPromptResult result = new JsPromptResult(r -> { });
		// The page's last loaded URL is passed as the prompt's origin, as if that page had
		// prompted itself.
		shadowOf(page).getWebChromeClient().onJsPrompt(page, shadowOf(page).getLastLoadedUrl(), name, arg, result);
		// 300 ms lets the jobs and page loads the call posted run before the result is read; a
		// value confirmed later than that would read as null.
		Launcher.run(Duration.ofMillis(300));
		return result.getStringResult();
	}

	private static void click(AlertDialog dialog, int button) throws Exception {
		// The 100 ms run afterwards lets the work posted by the button's click handler finish
		// before the test checks its effects.
		dialog.getButton(button).performClick();
		Launcher.run(Duration.ofMillis(100));
	}

	/** The last URL loaded into the current web view. */
	private static String page() {
		// Only the last URL is kept, so each test checks a javascript: callback right after the
		// prompt that causes it.
		return shadowOf(CoolPadState.getWebView()).getLastLoadedUrl();
	}

	@Test
	public void pageLoadingAndTheRingOfWebViews() throws Exception {
		// Mode 2, type 1 loads a.jsp into the current view; its view is kept so that the step back
		// can be checked with assertSame.
		prompt("CI00003", "{'mode':'2','type':'1','url':'/icbc/coolpad/a.jsp'}");
		assertEquals(host + "/icbc/coolpad/a.jsp", page());
		WebView a = CoolPadState.getWebView();
		prompt("CI00003", "{'mode':'1','type':'3','url':'/icbc/coolpad/b.jsp'}");
		assertEquals(host + "/icbc/coolpad/b.jsp", page());
		// After the mode 1, type 3 load, coverController holds three views.
		assertEquals(3, MainActivity.coverController.views.size());
		// An argument that is not JSON changes nothing: the page stays at b.jsp.
		prompt("CI00003", "not json");
		assertEquals(host + "/icbc/coolpad/b.jsp", page());

		// Step 1 returns to a's web view and calls backPubLoad in it, wrapped in try/catch so a
		// page without the function does not throw.
		prompt("CI00013", "{'step':'1'}");
		assertSame(a, CoolPadState.getWebView());
		assertEquals("javascript:try{backPubLoad()}catch(e){}", page());
		prompt("CI00022", null);
		assertEquals(0, MainActivity.coverController.views.size());
		// With no step given after the cover views are emptied, an alert tells the user how many
		// steps back are allowed.
		prompt("CI00013", "{}");
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("您最多可连续返回4步"));

		// Between actType 1 and 2 of CI00038, a load of type epay lands in overlayController's
		// view and not in the current web view; actType 2 drops the controller and detaches the
		// view.
		prompt("CI00038", "{'actType':'1'}");
		prompt("CI00003", "{'mode':'2','type':'epay','url':'/icbc/coolpad/pay.jsp'}");
		WebView pay = MainActivity.overlayController.getCurrentView();
		assertEquals(host + "/icbc/coolpad/pay.jsp", shadowOf(pay).getLastLoadedUrl());
		prompt("CI00038", "{'actType':'2'}");
		assertNull(MainActivity.overlayController);
		assertNull(pay.getParent());

		prompt("CI00003", "{'mode':'2','type':'1','url':'/icbc/coolpad/c.jsp'}");
		prompt("CI00039", "{'actType':'1'}");
		assertFalse(CoolPadState.getWebView().isVerticalScrollBarEnabled());
		prompt("CI00039", "{'actType':'2'}");
		assertTrue(CoolPadState.getWebView().isVerticalScrollBarEnabled());
		// actType 0 clears the view's load flag and 1 sets it.
		prompt("CI10004", "{'actType':'0'}");
		assertFalse(CoolPadState.getWebView().getLoadFlag());
		prompt("CI10004", "{'actType':'1'}");
		assertTrue(CoolPadState.getWebView().getLoadFlag());
		// An absolute linkUrl is loaded exactly as given.
		prompt("CI00017", "{'linkUrl':'" + host + "/icbc/coolpad/link.jsp'}");
		assertEquals(host + "/icbc/coolpad/link.jsp", page());

		// The assertion joins the loaded URL and the posted body with "?", so the post body must
		// be exactly dse_sessionId=S1 and history must be empty after CI00037.
		CoolPadState.setSessionId("S1");
		prompt("openWindow", "{'url':'/icbc/coolpad/pop.jsp'}");
		prompt("CI00037", "{}");
		assertEquals(0, CoolPadState.history.size());
		assertEquals(host + "/icbc/coolpad/account/forward.jsp?dse_sessionId=S1", page() + "?" + ((ShadowPageWebView) shadowOf(CoolPadState.getWebView())).postData);

		// The back key is handed to the page's goback function instead of closing anything
		// natively.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("javascript:try{wbj_goback_4clientBackButton();}catch(e){}", page());

		// a link in a page: a missing page is a toast, a present one is loaded, the app's scheme is swallowed
		WebView view = CoolPadState.getWebView();
		CoolpadWebViewClient client = (CoolpadWebViewClient) shadowOf(view).getWebViewClient();
		// A missing page is answered with true and a load-failure toast, and it is not loaded.
		assertTrue(client.shouldOverrideUrlLoading(view, host + "/icbc/coolpad/none.jsp"));
		assertEquals("页面载入失败", ShadowToast.getTextOfLatestToast());
		String icon = host + "/icbc/coolpad/images/menu/01_c.png";
		client.shouldOverrideUrlLoading(view, icon);
		assertEquals(icon, page());
		// The app's own scheme is consumed without a load: the last URL stays the icon.
		client.shouldOverrideUrlLoading(view, "icbcwjbsheme://pay");
		assertEquals(icon, page());
	}

	@Test
	public void popupLayers() throws Exception {
		WebView under = CoolPadState.getWebView();
		// A target name registers the layer under that name in CoolPadState; actType 2 with the
		// same target removes and detaches it, and the view under it becomes current again.
		prompt("CI00015", "{'actType':'1','url':'/icbc/coolpad/news.jsp','target':'news','width':'400','height':'300'}");
		View news = CoolPadState.getView("news");
		assertTrue(news.isShown());
		assertEquals(host + "/icbc/coolpad/news.jsp", page());
		prompt("CI00015", "{'actType':'2','target':'news'}");
		assertNull(CoolPadState.getView("news"));
		assertNull(news.getParent());
		assertSame(under, CoolPadState.getWebView());

		prompt("openWindow", "{'url':'/icbc/coolpad/pop.jsp'}");
		// A popup without a target is pushed on viewStack, so the newest one is the last element.
		View pop = CoolPadState.viewStack.get(CoolPadState.viewStack.size() - 1);
		assertTrue(pop.isShown());
		assertEquals(host + "/icbc/coolpad/pop.jsp", page());
		prompt("closeWindow", "{}");
		assertNull(pop.getParent());
		assertSame(under, CoolPadState.getWebView());
		// With no popup left, an empty argument closes nothing: the view under stays current.
		prompt("closeWindow", "");
		assertSame(under, CoolPadState.getWebView());

		// a popup with a close button closes when its backdrop is touched
		prompt("CI00015", "{'actType':'1','url':'/icbc/coolpad/tip.jsp','hasCloseButton':'YES','width':'300','height':'200'}");
		View tip = CoolPadState.viewStack.get(CoolPadState.viewStack.size() - 1);
		// A touch-up at (5, 5), near the top-left corner of the popup's root view; 300 ms then
		// lets the posted close run.
		tip.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		Launcher.run(Duration.ofMillis(300));
		assertNull(tip.getParent());
		assertSame(under, CoolPadState.getWebView());

		// Target b2c opens into MainActivity.subWebView; CI00033 unregisters it, clears the field
		// and loads login_cpad_bg_2.jsp.
		prompt("openWindow", "{'url':'/icbc/coolpad/shop.jsp','target':'b2c'}");
		assertSame(MainActivity.subWebView, CoolPadState.getWebView());
		prompt("CI00033", "");
		assertNull(CoolPadState.getView("b2c"));
		assertNull(MainActivity.subWebView);
		assertEquals(host + "/icbc/coolpad/main/login_cpad_bg_2.jsp", page());
	}

	@Test
	public void waitLayerAlertAndConfirm() throws Exception {
		// actType 1 shows a ProgressDialog; actType 2 hides it only while interruptHideWait in the
		// session store is not true.
		prompt("CI00026", "{'actType':'1'}");
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		prompt("CI00004", "{'actType':'1','keyName':'interruptHideWait','value':'true'}");
		prompt("CI00026", "{'actType':'2'}");
		assertTrue(wait.isShowing());
		prompt("CI00004", "{'actType':'1','keyName':'interruptHideWait','value':'false'}");
		prompt("CI00026", "{'actType':'2'}");
		assertFalse(wait.isShowing());
		// An unknown actType shows no new dialog: the latest dialog is still the same one.
		prompt("CI00026", "{'actType':'9'}");
		assertSame(wait, ShadowDialog.getLatestDialog());

		WebView page = CoolPadState.getWebView();
		// JsPromptResult extends JsResult, so it serves as the result of an alert or a confirm
		// too; getResult tells whether it was confirmed or cancelled.
		JsPromptResult alert = new JsPromptResult(r -> { });
		shadowOf(page).getWebChromeClient().onJsAlert(page, "", "已保存", alert);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("已保存", shadowOf(dialog).getMessage());
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(alert.getResult());
		JsPromptResult confirm = new JsPromptResult(r -> { });
		shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "确认转账？", confirm);
		// The negative button of the confirm cancels, so the page's confirm() would get false.
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(confirm.getResult());
	}

	@Test
	public void pageFieldOnTheSecureKeyboard() throws Exception {
		// the library did not load (no data.ini): the field's value comes back clear
		File ini = new File(main.getFilesDir(), "data.ini");
		File kept = new File(main.getFilesDir(), "data.kept");
		// renameTo must succeed, or the test stops here with data.ini still in place.
		assertTrue(ini.renameTo(kept));
		// The flag is forced false as well, so the program sees the library as not loaded even
		// though an earlier test may have loaded it.
		ReflectionHelpers.setStaticField(safeHandle.class, "g_bLoadLibrary", false);
		// The argument is "index;flags"; index 0 names the page field that setText updates.
		prompt("callsoftKeyBoard", "0;0,0,0");
		safeSoftKeyBoardTest.startService(main);
		safeSoftKeyBoard keyBoard = safeSoftKeyBoardTest.shownKeyBoard(main);
		// Each key typed shows as one asterisk in field 0, and backspace removes one.
		safeSoftKeyBoardTest.tap(keyBoard, "1", "2");
		assertEquals("javascript:setText('0','**')", page());
		safeSoftKeyBoardTest.tap(keyBoard, "退格");
		assertEquals("javascript:setText('0','*')", page());
		// Typed "12" and then backspace, so the clear value is "1".
		assertEquals("1", prompt("getEncryptString", "0"));
		// The exit key stops the keyboard service.
		safeSoftKeyBoardTest.tap(keyBoard, "退出");
		assertNotNull(shadowOf(main.getApplication()).getNextStoppedService());

		// no "index;flags": no keyboard
		prompt("callsoftKeyBoard", "0");
		assertNull(shadowOf(main.getApplication()).getNextStartedService());

		// the library loaded: the value comes back RSA-encrypted with the rules of data.ini
		assertTrue(kept.renameTo(ini));
		prompt("callsoftKeyBoard", "0;0,0,0");
		safeSoftKeyBoardTest.startService(main);
		safeSoftKeyBoardTest.tap(safeSoftKeyBoardTest.shownKeyBoard(main), "7", "8");
		assertEquals("javascript:setText('0','**')", page());
		String value = prompt("getEncryptString", "0");
		// The character class also admits a backslash and the letters r and n, so escaped line
		// breaks in the encoded text still match.
		assertTrue(value, value.matches("\\{'loginPasswd':'[A-Za-z0-9+/=\\\\rn]+','changeRule':'0','rule':'1'\\}"));
	}

	@Test
	public void passwordAndCodeEncoding() throws Exception {
		// The same Jni class the program uses computes the expected values here, so the test
		// checks which inputs go into each field, not the cipher.
		Jni jni = new Jni();
		// Every field is encoded with the same second and third arguments, the verify code and the
		// random id. specialString is split on the split character, here "a|b", into
		// PASSWORDSPECIAL0 and PASSWORDSPECIAL1, in order.
		prompt("AI00005", "{'randomId':'R1','passwordtemp':'pw1','verifyinputtemp':'1234','split':'|','specialString':'a|b'}");
		assertEquals("javascript:padSign.setCallBackPara({\"PASSWORD\":\"" + jni.encode("pw1", "1234", "R1")
				+ "\",\"VERIFYCODE\":\"" + jni.encode("1234", "1234", "R1")
				+ "\",\"PASSWORDSPECIAL0\":\"" + jni.encode("a", "1234", "R1")
				+ "\",\"PASSWORDSPECIAL1\":\"" + jni.encode("b", "1234", "R1") + "\"})", page());
		// An empty specialString adds no special entries, so the JSON ends right after VERIFYCODE.
		prompt("AI00005", "{'randomId':'R1','passwordtemp':'pw1','verifyinputtemp':'1234','split':'|','specialString':''}");
		assertTrue(page().endsWith("\"VERIFYCODE\":\"" + jni.encode("1234", "1234", "R1") + "\"})"));

		String special = "{\"PASSWORDSPECIAL0\":\"" + jni.encode("x", "99", "R2") + "\",\"PASSWORDSPECIAL1\":\"" + jni.encode("y", "99", "R2") + "\"}";
		// AI00006 both returns the JSON as the prompt's value and passes the same object to the
		// named callback.
		assertEquals(special, prompt("AI00006", "{'randomId':'R2','verifyCodeValue':'99','split':',','specialString':'x,y','responseCallBack':'gotSpecial'}"));
		assertEquals("javascript:try{gotSpecial(" + special + ");}catch(e){}", page());

		// With isUpdating false, the password is encoded like the verify code.
		CoolPadState.isUpdating = false;
		assertEquals("{\"PASSWORD\":\"" + jni.encode("pw2", "77", "R3") + "\",\"VERIFYCODE\":\"" + jni.encode("77", "77", "R3") + "\"}",
				prompt("AI00007", "{'randomId':'R3','passwordInput4Android':'pw2','verifyinput':'77'}"));
		// a value the secure keyboard already encrypted passes through
		CoolPadState.isUpdating = true;
		// The line break in the value comes back as the escaped pair \r\n, and the rest of the
		// value is left as it was.
		assertEquals("{\"PASSWORD\":\"AB\\r\\nCD\",\"VERIFYCODE\":\"" + jni.encode("77", "77", "R3") + "\"}",
				prompt("AI00007", "{'randomId':'R3','passwordInput4Android':'AB\nCD','verifyinput':'77'}"));

		// CI00030 gives the same result as AI00007, with passwordValue and verifyCodeValue as the
		// input keys.
		assertEquals("{\"PASSWORD\":\"" + jni.encode("pw4", "55", "R4") + "\",\"VERIFYCODE\":\"" + jni.encode("55", "55", "R4") + "\"}",
				prompt("CI00030", "{'randomId':'R4','passwordValue':'pw4','verifyCodeValue':'55'}"));
	}

	@Test
	public void integrityCheck() throws Exception {
		// A few bytes installed as the package's only signature; the test needs only their digest.
		byte[] certificate = {0x30, 0x0a, 0x01, 0x02};
		shadowOf(main.getPackageManager()).getInternalMutablePackageInfo(main.getPackageName()).signatures = new Signature[] {new Signature(certificate)};
		// Upper-case hex of the MD5 of the signature's bytes, two digits per byte, which is what
		// the page passes as bttSign.
		StringBuilder hash = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(certificate)) {
			hash.append(String.format("%02X", b));
		}
		prompt("AI00003", "{'bttSign':'" + hash + "'}");
		// A matching digest shows no dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		prompt("AI00003", "{'bttSign':''}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("安全提示", shadowOf(dialog).getTitle());
		// ShadowProcess records kills instead of ending the JVM; clearing it first makes wasKilled
		// reflect only this click.
		ShadowProcess.clearKilledProcesses();
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void deviceAndAppInfo() throws Exception {
		// Without the permission the device id cannot be read.
		shadowOf(main.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(true);
		shadowOf(main.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		Settings.Secure.putString(main.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:11:22:33:44:55");
		shadowOf(main.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		// Build.SERIAL is a final static field, so it is set by reflection.
		ReflectionHelpers.setStaticField(Build.class, "SERIAL", "PAD0001");

		prompt("AI00008", "{'responseCallBack':'gotDevice'}");
		// The check is split into a prefix and a suffix because the serial number's value in the
		// middle is not pinned down here.
		assertTrue(page(), page().startsWith("javascript:try{gotDevice({\"IMEIString\":\"860000000000001\",\"serialNum\":\""));
		assertTrue(page(), page().endsWith("\"androidId\":\"a1b2c3\",\"sysVersion\":\"" + Build.VERSION.RELEASE + "\",\"mobileModel\":\""
				+ Build.MODEL + "\",\"MACAddress\":\"02:11:22:33:44:55\"})}catch(e){}"));
		prompt("CI00042", "{'responseCallBack':'gotSerial'}");
		assertEquals("javascript:gotSerial('PAD0001')", page());
		prompt("CI00025", "{'responseCallBack':'gotSkin'}");
		assertEquals("javascript:gotSkin(1)", page());
		// Without a session id the login flag is '0', and with one it is '1'.
		prompt("CI00028", "{'responseCallBack':'gotLogin'}");
		assertEquals("javascript:try{gotLogin('0')}catch(e){}", page());
		CoolPadState.setSessionId("S1");
		prompt("CI00028", "{'responseCallBack':'gotLogin'}");
		assertEquals("javascript:try{gotLogin('1')}catch(e){}", page());
		// Without responseCallBack nothing new is loaded: the last URL is still the earlier
		// callback.
		prompt("CI00028", "{}");
		assertEquals("javascript:try{gotLogin('1')}catch(e){}", page());
	}

	@Test
	public void sessionAndPersistentStores() throws Exception {
		// actType 1 writes to the in-memory session store and actType 2 reads it back through the
		// callback; a key never written gives ''.
		prompt("CI00004", "{'actType':'1','keyName':'clickFlag','value':'2'}");
		prompt("CI00004", "{'actType':'2','keyName':'clickFlag','responseCallBack':'got'}");
		assertEquals("javascript:try{got('2');}catch(e){}", page());
		prompt("CI00004", "{'actType':'2','keyName':'nothing','responseCallBack':'got'}");
		assertEquals("javascript:try{got('');}catch(e){}", page());

		SharedPreferences settings = main.getSharedPreferences("SettingList", 0);
		prompt("CI00034", "{'actType':'1','keyName':'user','value':'张三','encodeType':'base64'}");
		// base64 text is stored reversed character by character in SettingList. For example, if
		// the Base64 text were "5byg5LiJ\n", the stored string would start with the line break and
		// end with "5".
		assertEquals(new StringBuilder(Base64.encodeToString("张三".getBytes(), 0)).reverse().toString(), settings.getString("user", null));
		prompt("CI00034", "{'actType':'2','keyName':'user','encodeType':'base64','responseCallBack':'got'}");
		assertEquals("javascript:try{got('张三');}catch(e){}", page());
		prompt("CI00034", "{'actType':'1','keyName':'cards','dataType':'map','subKeyName':'c1','value':'6222'}");
		prompt("CI00034", "{'actType':'1','keyName':'cards','dataType':'map','subKeyName':'c2','value':'6223'}");
		// Subkeys written with dataType map are read back as one JSON object; its key order is not
		// fixed, so both orders are accepted.
		prompt("CI00034", "{'actType':'2','keyName':'cards','dataType':'json','responseCallBack':'got'}");
		assertTrue(page(), page().equals("javascript:try{got({\"c1\":\"6222\",\"c2\":\"6223\"});}catch(e){}")
				|| page().equals("javascript:try{got({\"c2\":\"6223\",\"c1\":\"6222\"});}catch(e){}"));
		// In append mode subKeyName serves as the separator: writing "a" and then "b" gives "a;b".
		prompt("CI00034", "{'actType':'1','keyName':'hist','mode':'append','subKeyName':';','value':'a'}");
		prompt("CI00034", "{'actType':'1','keyName':'hist','mode':'append','subKeyName':';','value':'b'}");
		prompt("CI00034", "{'actType':'2','keyName':'hist','responseCallBack':'got'}");
		assertEquals("javascript:try{got('a;b');}catch(e){}", page());
		prompt("CI00034", "{'actType':'2','keyName':'none','responseCallBack':'got'}");
		assertEquals("javascript:try{got('');}catch(e){}", page());
	}

	@Test
	public void nativeChrome() throws Exception {
		// actType 1 shows both the skin view and the bottom scroll, and 2 hides both.
		prompt("CI00016", "{'actType':'1'}");
		assertTrue(main.skinView.isShown() && main.bottomScroll.isShown());
		prompt("CI00016", "{'actType':'2'}");
		assertFalse(main.skinView.isShown() || main.bottomScroll.isShown());

		// showflag 2 shows the bubble, 1 the sensor view, and 3 hides all three views.
		prompt("CI00035", "{'showflag':'2'}");
		assertTrue(main.bubbleView.isShown() && !main.sensorView.isShown());
		prompt("CI00035", "{'showflag':'1'}");
		assertTrue(main.sensorView.isShown() && !main.bubbleView.isShown());
		prompt("CI00035", "{'showflag':'3'}");
		assertFalse(main.sensorView.isShown() || main.bubbleView.isShown() || main.selectMenuView.isShown());

		prompt("CI00002", "{'showflag':'2'}");
		assertTrue(main.headPopView.isShown());
		// After isWebSite is set to 2 in the session store, showflag 1 hides the head popup.
		prompt("CI00004", "{'actType':'1','keyName':'isWebSite','value':'2'}");
		prompt("CI00002", "{'showflag':'1'}");
		assertFalse(main.headPopView.isShown());

		prompt("CI00006", "{'firstMenuId':'02','secondMenuId':'0201','thirdMenuId':''}");
		assertEquals("0201", CoolPadState.getParam("secondId"));
		// An empty thirdMenuId is stored as "default"; an empty firstMenuId leaves the stored ids
		// as they were.
		prompt("CI00012", "{'firstMenuId':'02','secondMenuId':'0202','thirdMenuId':''}");
		assertEquals("0202", CoolPadState.getParam("secondId"));
		assertEquals("default", CoolPadState.getParam("thirdId"));
		prompt("CI00012", "{'firstMenuId':'','secondMenuId':'0203','thirdMenuId':''}");
		assertEquals("0202", CoolPadState.getParam("secondId"));

		prompt("CI00027", "{'hideMenuBtn':'1'}");
		assertFalse(main.panelHandle.isShown());
		prompt("CI00027", "{'hideMenuBtn':'0'}");
		assertTrue(main.panelHandle.isShown());
		// An unknown first menu id leaves the left panel closed.
		prompt("CI00012", "{'firstMenuId':'888888','secondMenuId':'','thirdMenuId':''}");
		assertFalse(main.leftPanel.isPanelOpen());

		CoolPadState.setSessionId("S1");
		// Two seconds of scheduler time let the menu switch load fund/index.jsp before firstId and
		// the page are checked.
		prompt("CI00010", "{'defaultMenuId':'03','customizedMenus':'03,04,05'}");
		Launcher.run(Duration.ofSeconds(2));
		assertEquals("03", CoolPadState.getParam("firstId"));
		assertEquals(host + "/icbc/coolpad/fund/index.jsp", page());
		prompt("CI00012", "{'firstMenuId':'03','secondMenuId':'0302','thirdMenuId':''}");
		Launcher.run(Duration.ofSeconds(2));
		// The popup's height is kept so that showflag true can be checked against it: false sets
		// the height to 0 and true restores it.
		int height = TitleMenuBar.popupWindow.getHeight();
		assertTrue(TitleMenuBar.popupWindow.isShowing() && height > 0);
		prompt("CI10002", "{'showflag':'false'}");
		assertEquals(0, TitleMenuBar.popupWindow.getHeight());
		prompt("CI10002", "{'showflag':'true'}");
		assertEquals(height, TitleMenuBar.popupWindow.getHeight());

		// actType 2 drops loginCoverFlow and applies hideMenuBtn; actType 1 builds it again, shows
		// the menu button and resets firstId to 01.
		prompt("CI00011", "{'actType':'2','hideMenuBtn':'1'}");
		assertNull(main.loginCoverFlow);
		assertFalse(main.panelHandle.isShown());
		prompt("CI00011", "{'actType':'1'}");
		assertTrue(main.loginCoverFlow.isShown() && main.panelHandle.isShown());
		assertEquals("01", CoolPadState.getParam("firstId"));
	}

	@Test
	public void mobileLifeEpayLogoutAndInjectedLogin() throws Exception {
		WebView login = CoolPadState.getWebView();
		// On the login page CI00020 loads nothing new.
		prompt("CI00020", "{}");
		assertSame(login, CoolPadState.getWebView());
		// Target mobilelife opens into MainActivity.mainWebView, which becomes the current view.
		prompt("openWindow", "{'url':'/icbc/coolpad/mobilelife/mobilelife_index.jsp','target':'mobilelife'}");
		WebView life = MainActivity.mainWebView;
		assertSame(life, CoolPadState.getWebView());
		prompt("CI00020", "{}");
		assertEquals(host + "/icbc/coolpad/mobilelife/Epay/open/index.jsp", page());
		// An absolute URL with postData is loaded into the mobile-life view.
		prompt("CI00003", "{'mode':'2','type':'1','url':'" + host + "/icbc/coolpad/mobilelife/shop.jsp','postData':'item=1'}");
		assertEquals(host + "/icbc/coolpad/mobilelife/shop.jsp", shadowOf(life).getLastLoadedUrl());
		prompt("CI00008", "{}");
		assertEquals(host + "/icbc/coolpad/mobilelife/mobilelife_index.jsp", page());

		CoolPadState.setSessionId("S9");
		// The sign-off request carries the session id and goes to popupWebView. The mobile-life
		// view is then hidden, dropped from history, and the session id becomes the empty string.
		prompt("CI00019", "{}");
		assertEquals(host + "/servlet/ICBCINBSReqServlet?dse_operationName=per_PersonalSignOffOp&dse_sessionId=S9",
				shadowOf(main.popupWebView).getLastLoadedUrl());
		assertFalse(life.isShown());
		assertFalse(CoolPadState.history.contains("mobilelife"));
		assertEquals("", CoolPadState.getSessionId());

		// The inject fields are posted to login_cpad.jsp in this order, followed by injectFlag=1;
		// startsWith leaves room for more fields after them. The login opens as a popup on
		// viewStack, which actType 2 detaches.
		prompt("CI00024", "{'actType':'1','injectTranName':'transfer','injectTranData':'amt%3D100','injectSignStr':'sig'}");
		assertEquals(host + "/icbc/coolpad/main/login_cpad.jsp", page());
		String posted = ((ShadowPageWebView) shadowOf(CoolPadState.getWebView())).postData;
		assertTrue(posted, posted.startsWith("injectTranName=transfer&injectTranData=amt%3D100&injectSignStr=sig&injectFlag=1"));
		View popup = CoolPadState.viewStack.get(CoolPadState.viewStack.size() - 1);
		assertTrue(popup.isShown());
		prompt("CI00024", "{'actType':'2'}");
		assertNull(popup.getParent());
	}

	@Test
	public void otherAppsFilesAndExit() throws Exception {
		// The activity is registered with a MAIN/LAUNCHER filter, so the package counts as
		// installed and launchable.
		ShadowPackageManager packages = shadowOf(main.getPackageManager());
		ComponentName fund = new ComponentName("com.bank.fund", "com.bank.fund.Start");
		packages.addActivityIfNotPresent(fund);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(fund, launcher);
		// Activities started earlier are cleared, so the next one seen is the one the prompt
		// starts.
		shadowOf(main).clearNextStartedActivities();
		prompt("AI00002", "{'appName':'基金','packName':'com.bank.fund','downloadUrl':'" + host + "/fund.apk'}");
		assertEquals(fund, shadowOf(main.getApplication()).getNextStartedActivity().getComponent());
		// A package that is not installed and has an empty downloadUrl shows no dialog.
		prompt("AI00002", "{'appName':'理财','packName':'com.bank.money','downloadUrl':''}");
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// With a download URL, the dialog's positive button opens the URL with ACTION_VIEW.
		prompt("AI00002", "{'appName':'理财','packName':'com.bank.money','downloadUrl':'" + host + "/money.apk'}");
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent view = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(host + "/money.apk", view.getDataString());

		// The file is saved as fileName plus fileExt. isOpen 2 then starts an install intent with
		// the package-archive type, and its bytes must equal the server's copy.
		prompt("CI00036", "{'downloadUrl':'" + host + "/icbc/coolpad/download/fund.apk','fileExt':'.apk','fileName':'fund','isOpen':'2'}");
		Intent install = shadowOf(main).getNextStartedActivity();
		File file = new File(install.getData().getPath());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals("fund.apk", file.getName());
		assertEquals(new String(Files.readAllBytes(new File("stubs/bankserver/data/files/icbc/coolpad/download/fund.apk").toPath())),
				new String(Files.readAllBytes(file.toPath())));

		ShadowProcess.clearKilledProcesses();
		prompt("CI00032", "");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void locationFixAndTimeout() throws Exception {
		ShadowLocationManager locations = shadowOf(main.getSystemService(LocationManager.class));
		// Only the network provider is enabled, and the simulated fix comes from it.
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location place = new Location(LocationManager.NETWORK_PROVIDER);
		place.setLatitude(39.9);
		place.setLongitude(116.4);
		String before = page();
		// Without responseCallBack a fix loads nothing: the page stays as before.
		prompt("CI00023", "{}");
		locations.simulateLocation(place);
		Launcher.run(Duration.ofMillis(300));
		assertEquals(before, page());

		prompt("CI00023", "{'responseCallBack':'gotPlace'}");
		locations.simulateLocation(place);
		Launcher.run(Duration.ofMillis(300));
		// The fix's latitude and longitude go to the callback as numbers, with openFlag "1".
		assertTrue(page(), page().matches("javascript:gotPlace\\(\\{.*\"lat\":39\\.9.*\\}\\)") && page().contains("\"openFlag\":\"1\""));
		assertTrue(page().contains("\"lng\":116.4"));

		// no fix within 20 s: the page hears openFlag 2
		prompt("CI00023", "{'responseCallBack':'gotPlace'}");
		// 21 s passes the 20 s limit; the timeout answer carries openFlag "2" and the latitude as
		// the string "0".
		Launcher.run(Duration.ofSeconds(21));
		assertTrue(page(), page().contains("\"openFlag\":\"2\"") && page().contains("\"lat\":\"0\""));
	}

	@Test
	public void specialCard() throws Exception {
		// The SD device type reads the card in PbocCard.slot; CI10003 actType 1 starts the card
		// service that CI00041 works through.
		PbocCard.slot = new PbocCard();
		prompt("CI10003", "{'actType':'1'}");
		assertNotNull(main.getCardService());

		JSONObject info = JSON.parseObject(prompt("CI00041", "{'deviceType':'SD','queryCardInfo':'1'}"));
		assertEquals("6222021001001234567", info.getString("AppAccno"));
		assertEquals("000000010000", info.getString("ECBalance"));
		// Only trades between startDate and endDate are listed, here two, with the later date
		// first.
		JSONObject trades = JSON.parseObject(prompt("CI00041", "{'deviceType':'SD','queryCardTradeDetail':'1','params':{'startDate':'20240301','endDate':'20241231'}}"));
		assertEquals(2, trades.getJSONArray("iDetailList").size());
		assertEquals("241105", trades.getJSONArray("iDetailList").getJSONObject(0).getString("LogTrxDate"));
		assertEquals("240320", trades.getJSONArray("iDetailList").getJSONObject(1).getString("LogTrxDate"));

		// A load of 5000 takes the balance from 000000010000 to 000000015000; a withdraw of 3000
		// then leaves 000000012000. With dateStr_a the trade date is 241201; without it, today's
		// date in yyMMdd.
		JSONObject load = ecTransfer("SD", "cardStorage", "'dateStr_a':'241201','dateStr_b':'101010',", "5000", "000000015000");
		assertEquals("241201", load.getString("TradeDate"));
		JSONObject withdraw = ecTransfer("SD", "cardFetch", "", "3000", "000000012000");
		assertEquals(new SimpleDateFormat("yyMMdd").format(new Date()), withdraw.getString("TradeDate"));
		assertEquals("000000012000", JSON.parseObject(prompt("CI00041", "{'deviceType':'SD','queryCardInfo':'1'}")).getString("ECBalance"));

		AudioManager audio = main.getSystemService(AudioManager.class);
		audio.setWiredHeadsetOn(true);
		// The jack reader's card hook is routed to the slot card through hex conversion for this
		// block only; the finally block restores it and reports the headset unplugged, so later
		// tests do not see a reader in the jack.
		UnaryOperator<byte[]> readerCard = DovilaReader.card;
		DovilaReader.card = apdu -> PbocCard.bytes(PbocCard.slot.apdu(PbocCard.hex(apdu)));
		try {
			assertEquals("6222021001001234567", JSON.parseObject(prompt("CI00041", "{'deviceType':'DOVILA','queryCardInfo':'1'}")).getString("AppAccno"));
		} finally {
			DovilaReader.card = readerCard;
			DovilaSDK.handleHeadSet(main, false);
		}
		// Without the NFC feature the code is -998; with NFC present and enabled but no card,
		// -103; device type USB gives -999.
		assertEquals("-998", JSON.parseObject(prompt("CI00041", "{'deviceType':'NFC','queryCardInfo':'1'}")).getString("cardErrorCode"));
		shadowOf(main.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		ShadowNfcAdapter.setNfcHardwareExists(true);
		shadowOf(NfcAdapter.getDefaultAdapter(main)).setEnabled(true);
		assertEquals("-103", JSON.parseObject(prompt("CI00041", "{'deviceType':'NFC','queryCardInfo':'1'}")).getString("cardErrorCode"));
		assertEquals("-999", JSON.parseObject(prompt("CI00041", "{'deviceType':'USB','queryCardInfo':'1'}")).getString("cardErrorCode"));
		// Stops the card service that the test started.
		prompt("CI10003", "{'actType':'2'}");
	}

	/** Both steps of an EC load or withdraw from the page, with the issuer's answer to the first. */
	private JSONObject ecTransfer(String device, String job, String dates, String amount, String newBalance) throws Exception {
		// dates is spliced in just before authAmt, so it must be empty or end with a comma.
		JSONObject first = JSON.parseObject(prompt("CI00041", "{'deviceType':'" + device + "','" + job + "':'1','params':{'step':'first'," + dates + "'authAmt':'" + amount + "'}}"));
		String arqc = first.getString("ARQC");
		String header = "04DA9F790A";
		// The command is the header and the new balance, followed by a MAC over the header, the
		// card's ATC, the ARQC and the new balance.
		String command = header + newBalance + PbocCard.scriptMac(header, first.getString("ATC"), arqc, newBalance);
		// Lengths are in bytes, so half the hex length, written as two hex digits; the outer
		// length also counts the inner prefix and length byte. For example, a 34-hex-character
		// command gives an inner length of 11 and an outer length of 13.
		String script = "72" + String.format("%02X", command.length() / 2 + 2) + "86" + String.format("%02X", command.length() / 2) + command;
		// BigDecimal drops leading zeros: "000000010000" becomes "10000". ECSTLimit is part of the
		// signed text only for a withdraw, and the script goes last; the SHA-1 hex of the whole
		// string is sent as infoSHA1.
		String signed = new BigDecimal(first.getString("ECBalance")).toPlainString() + new BigDecimal(first.getString("ECBL")).toPlainString()
				+ (job.equals("cardFetch") ? new BigDecimal(first.getString("ECSTLimit")).toPlainString() : "") + script;
		JSONObject second = JSON.parseObject(prompt("CI00041", "{'deviceType':'" + device + "','" + job + "':'1','params':{'step':'second','authAmt':'" + amount
				+ "','arpcrc':'3030','arpc':'" + PbocCard.arpc(arqc, "3030") + "','issuerScript':'" + script + "','infoSHA1':'" + Sha1Util.sha1Hex(signed) + "'}}"));
		assertEquals("true", second.getString("SuccessFlag"));
		// The first step's answer is returned so that callers can check its TradeDate.
		return first;
	}

	private static final String READER = "00:15:83:0A:1B:2C";

	/** Discovery finds the reader: the list of readers it shows. */
	private AlertDialog found() throws Exception {
		// The remote device is looked up by address on the default adapter, as discovery would
		// report it.
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(READER);
		main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		Launcher.run(Duration.ofMillis(100));
		// The latest dialog after the found broadcast is the list of readers.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	/** The user picks the reader from the list: the toast that the connection ends in. */
	private String pick(AlertDialog list) throws Exception {
		// The toast is reset first, so the loop below waits for a toast this pick caused.
		ShadowToast.reset();
		// The list index is READER's position among the device map's keys, so the list is taken to
		// be in the map's key order.
		shadowOf(list).clickOnItem(new ArrayList<String>(BlueToothConfig.getDeviceMap().keySet()).indexOf(READER));
		// Up to 100 rounds of 100 ms; if no toast appears, the result is null.
		for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
			Launcher.run(Duration.ofMillis(100));
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Bluetooth on, with the reader in range: the page starts the card service, which looks for readers. */
	private void startLooking(BluetoothCardReader.Kind kind) throws Exception {
		// inRange picks which simulated reader kind answers at READER's address; null means none
		// does.
		BluetoothCardReader.inRange = kind;
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// the program keeps the adapter of its first start; Robolectric gives each test a new one
		shadowOf(BlueToothConfig.mBluetoothAdapter).setEnabled(true);
		// Starting the service makes the program look for readers; found() then reports READER to
		// it.
		prompt("CI10003", "{'actType':'1'}");
	}

	/** The reader found by discovery is picked from the list. */
	private String connect(BluetoothCardReader.Kind kind) throws Exception {
		startLooking(kind);
		return pick(found());
	}

	@Test
	public void bluetoothReaderFoundAndPicked() throws Exception {
		startLooking(BluetoothCardReader.Kind.VANSTONE);
		AlertDialog list = found();
		// The list has two more items than the device map has entries.
		assertEquals(BlueToothConfig.getDeviceMap().size() + 2, list.getListView().getCount());
		// The item just past the devices connects nothing: connectionMode stays 1 until READER
		// itself is picked, which sets it to 2.
		shadowOf(list).clickOnItem(BlueToothConfig.getDeviceMap().size());
		Launcher.run(Duration.ofMillis(100));
		assertEquals(1, ICBCSpecailCardService.connectionMode);
		assertEquals("蓝牙读卡设备连接成功！", pick(found()));
		assertEquals(2, ICBCSpecailCardService.connectionMode);

		// With no reader in range, picking it ends in the failure toast.
		BluetoothCardReader.inRange = null;
		assertEquals("蓝牙读卡设备连接失败，请检查设备！", pick(found()));
	}

	@Test
	public void bluetoothReadersReadTheCard() throws Exception {
		BluetoothCardReader.card = new PbocCard();
		assertEquals("蓝牙读卡设备连接成功！", connect(BluetoothCardReader.Kind.VANSTONE));
		// The VANSTONE kind answers device type DOVILA and gives the card's expiration date.
		assertEquals("301231", JSON.parseObject(prompt("CI00041", "{'deviceType':'DOVILA','queryCardInfo':'1'}")).getString("ExpirationDate"));

		// The service is stopped before the reader kind changes, then picked again over CCID.
		prompt("CI10003", "{'actType':'2'}");
		BluetoothCardReader.inRange = BluetoothCardReader.Kind.CCID;
		assertEquals("蓝牙读卡设备连接成功！", pick(found()));
		JSONObject info = JSON.parseObject(prompt("CI00041", "{'deviceType':'DOVILA','queryCardInfo':'1'}"));
		assertEquals("6222021001001234567", info.getString("AppAccno"));
		assertEquals("000000010000", info.getString("ECBalance"));
		JSONObject trades = JSON.parseObject(prompt("CI00041", "{'deviceType':'DOVILA','queryCardTradeDetail':'1','params':{'startDate':'20240101','endDate':'20241231'}}"));
		// The wider range starting at 20240101 lists three trades, against two for the range in
		// specialCard.
		assertEquals(3, trades.getJSONArray("iDetailList").size());
	}

	@Test
	public void bluetoothReaderLoadsElectronicCash() throws Exception {
		BluetoothCardReader.card = new PbocCard();
		connect(BluetoothCardReader.Kind.CCID);
		// A load of 5000 over Bluetooth takes the balance from 10000 to 15000, as a second query
		// shows.
		ecTransfer("DOVILA", "cardStorage", "", "5000", "000000015000");
		assertEquals("000000015000", JSON.parseObject(prompt("CI00041", "{'deviceType':'DOVILA','queryCardInfo':'1'}")).getString("ECBalance"));
	}

	@Test
	public void bluetoothLinkDropsAndCloses() throws Exception {
		BluetoothCardReader.card = new PbocCard();
		connect(BluetoothCardReader.Kind.CCID);
		// power on twice, SELECT PSE, SELECT of the application; then the link drops
		BluetoothCardReader.dropAfter = 4;
		assertEquals("-110", JSON.parseObject(prompt("CI00041", "{'deviceType':'DOVILA','queryCardInfo':'1'}")).getString("cardErrorCode"));
		// After the drop, the switch is cleared and the service stopped; a later query answers
		// -103.
		BluetoothCardReader.dropAfter = -1;
		prompt("CI10003", "{'actType':'2'}");
		assertEquals("-103", JSON.parseObject(prompt("CI00041", "{'deviceType':'DOVILA','queryCardInfo':'1'}")).getString("cardErrorCode"));
	}

	/** A headset with a microphone plugged into the jack, as the system tells it. */
	private void plugHeadset() {
		main.getSystemService(AudioManager.class).setWiredHeadsetOn(true);
		// The broadcast is sticky, so receivers registered later still get it; state 1 and
		// microphone 1 tell of a plugged headset with a microphone.
		main.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
	}

	@Test
	public void vanstoneAudioReaderReadsTheCard() throws Exception {
		prompt("CI10003", "{'actType':'1'}");
		plugHeadset();
		VanstoneReader.card = new PbocCard();
		// The jack reader answers only while inJack is set; the finally block releases its audio
		// and unplugs it for later tests.
		VanstoneReader.inJack = true;
		try {
			assertEquals("6222021001001234567", JSON.parseObject(prompt("CI00041", "{'deviceType':'DOVILA','queryCardInfo':'1'}")).getString("AppAccno"));
		} finally {
			VeReaderAdapter.getInstance().uninitAudio();
			VanstoneReader.inJack = false;
		}
	}

	@Test
	public void silentVanstoneAudioReaderIsNoReader() throws Exception {
		prompt("CI10003", "{'actType':'1'}");
		plugHeadset();
		// With answering false, the reader in the jack never replies, so the query ends in -103.
		VanstoneReader.answering = false;
		VanstoneReader.inJack = true;
		try {
			assertEquals("-103", JSON.parseObject(prompt("CI00041", "{'deviceType':'DOVILA','queryCardInfo':'1'}")).getString("cardErrorCode"));
			// the audio is released: the reader's play, record and decode threads have ended
			Thread.sleep(300);
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				assertFalse(t.getName(), Arrays.toString(t.getStackTrace()).contains("com.icbc.mpay.driver."));
			}
		} finally {
			VanstoneReader.answering = true;
			VanstoneReader.inJack = false;
		}
	}

	@Test
	public void unpredictableNumbersOfLoads() throws Exception {
		PbocCard.slot = new PbocCard();
		prompt("CI10003", "{'actType':'1'}");
		StringBuilder digits = new StringBuilder();
		for (int i = 0; i < 12; i++) {
			// Only the first step of each load runs, 12 times, collecting the RandomNum and
			// TradeIndex the card gives back.
			JSONObject first = JSON.parseObject(prompt("CI00041", "{'deviceType':'SD','cardStorage':'1','params':{'step':'first','authAmt':'100'}}"));
			digits.append(first.getString("RandomNum")).append(first.getString("TradeIndex"));
		}
		// every hex digit is as likely as any other, 0 too: 168 digits without one are one chance in fifty thousand
		assertTrue(digits.toString(), digits.indexOf("0") >= 0);
		prompt("CI10003", "{'actType':'2'}");
	}

	@Test
	public void popupsClosedInTurn() throws Exception {
		WebView under = CoolPadState.getWebView();
		// The news layer opens and closes on top of the popup; closeWindow must then close the
		// popup itself and make the view under it current again.
		prompt("openWindow", "{'url':'/icbc/coolpad/pop.jsp'}");
		View pop = CoolPadState.viewStack.get(CoolPadState.viewStack.size() - 1);
		prompt("CI00015", "{'actType':'1','url':'/icbc/coolpad/news.jsp','target':'news','width':'400','height':'300'}");
		prompt("CI00015", "{'actType':'2','target':'news'}");
		prompt("closeWindow", "{}");
		assertNull(pop.getParent());
		assertSame(under, CoolPadState.getWebView());
	}

	@Test
	public void appWithoutLauncherAndFailedDownloads() throws Exception {
		// A package installed with no launcher activity: AI00002 starts nothing and shows no
		// dialog.
		PackageInfo tool = new PackageInfo();
		tool.packageName = "com.bank.tool";
		shadowOf(main.getPackageManager()).installPackage(tool);
		prompt("AI00002", "{'appName':'工具','packName':'com.bank.tool','downloadUrl':'" + host + "/tool.apk'}");
		assertNull(shadowOf(main.getApplication()).getNextStartedActivity());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// a file the server does not have; an https link to a server that speaks plain http
		prompt("CI00036", "{'downloadUrl':'" + host + "/icbc/coolpad/download/none.apk','fileExt':'.apk','fileName':'none','isOpen':'2'}");
		// The toast text is matched exactly, including its trailing space.
		assertEquals("无法获知文件大小 ", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		prompt("CI00036", "{'downloadUrl':'" + host.replace("http:", "https:") + "/icbc/coolpad/download/fund.apk','fileExt':'.apk','fileName':'fund','isOpen':'2'}");
		// Only that some toast is shown is checked for the https case, not its text.
		assertNotNull(ShadowToast.getLatestToast());
	}
}
