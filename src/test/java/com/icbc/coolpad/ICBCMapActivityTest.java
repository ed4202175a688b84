/*
 * Robolectric tests of ICBCMapActivity against a BankServer over https. setUp trusts the server's
 * certificate, starts one server for the whole class in a temp dir, resets its terminal answer and
 * points CoolPadState at it. Each test opens the map the way a page does, through a JS prompt on
 * the main screen, and feeds a location fix through the LocationManager shadow. It then drives the
 * popups and lists and reads the results from the javascript: URLs loaded and from alert dialogs.
 * Time is advanced with Launcher.run.
 */
package com.icbc.coolpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Contacts;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.JsPromptResult;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bankserver.BankServer;

import com.icbc.android.R;
import com.icbc.coolpad.util.CoolPadState;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The map of branches and ATMs, opened by a page's prompt("CI00029"), against the stand-in bank server over https. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class ICBCMapActivityTest {

	/**
	 * The source data, left unchanged; tests write only into the temp copy.
	 */
	private static final File DATA = new File("stubs/bankserver/data");
	private static final String PAGE = "file:///android_asset/mapView.jsp";
	// the map takes the server's address once (mapServletUrl), so one server serves the whole class
	private static File data;
	/**
	 * Static so the server outlives single tests; it is stopped once after the class.
	 */
	private static BankServer server;
	private ICBCMapActivity map;
	private ActivityController<ICBCMapActivity> controller;

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void setUp() throws Exception {
		BankServer.trust(DATA); // the device has the bank server's certificate installed
		if (server == null) { // started inside the first test, so that it speaks TLS through the host's provider as the client does
			data = Files.createTempDirectory("map").toFile();
			// Only the keystore is copied, since the terminal answer is rewritten before every
			// test.
			Files.copy(new File(DATA, "bank.p12").toPath(), new File(data, "bank.p12").toPath());
			server = new BankServer(data, true);
		}
		// Resets the terminals to the shipped json, undoing any test that rewrote them.
		terminals(Files.readString(new File(DATA, "ICBCIpadMapServlet.json").toPath()));
		// answerInPiecesOrWithAShortCount writes an xml answer that takes over from the json one;
		// deleting it here keeps it out of the next test.
		new File(data, "ICBCIpadMapServlet.xml").delete();
		CoolPadState.setServerUrl(server.url());
		// Clears recorded dialogs so message() sees only this test's alerts.
		ShadowAlertDialog.reset();
	}

	private static void terminals(String json) throws Exception {
		// Changes what the server answers to the next search; results already shown stay as they
		// are.
		Files.writeString(new File(data, "ICBCIpadMapServlet.json").toPath(), json);
	}

	/** A page of the main screen calls prompt("CI00029", ""); the map opens from the Intent it starts and its page loads. */
	private void open() throws Exception {
		// The main activity is only created, not set up, which is enough to host the chrome client
		// and record the started Intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		CoolPadState.androidInterface = new MainActivity.AndroidInterface(main);
		// The prompt text CI00029 is what makes the chrome client start the map; the
		// JsPromptResult ignores the answer.
		new CoolpadChromeClient(main).onJsPrompt(null, "file:///page", "CI00029", "", new JsPromptResult(result -> { }));
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ICBCMapActivity.class.getName(), intent.getComponent().getClassName());
		controller = Robolectric.buildActivity(ICBCMapActivity.class, intent).setup();
		map = controller.get();
		// the host's web view has no engine to take its place in the layout: the map gets its place below the bar
		map.mapWebView.setRight(1280);
		map.mapWebView.setBottom(800);
		map.mapWebView.setTop(60);
		// The map must load the asset page and register itself as the page's Net interface.
		assertEquals(PAGE, shadowOf(map.mapWebView).getLastLoadedUrl());
		assertEquals(map, shadowOf(map.mapWebView).getJavascriptInterface("Net"));
		// Finishing the page is what starts locating, hence the progress message checked after 500
		// ms.
		shadowOf(map.mapWebView).getWebViewClient().onPageFinished(map.mapWebView, PAGE);
		Launcher.run(Duration.ofMillis(500));
		assertEquals("正在定位...", shadowOf(map.progressDialog).getMessage().toString());
	}

	/** Android's location service reports a fix; the nearby search follows. */
	private void fix(double lat, double lng) throws Exception {
		Location location = new Location(LocationManager.NETWORK_PROVIDER);
		location.setLatitude(lat);
		location.setLongitude(lng);
		location.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) map.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		awaitSearch();
	}

	private void awaitSearch() throws Exception {
		// At least three 100 ms steps run even if the dialog isn't up yet, so a search that starts
		// late is not missed. At most 100 steps (10 s) run before the dialog must be closed.
		for (int i = 0; i < 100 && (i < 3 || map.progressDialog.isShowing()); i++) {
			Launcher.run(Duration.ofMillis(100));
		}
		assertFalse(map.progressDialog.isShowing());
	}

	private String url() {
		return shadowOf(map.mapWebView).getLastLoadedUrl();
	}

	private static String message() {
		// Returns the latest alert, so tests reset the shadow before any action whose message they
		// check.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	private void click(int id) throws Exception {
		map.findViewById(id).performClick();
		Launcher.run(Duration.ofMillis(200));
	}

	private static View in(PopupWindow popup, int id) {
		assertTrue(popup.isShowing());
		return popup.getContentView().findViewById(id);
	}

	private static String text(PopupWindow popup, int id) {
		return ((TextView) in(popup, id)).getText().toString();
	}

	private static View row(PopupWindow popup, int list, int position) {
		ListView view = (ListView) in(popup, list);
		// Row views come straight from the adapter, without layout or scrolling.
		return view.getAdapter().getView(position, null, view);
	}

	/** The page's tap on a marker: the map's bounds (north, east, south, west) and the terminal. */
	private void tap(int index, boolean collection) {
		// The bounds are fixed around the test fix at 40.06, 116.378, and index picks a terminal
		// from the last results.
		map.showNetDetail(40.07, 116.39, 40.05, 116.37, index, collection);
	}

	@Test
	public void locatesAndShowsNearbyBranchAndAtm() throws Exception {
		open();
		fix(40.0600, 116.3780);
		// Within the default range only the branch (type 3) and one ATM (type 4) are found, branch
		// first, and the map centres on the branch at 40.0605, 116.3785 rather than on the fix.
		assertEquals(2, map.getCount());
		assertEquals("示例支行营业室", map.getNetNameAt(0));
		assertEquals(3, map.getNetTerminalTypeAt(0));
		assertEquals("示例路自助银行", map.getNetNameAt(1));
		assertEquals(4, map.getNetTerminalTypeAt(1));
		assertEquals("javascript:setMapCenter(40.0605,116.3785)", url());
	}

	@Test
	public void noFixWithinTimeoutSaysSo() throws Exception {
		open();
		// 21 seconds with no fix runs past the map's locating timeout, which closes the progress
		// dialog, shows an alert and leaves no results.
		Launcher.run(Duration.ofSeconds(21));
		assertFalse(map.progressDialog.isShowing());
		assertEquals("无法获取您的位置", message());
		assertEquals(0, map.getCount());
	}

	@Test
	public void listAndPopupsShowEachTerminalThenClear() throws Exception {
		open();
		fix(40.0600, 116.3780);
		click(R.id.resultList);
		PopupWindow list = map.netListPopup;
		assertEquals("示例路8号", ((TextView) row(list, R.id.listView1, 1).findViewById(R.id.item_address)).getText().toString());
		row(list, R.id.listView1, 1).findViewById(R.id.list_one_item).performClick();
		// Picking row 1 centres the page on nets[1] by script, not by coordinates.
		assertEquals("javascript:setMapCenter(nets[1].lat, nets[1].long)", url());

		tap(0, false);
		assertEquals("示例路1号", text(map.branchPopup, R.id.address_b));
		assertEquals("010-10000001", text(map.branchPopup, R.id.perTel));
		assertEquals("周一至周日\n9:00-17:00", text(map.branchPopup, R.id.perOpenTime));
		assertEquals("010-10000002", text(map.branchPopup, R.id.corpTel));
		tap(1, false);
		// A second tap replaces the branch popup with the ATM popup, so only one is showing.
		assertFalse(map.branchPopup.isShowing());
		assertEquals("示例路8号", text(map.atmPopup, R.id.atmAddr));
		// The two machine types can come in either order, so the text is matched against a
		// pattern, and the failure message shows the actual text.
		assertTrue(text(map.atmPopup, R.id.machineType), text(map.atmPopup, R.id.machineType).matches("(取款机|存款机)，(取款机|存款机)"));

		click(R.id.resultList);
		in(map.netListPopup, R.id.bookmark_edit).performClick();
		// The list's edit button clears both the markers and the results.
		assertEquals("javascript:clearMarkers()", url());
		assertEquals(0, map.getCount());
	}

	@Test
	public void keywordRangeAndLocateAgain() throws Exception {
		open();
		fix(40.0600, 116.3780);
		click(R.id.startSearch);
		// An empty keyword is refused with an alert instead of a search.
		assertEquals("请输入搜索关键词！", message());

		map.keyWordEdit.setText("自助");
		// The keyboard's search action runs the same keyword search, and only the self-service
		// bank matches.
		map.keyWordEdit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		awaitSearch();
		assertEquals(1, map.getCount());
		assertEquals("示例路自助银行", map.getNetNameAt(0));

		click(R.id.bt_setrange);
		// textView2 selects range 2, which is saved in prefs, and the wider search adds a third
		// terminal at index 2.
		in(map.rangePopup, R.id.textView2).performClick();
		awaitSearch();
		assertEquals(2, map.prefs.getInt("range", 0));
		assertEquals(3, map.getCount());
		assertEquals("示例大厦支行", map.getNetNameAt(2));

		// imageButton1 locates again; the new fix finds one terminal, and the map centres on it at
		// 40.09, 116.42, not on the fix.
		click(R.id.imageButton1);
		fix(40.1100, 116.4400);
		assertEquals(1, map.getCount());
		assertEquals("javascript:setMapCenter(40.09,116.42)", url());
	}

	@Test
	public void noResultsDownServerOrBadAnswerShowTheMessage() throws Exception {
		open();
		fix(10.0, 10.0);
		assertEquals("对不起，没有找到符合条件的网点", message());
		// With nothing nearby, the map centres on the fix itself and alerts that nothing was
		// found.
		assertEquals("javascript:setMapCenter(10.0,10.0)", url());

		// A terminalType that isn't a number ends as no result, with the same alert.
		terminals("[{'title':'坏','lat':'10.0','lng':'10.0','terminalType':'3a','address':'x'}]");
		ShadowAlertDialog.reset();
		click(R.id.imageButton1);
		fix(10.0, 10.0);
		assertEquals("对不起，没有找到符合条件的网点", message());

		// An answer that isn't JSON ends the keyword search the same way and empties the results.
		terminals("not json");
		ShadowAlertDialog.reset();
		map.keyWordEdit.setText("支行");
		click(R.id.startSearch);
		awaitSearch();
		assertEquals("对不起，没有找到符合条件的网点", message());
		assertEquals(0, map.getCount());
	}

	@Test
	public void favouritesAddRenameDeleteAcrossRestart() throws Exception {
		open();
		fix(40.0600, 116.3780);
		tap(0, false);
		in(map.branchPopup, R.id.addToColl_b).performClick();
		((TextView) in(map.aliasPopup, R.id.alias)).setText("我的支行");
		in(map.aliasPopup, R.id.edit_save).performClick();
		assertFalse(map.aliasPopup.isShowing());

		click(R.id.back_to_bankpage);
		assertTrue(map.isFinishing());
		// Destroying the map means the reopened one reads the favourites from storage, not from
		// memory.
		controller.pause().stop().destroy();
		open();
		fix(40.0600, 116.3780);
		click(R.id.bookmark);
		assertEquals("收藏列表", text(map.collectionPopup, R.id.list_title));
		assertEquals("我的支行", ((TextView) row(map.collectionPopup, R.id.listView1, 0).findViewById(R.id.collection_alias)).getText().toString());
		// The saved entry keeps the branch's address.
		assertEquals("示例路1号", map.collectionList[0].getAddress());

		in(map.collectionPopup, R.id.bookmark_edit).performClick();
		row(map.collectionEditPopup, R.id.col_list_edit, 0).findViewById(R.id.col_edit_alias).performClick();
		assertEquals("编辑收藏", text(map.aliasPopup, R.id.alias_edit_title));
		((TextView) in(map.aliasPopup, R.id.alias)).setText("单位旁");
		in(map.aliasPopup, R.id.edit_back).performClick();
		// Going back from the alias editor still saves the new alias, which queryAll's first entry
		// reports through getTerminalId.
		assertEquals("单位旁", map.collectionDbHelper.queryAll(map.database)[0].getTerminalId());

		View item = row(map.collectionEditPopup, R.id.col_list_edit, 0);
		// The delete button stays hidden until the row is checked; deleting the only favourite
		// leaves queryAll returning null, not an empty array.
		assertEquals(View.GONE, item.findViewById(R.id.delete).getVisibility());
		item.findViewById(R.id.col_edit_check).performClick();
		item.findViewById(R.id.delete).performClick();
		assertNull(map.collectionDbHelper.queryAll(map.database));
	}

	@Test
	public void addsToContactsAndRoutes() throws Exception {
		open();
		fix(40.0600, 116.3780);
		tap(0, false);
		in(map.branchPopup, R.id.route_to_branch).performClick();
		// Routing to the branch runs from the fix to the branch, and routing from it swaps the two
		// points.
		assertEquals("javascript:calcRoute(40.06,116.378,40.0605,116.3785)", url());
		tap(0, false);
		in(map.branchPopup, R.id.route_from_branch).performClick();
		assertEquals("javascript:calcRoute(40.0605,116.3785,40.06,116.378)", url());

		tap(0, false);
		in(map.branchPopup, R.id.addToContacts_b).performClick();
		// Adding to contacts starts an insert Intent carrying the branch's name, address and both
		// phone numbers.
		Intent contact = shadowOf(map).getNextStartedActivity();
		assertEquals(Intent.ACTION_INSERT, contact.getAction());
		assertEquals("示例支行营业室", contact.getStringExtra(Contacts.Intents.Insert.NAME));
		assertEquals("示例路1号", contact.getStringExtra(Contacts.Intents.Insert.POSTAL));
		assertEquals("010-10000001", contact.getStringExtra(Contacts.Intents.Insert.PHONE));
		assertEquals("010-10000002", contact.getStringExtra(Contacts.Intents.Insert.SECONDARY_PHONE));
	}

	@Test
	public void answerInPiecesOrWithAShortCount() throws Exception {
		// the parser gives a name around an entity in three pieces
		terminals("[{'title':'示例&支行','lat':'40.0605','lng':'116.3785','terminalType':'3','machineType':'0','address':'示例路1号'}]");
		open();
		fix(40.0600, 116.3780);
		// The name must be joined back whole from the parser's pieces.
		assertEquals("示例&支行", map.getNetNameAt(0));

		// the server declares fewer terminals than it sends
		String terminal = "<Map><Field id=\"title\">%s</Field><Field id=\"longitude\">40.06</Field><Field id=\"latitude\">116.37%s</Field>"
				+ "<Field id=\"terminalType\">3</Field></Map>";
		Files.writeString(new File(data, "ICBCIpadMapServlet.xml").toPath(), "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Map><Field id=\"count\">1</Field>"
				+ String.format(terminal, "甲", "1") + String.format(terminal, "乙", "2") + "</Map>");
		click(R.id.imageButton1);
		fix(40.0600, 116.3780);
		// The declared count of 1 wins over the two terminals sent, so only the first is kept.
		assertEquals(1, map.getCount());
		assertEquals("甲", map.getNetNameAt(0));
	}

	@Test
	public void recycledEditRowStartsUnchecked() throws Exception {
		open();
		fix(40.0600, 116.3780);
		tap(0, false);
		in(map.branchPopup, R.id.addToColl_b).performClick();
		in(map.aliasPopup, R.id.edit_save).performClick();
		tap(1, false);
		in(map.atmPopup, R.id.addToColl).performClick();
		in(map.aliasPopup, R.id.edit_save).performClick();
		click(R.id.bookmark);
		in(map.collectionPopup, R.id.bookmark_edit).performClick();

		ListView list = (ListView) in(map.collectionEditPopup, R.id.col_list_edit);
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.col_edit_check).performClick();
		// Checking row 0 shows its delete button.
		assertEquals(View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
		// the list scrolls and gives the row's view to the second entry
		row = list.getAdapter().getView(1, row, list);
		// Reusing the view for entry 1 must reset both the check box and the delete button.
		assertFalse(((CheckBox) row.findViewById(R.id.col_edit_check)).isChecked());
		assertEquals(View.GONE, row.findViewById(R.id.delete).getVisibility());
	}
}
