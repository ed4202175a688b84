/*
 * Exercises the main screen's controls: each test reaches MainActivity the way the launcher does,
 * then acts through touch events, clicks or the page interface's handler methods. It checks what
 * views draw, what the bank server recorded, which URL the current page view loaded, toasts and
 * started intents. setUp builds a fresh server and clears static program state, and start stores
 * the MainActivity controller that the skin test clears to launch again. Drawn records a view's
 * texts, their positions and the bitmap drawn before each, and drag, tap and angle convert between
 * degrees on the rotary menu's circle and touch points.
 */
package com.icbc.coolpad;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import bankserver.BankServer;

import com.icbc.android.R;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.view.RotaryMenuView;
import com.icbc.coolpad.view.TitleMenuBar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** The main screen's own controls (menus, ads, skins, pages, panel, tilt picture), from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi", shadows = ShadowPageWebView.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenViewsTest {

	private BankServer server;
	/**
	 * Filled by start. While it is non-null, start skips its polling loop and returns the same
	 * activity, which is why the skin test sets it to null before starting again.
	 */
	private ActivityController<MainActivity> controller;

	@Before
	public void setUp() throws Exception {
		File data = new File("stubs/bankserver/data");
		BankServer.trust(data);
		server = new BankServer(data, true);
		CoolPadState.setServerUrl(server.url());
		CoolPadState.pendingText = null;
		CoolPadState.history.clear();
		CoolPadState.putParam(null, null);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/** Starts PreloadActivity as the launcher does and follows it to MainActivity. */
	private MainActivity start() throws Exception {
		// Same polling as Launcher.start, but the MainActivity controller is kept so a test can
		// pause it. If PreloadActivity starts nothing within 100 rounds, controller stays null and
		// the return throws NullPointerException.
		PreloadActivity preload = Robolectric.buildActivity(PreloadActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		for (int i = 0; i < 100 && controller == null; i++) {
			Launcher.run(Duration.ofMillis(100));
			Intent next = shadowOf(preload).getNextStartedActivity();
			if (next != null) {
				controller = Robolectric.buildActivity(MainActivity.class, next).setup();
			}
		}
		Launcher.run(Duration.ofSeconds(5));
		return controller.get();
	}

	@Test
	public void rotaryMenuTurnsFlingsSnapsAndOpensTappedItem() throws Exception {
		MainActivity main = start();
		RotaryMenuView menu = main.leftPanelView;
		// front is the title drawn on the horizontal line right of the centre, angle 0, so the
		// first item starts at the front.
		assertEquals("首页", drawn(menu).front);

		// Dragged from 0° to 27° and not released, leaving the wheel off the 10° grid.
		drag(menu, 0, 27, false);
		double front = angle(menu, drawn(menu).titles.get("首页"));
		// Unsnapped position: with front = 27 the nearest multiple of 10 is 30, which is 3° away,
		// so the check passes only while the wheel rests between multiples of 10.
		assertTrue(front > 15 && Math.abs(front - 10 * Math.round(front / 10)) > 1);
		long now = SystemClock.uptimeMillis();
		// Lifting the finger and letting 2 s pass must leave every title within 0.01° of a
		// multiple of 10.
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
		Launcher.run(Duration.ofSeconds(2));
		Drawn turned = drawn(menu);
		for (float[] at : turned.titles.values()) {
			assertEquals(10 * Math.round(angle(menu, at) / 10), angle(menu, at), 0.01);
		}

		// Tapping a side title brings it to the front and counts one click on server menu 03. It
		// loads the fund index with an empty dse_sessionId, since no session is set yet, and
		// leaves the panel closed.
		tap(menu, turned.titles.get("基金"));
		assertEquals("基金", drawn(menu).front);
		assertEquals(Integer.valueOf(1), server.menuClicks.get("03"));
		assertEquals(server.url() + "/icbc/coolpad/fund/index.jsp?dse_sessionId=", ShellTest.posted(CoolPadState.getWebView()));
		assertFalse(main.leftPanel.isPanelOpen());

		// Tapping the first item again sets the firstId param to 01, counts one click on 01 and
		// opens the panel.
		tap(menu, drawn(menu).titles.get("首页"));
		assertEquals("01", CoolPadState.getParam("firstId"));
		assertEquals(Integer.valueOf(1), server.menuClicks.get("01"));
		assertTrue(main.leftPanel.isPanelOpen());

		// a finger then held still on it gives the wheel no speed of the last drag
		Field speed = RotaryMenuView.class.getDeclaredField("velocity");
		speed.setAccessible(true);
		double before = speed.getDouble(menu);
		now = SystemClock.uptimeMillis();
		// Five events at the front point, all with the same event time, so nothing moved. velocity
		// is compared with zero tolerance to the value left by the earlier gestures.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			menu.dispatchTouchEvent(MotionEvent.obtain(now, now, action, menu.centerX + menu.radius, menu.centerY, 0));
			Thread.sleep(2);
		}
		assertEquals(before, speed.getDouble(menu), 0);
	}

	@Test
	public void rotaryMenuLoggedInKeepsCustomItemsAndOpensPagesWithSession() throws Exception {
		// Skin 3 is saved before launch. The icon colour checked below for 理财 is the same one the
		// skin test sees after choosing that skin.
		RuntimeEnvironment.getApplication().getSharedPreferences("SettingList", 0).edit().putString("skinId", "3").commit();
		MainActivity main = start();
		CoolPadState.setSessionId("S1");
		// Customizes the wheel to menus 01, 02, 03 and 05. The titles come back in that order
		// because Drawn's map keeps draw order.
		main.androidInterface.CI00010Handler("{'defaultMenuId':'01','customizedMenus':'01,02,03,05'}");
		Launcher.run(Duration.ofSeconds(2));
		Drawn wheel = drawn(main.leftPanelView);
		assertEquals("[首页, 理财, 基金, 网点查询]", new ArrayList<String>(wheel.titles.keySet()).toString());
		assertEquals(0xff5d4037, wheel.icons.get("首页").getPixel(0, 0));
		assertEquals(0xffc9a44c, wheel.icons.get("理财").getPixel(0, 0));

		tap(main.leftPanelView, wheel.titles.get("理财"));
		// With a session set, the page URL carries S1 and id=02, and the server records S1 against
		// submenu 0201.
		assertEquals(server.url() + "/icbc/coolpad/finance/index.jsp?dse_sessionId=S1&id=02", ShellTest.posted(CoolPadState.getWebView()));
		assertEquals("S1", server.menuSessions.get("0201"));
		assertTrue(main.headPopView.isShown());
	}

	@Test
	public void titleBarMenusOpenPagesWithTheSession() throws Exception {
		MainActivity main = start();
		tap(main.leftPanelView, drawn(main.leftPanelView).titles.get("基金"));
		CoolPadState.setSessionId("S1");
		main.androidInterface.CI00012Handler("{'firstMenuId':'03','secondMenuId':'0302','thirdMenuId':''}");
		Launcher.run(Duration.ofSeconds(2));
		assertEquals("S1", server.menuSessions.get("0302"));
		assertEquals("[我的基金, 基金超市]", ShellTest.texts(main.headPopView, new ArrayList<String>()).toString());

		View tab = ((ViewGroup) main.headPopView.findViewById(R.id.menus)).getChildAt(0);
		// Clicking the first tab's middle part fetches its third-level list, and the server
		// records S1 against 030101. It also opens a dropdown whose content is a FrameLayout with
		// the list as child 1; clicking position 1 loads tab1_2 for id 030102.
		tab.findViewById(R.id.menus_visible_middle).performClick();
		Launcher.run(Duration.ofSeconds(1));
		assertEquals("S1", server.menuSessions.get("030101"));
		PopupWindow dropdown = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) ((FrameLayout) dropdown.getContentView()).getChildAt(1);
		list.performItemClick(list.getChildAt(1), 1, 1);
		Launcher.run(Duration.ofSeconds(1));
		assertEquals(server.url() + "/icbc/coolpad/fund/tab1_2.jsp?dse_sessionId=S1&id=030102", ShellTest.posted(CoolPadState.getWebView()));

		// the server gone, the menus asked of it show none of the lists got before
		server.stop();
		main.androidInterface.CI00012Handler("{'firstMenuId':'03','secondMenuId':'0302','thirdMenuId':''}");
		Launcher.run(Duration.ofSeconds(1));
		// The popup is still shown, only empty. For menu 02 the header lists no tabs but keeps its
		// logout button.
		assertTrue(TitleMenuBar.popupWindow.isShowing());
		assertEquals("[]", ShellTest.texts(TitleMenuBar.popupWindow.getContentView(), new ArrayList<String>()).toString());
		main.androidInterface.CI00012Handler("{'firstMenuId':'02','secondMenuId':'0201','thirdMenuId':''}");
		Launcher.run(Duration.ofSeconds(1));
		assertEquals("[]", ShellTest.texts(main.headPopView, new ArrayList<String>()).toString());
		assertTrue(main.headPopView.findViewById(R.id.titile_logout_button).isShown());
		// After CI00019Handler with signOff '0' the wheel draws no titles. The drag and wait that
		// follow carry no assertion, so they only need to run on an empty wheel without throwing.
		main.androidInterface.CI00019Handler("{'signOff':'0'}");
		Launcher.run(Duration.ofSeconds(2));
		assertTrue(drawn(main.leftPanelView).titles.isEmpty());
		drag(main.leftPanelView, 0, 27, true);
		Launcher.run(Duration.ofSeconds(1));
	}

	@Test
	public void titleBarScrollsBeforeATabIsChosen() throws Exception {
		MainActivity main = start();
		CoolPadState.setSessionId("S1");
		main.androidInterface.CI00010Handler("{'defaultMenuId':'01','customizedMenus':'01,02,03,05'}");
		Launcher.run(Duration.ofSeconds(2));
		tap(main.leftPanelView, drawn(main.leftPanelView).titles.get("理财"));
		View strip = main.headPopView.findViewById(R.id.titile_menus_scroll);
		long now = SystemClock.uptimeMillis();
		// A touch left down on the tab strip, with no ACTION_UP, must not keep the last tab's
		// click from loading tab8 with id 0208.
		strip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
		ViewGroup tabs = main.headPopView.findViewById(R.id.menus);
		tabs.getChildAt(tabs.getChildCount() - 1).findViewById(R.id.menus_visible_middle).performClick();
		Launcher.run(Duration.ofSeconds(2));
		assertEquals(server.url() + "/icbc/coolpad/finance/tab8.jsp?dse_sessionId=S1&id=0208", ShellTest.posted(CoolPadState.getWebView()));
	}

	@Test
	public void loginAdsShowServerImagesAndActByClickType() throws Exception {
		MainActivity main = start();
		AdapterView<?> ads = main.loginCoverFlow.findViewById(R.id.cf);
		View first = ads.getChildAt(0);
		Bitmap shown = ((android.graphics.drawable.BitmapDrawable) ((ImageView) first).getDrawable()).getBitmap();
		// Expected colour by first visible position: position 1 picks 1565c0, and OR with
		// 0xff000000 adds full alpha, giving 0xff1565c0.
		String name = new String[] {"c62828", "1565c0", "2e7d32", "6a1b9a", "ef6c00"}[ads.getFirstVisiblePosition()];
		assertEquals(Integer.parseInt(name, 16) | 0xff000000, shown.getPixel(0, 0));

		ads.performItemClick(first, 1, 1);
		Launcher.run(Duration.ofSeconds(1));
		WebView popup = CoolPadState.getWebView();
		assertEquals(server.url() + "/icbc/coolpad/includes/AdInfoDetailImage.jsp?imageName=ad2_detail.png", ShellTest.posted(popup));
		ads.performItemClick(first, 2, 2);
		Launcher.run(Duration.ofSeconds(1));
		assertEquals(server.url() + "/icbc/coolpad/includes/AdInfoDetailImage.jsp?imageName=ad2_detail.png", ShellTest.posted(CoolPadState.getWebView()));
	}

	@Test
	public void chosenSkinChangesBackgroundTellsPageAndStays() throws Exception {
		MainActivity main = start();
		main.findViewById(R.id.setSkin).performClick();
		ViewGroup skins = main.findViewById(R.id.skinLayout);
		// Ten skin choices. The eighth child (index 7) yields skin_big_3, loads
		// wbj_changeButtonStyle(3) in the page and gives the 理财 icon 0xffc9a44c.
		assertEquals(10, skins.getChildCount());
		skins.getChildAt(7).performClick();
		Launcher.run(Duration.ofSeconds(1));
		assertEquals(R.drawable.skin_big_3, shadowOf(main.findViewById(R.id.bgLayout).getBackground()).getCreatedFromResId());
		assertEquals("javascript:wbj_changeButtonStyle(3)", shadowOf(CoolPadState.getWebView()).getLastLoadedUrl());
		assertEquals(0xffc9a44c, drawn(main.leftPanelView).icons.get("理财").getPixel(0, 0));

		// Pausing and clearing the controller makes start build a new PreloadActivity and
		// MainActivity, which must restore the chosen background.
		controller.pause();
		controller = null;
		main = start();
		assertEquals(R.drawable.skin_big_3, shadowOf(main.findViewById(R.id.bgLayout).getBackground()).getCreatedFromResId());
	}

	@Test
	public void pageRingGoesBackToTheFirstPageOnlyAndPostsLoginAndLogout() throws Exception {
		MainActivity main = start();
		WebView login = CoolPadState.getWebView();
		// Mode 2 type 1 with postData. The expected URL puts postData's fields before the url's
		// own query, and it re-encodes 张 三 as two bytes per character with the space as +.
		main.androidInterface.CI00003Handler("{'mode':'2','type':'1','url':'/servlet/ICBCINBSReqServlet?dse_operationName=per_LogonOp','postData':'logonCardNum=95588&userName=张%20三'}");
		Launcher.run(Duration.ofSeconds(1));
		WebView second = CoolPadState.getWebView();
		assertEquals(server.url() + "/servlet/ICBCINBSReqServlet?logonCardNum=95588&userName=%D5%C5+%C8%FD&dse_operationName=per_LogonOp", ShellTest.posted(second));
		main.androidInterface.CI00003Handler("{'mode':'2','type':'1','url':'/icbc/coolpad/main/index.jsp'}");
		Launcher.run(Duration.ofSeconds(1));

		// Three back steps: the first shows the second page, the second shows the login page, and
		// the third stays on the login page, since it is the first one.
		for (WebView shown : new WebView[] {second, login, login}) {
			main.androidInterface.CI00013Handler("{'step':'1'}");
			Launcher.run(Duration.ofSeconds(1));
			assertEquals(shown, CoolPadState.getWebView());
			assertTrue(shown.isShown());
		}

		CoolPadState.setSessionId("S1");
		// After CI00006Handler for menu 03, clicking the header's logout button loads the sign-off
		// URL with session S1 in the popup web view.
		main.androidInterface.CI00006Handler("{'firstMenuId':'03','secondMenuId':'','thirdMenuId':''}");
		Launcher.run(Duration.ofSeconds(2));
		main.headPopView.findViewById(R.id.titile_logout_button).performClick();
		Launcher.run(Duration.ofSeconds(1));
		assertEquals(server.url() + "/servlet/ICBCINBSReqServlet?dse_operationName=per_PersonalSignOffOp&dse_sessionId=S1", shadowOf(main.popupWebView).getLastLoadedUrl());
	}

	@Test
	public void offeredFileIsSavedAndOpenedOrNeedsStorage() throws Exception {
		start();
		String url = server.url() + "/icbc/coolpad/images/menu/01_c.png";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(CoolPadState.getWebView()).getDownloadListener().onDownloadStart(url, "", "", "image/png", 0);
		assertEquals("需要SD卡。", ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(CoolPadState.getWebView()).getDownloadListener().onDownloadStart(url, "", "", "image/png", 0);
		Launcher.run(Duration.ofSeconds(2));
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
		File saved = new File(Environment.getExternalStorageDirectory(), "perbank/01_c.png");
		assertArrayEquals(Files.readAllBytes(new File("stubs/bankserver/data/files/icbc/coolpad/images/menu/01_c.png").toPath()), Files.readAllBytes(saved.toPath()));
		Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("image/*", open.getType());
		assertEquals(saved.getAbsolutePath(), open.getData().getPath());
	}

	@Test
	public void panelHandleDragClosesAndOpensItAnimated() throws Exception {
		MainActivity main = start();
		View handle = main.findViewById(R.id.panelHandle);
		assertTrue(main.leftPanel.isPanelOpen());
		drag(handle, 0, -250, true);
		// the fling settles the last 50 of 300 px in that share of the attrs' 500 ms
		for (int i = 0; i < 10 && main.leftPanel.getAnimation() == null; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// 500 * 50 / 300 is integer division: 25000 / 300 = 83 ms.
		assertEquals(500 * 50 / 300, main.leftPanel.getAnimation().getDuration());
		Launcher.run(Duration.ofSeconds(1));
		assertFalse(main.leftPanel.isPanelOpen());

		drag(handle, 0, 200, true);
		Launcher.run(Duration.ofSeconds(1));
		assertTrue(main.leftPanel.isPanelOpen());
	}

	@Test
	public void tiltTurnsAndSlidesPictureAndTapOpensMobileLife() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		MainActivity main = start();
		float x = main.sensorView.centerX;
		// One reading of x = 3 moves the picture's centre 6 px left and turns it to -16°. The
		// angle is read back as atan2(MSKEW_Y, MSCALE_X), which is the angle of a pure rotation
		// matrix.
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {3f, 0f, 9f}).build());
		assertEquals(x - 6, main.sensorView.centerX, 0.01);
		Matrix turn = drawn(main.sensorView).matrix;
		float[] values = new float[9];
		turn.getValues(values);
		assertEquals(-16, Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X])), 0.01);

		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at the picture's centre, with no release, must load mobileLifeUrl
		// in the current page view.
		main.sensorView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, main.sensorView.centerX, main.sensorView.centerY, 0));
		Launcher.run(Duration.ofSeconds(1));
		assertEquals(main.mobileLifeUrl, shadowOf(CoolPadState.getWebView()).getLastLoadedUrl());
	}

	/** What a view draws: its texts with where they go and the picture drawn just before, and its last matrix. */
	private static class Drawn extends Canvas {
		/**
		 * Keyed by text in first-drawn order. A text drawn twice keeps its first place but its
		 * last coordinates, and empty texts are ignored.
		 */
		final Map<String, float[]> titles = new LinkedHashMap<String, float[]>();
		/**
		 * The bitmap drawn most recently before each text, or null if none was drawn yet.
		 */
		final Map<String, Bitmap> icons = new LinkedHashMap<String, Bitmap>();
		Bitmap icon;
		Matrix matrix;
		String front;

		Drawn() {
			// Backed by a 1280x800 bitmap, the size the @Config qualifiers give the screen at
			// mdpi.
			super(Bitmap.createBitmap(1280, 800, Bitmap.Config.ARGB_8888));
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			if (!text.isEmpty()) {
				titles.put(text, new float[] {x, y});
				icons.put(text, icon);
			}
		}

		@Override
		public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
			icon = bitmap;
		}

		@Override
		public void setMatrix(Matrix matrix) {
			this.matrix = new Matrix(matrix);
		}
	}

	private static Drawn drawn(View view) {
		Drawn canvas = new Drawn();
		view.draw(canvas);
		if (view instanceof RotaryMenuView) {
			RotaryMenuView menu = (RotaryMenuView) view;
			for (Map.Entry<String, float[]> title : canvas.titles.entrySet()) {
				// Angle 0 test: y within 0.01 of centerY and x right of the centre. If several
				// titles match, the last drawn wins; if none match, front stays null.
				if (Math.abs(title.getValue()[1] - menu.centerY) < 0.01 && title.getValue()[0] > menu.centerX) {
					canvas.front = title.getKey();
				}
			}
		}
		return canvas;
	}

	/** A finger down and up at the place, on the rotary menu. */
	private static void tap(View view, float[] at) throws Exception {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0], at[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0], at[1], 0));
		Launcher.run(Duration.ofSeconds(2));
	}

	/**
	 * A finger drawn across the view in six moves, some ms apart, and lifted if release: on the
	 * rotary menu along its circle from angle a to b (degrees), elsewhere sideways from x = a to b.
	 */
	private static void drag(View view, float a, float b, boolean release) throws Exception {
		long now = SystemClock.uptimeMillis();
		// Eight steps: DOWN at a, MOVEs at a + (b - a) * i / 6 for i = 1..6, and UP at b, since
		// Math.min caps i at 6. From 0 to 27 the moves fall at 4.5, 9, 13.5, 18, 22.5 and 27, each
		// 20 ms apart.
		for (int i = 0; i <= 7; i++) {
			float along = a + (b - a) * Math.min(i, 6) / 6;
			float x = along, y = 5;
			if (view instanceof RotaryMenuView) {
				RotaryMenuView menu = (RotaryMenuView) view;
				x = (float) (menu.centerX + menu.radius * Math.cos(Math.toRadians(along)));
				y = (float) (menu.centerY + menu.radius * Math.sin(Math.toRadians(along)));
			}
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 7 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Without release the UP is never sent, leaving the finger down, though the last 20 ms
			// sleep still happens.
			if (i < 7 || release) {
				view.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, action, x, y, 0));
			}
			Thread.sleep(20);
		}
	}

	/** The angle (degrees) on the rotary menu's circle of a title drawn at the place. */
	private static double angle(RotaryMenuView menu, float[] at) {
		// asin uses only the vertical offset, so results lie in -90..90 and a point left of the
		// centre reads as its mirror on the right.
		return Math.toDegrees(Math.asin((at[1] - menu.centerY) / menu.radius));
	}
}
