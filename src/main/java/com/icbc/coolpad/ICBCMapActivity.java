/*
 * Shows a map page in a WebView loaded from app assets and registers the activity as the page's
 * "Net" JavaScript object, so the page can read the current position and the search results and
 * ask for detail popups. Search results (netList, netCount) and favorites (collectionList, read
 * from SQLite through NetCollectionHelper) are fields that the bridge methods index into. Detail
 * popups are placed at pixel positions computed by linear interpolation from the map's
 * north/east/south/west bounds. Every show method first calls dismissPopups so only one popup is
 * open at a time. Location requests use the AMap location client guarded by a timeout thread,
 * searches run on a SearchThread, and onCreate must run first because it sets up every view,
 * handler and database field the other methods use.
 */
package com.icbc.coolpad;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Contacts;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.icbc.android.R;
import com.icbc.coolpad.terminal.TerminalInfo;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.NetCollectionHelper;

public class ICBCMapActivity extends Activity {
	// Activity成员变量
	public static final String mapServletUrl = CoolPadState.getServerUrl()
			+ "/servlet/ICBCIpadMapServlet?";
	// 网点、收藏网点信息
	TerminalInfo[] netList = null;
	/**
	 * Re-read from the favorites database by showCollectionList and showCollectionEdit; null when
	 * queryAll returns null, which both popups treat as having no favorites.
	 */
	TerminalInfo[] collectionList = null;
	/**
	 * Count of usable entries in netList; getCount reports it and the coordinate getters use it as
	 * their bound, so it must not exceed netList.length.
	 */
	int netCount = 0;
	/**
	 * WebView size cache, refreshed at the start of each positioning method before use.
	 */
	private int mapHeight;
	private int mapWidth;
	// 控件成员变量
	WebView mapWebView; // 地图View
	EditText keyWordEdit; // 搜索输入框
	InputMethodManager inputMethodManager; // controls for hiding soft keyboard
	/**
	 * Opened writable at the end of onCreate and closed in onDestroy.
	 */
	SQLiteDatabase database; // 收藏数据库
	NetCollectionHelper collectionDbHelper; // 收藏对象帮助类
	private LocationManager locationManager; // Android循环定位器
	ProgressDialog progressDialog; // 等待对话
	private LocationListener locationListener; // 循环定位监听类
	// 个人配置
	// 用户偏好设置
	SharedPreferences prefs; // 用户偏好文件
	/**
	 * Chosen by loadSearchRange from the stored option index.
	 */
	double searchRange; // 搜索范围
	int rangeIndex; // 范围选项
	// 地图当前位置
	AMapLocation currentLocation = null;
	/**
	 * Returned to the page by getCurLong, and used by getNetLongAt as the answer when there is no
	 * result.
	 */
	double curLong = 116.37554453019875; // 默认经度
	double curLat = 40.05928573668854; // 默认纬度
	// 提示框拦-所有的提示框
	PopupWindow rangePopup; // range选择框
	PopupWindow netListPopup; // 结果列表框
	PopupWindow collectionPopup; // 收藏浏览框
	PopupWindow atmPopup; // ATM详细信息
	PopupWindow branchPopup; // 营业详细信息
	PopupWindow aliasPopup; // 新增别名对话
	PopupWindow collectionEditPopup; // 收藏编辑
	private View popupView;
	// 主窗体消息栏
	Handler handler = null;
	// 地图定位监听
	AMapLocationListener amapLocationListener = null;

	/**
	 * Modal alert whose single neutral button only closes it; searchNearby uses it when there is
	 * no location yet.
	 */
	final void showMessage(String msg) {
		new AlertDialog.Builder(this)
				.setNeutralButton("好", null).setTitle("示例机构")
				.setIcon(R.drawable.logo_03).setMessage(msg).show();
	}

	// 消息框位置参数计算和显示窗口
	// 网点详细信息
	final void positionBranchPopup(int x, int y, double Wlong, double Slong) {
		// Tries four placements in a fixed order: below the point, above it, to its right, then to
		// its left. Each needs enough room inside the map, and if none fits the popup is not
		// shown. Example: map 1000x800, point (500,300): 500>160, 500>450 and 500>160, so it shows
		// below at (342,350).
		mapHeight = mapWebView.getHeight();
		mapWidth = mapWebView.getWidth();
		if ((mapWidth - x) > 160 && mapHeight - y > 450 && x > 160) {
			branchPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog));
			branchPopup.setOutsideTouchable(true);
			branchPopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY, x - 158,
					y + 50);
		} else if ((mapWidth - x) > 160 && x > 160 && y > 450) {
			// Reached when there is under 450 px below the point; the up-pointing background is
			// drawn 395 px above it.
			branchPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog_up));
			branchPopup.setOutsideTouchable(true);
			branchPopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY, x - 157,
					y - 395);
		} else if ((mapWidth - x) > 400 && y > 210
				&& (mapHeight - y) > 210) {
			// Side placement needs 400 px to the right and 210 px above and below; the popup is
			// shifted 180 px up so its arrow sits near the point.
			branchPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog_right));
			branchPopup.setOutsideTouchable(true);
			branchPopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY, x + 17,
					y - 180);
		} else if (x > 400 && y > 210 && (mapHeight - y) > 210) {
			// Mirror of the right-side case; when this also fails, nothing is shown and any
			// earlier dismissal stands.
			branchPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog_left));
			branchPopup.setOutsideTouchable(true);
			branchPopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY,
					x - 332, y - 180);
		}
	}

	// 计算别名编辑提示框显示位置
	private void positionAliasPopup(int x, int y) {
		// Chooses the vertical placement only; x is always shifted 208 px left. A point below the
		// map is pinned to mapHeight-100, a point within 150 px of the bottom goes above at y-90,
		// and any other point goes below at y+50. Example: mapHeight 600, y 500: the gap is 100,
		// so it shows at y 410.
		mapHeight = mapWebView.getHeight();
		mapWidth = mapWebView.getWidth();
		if ((mapHeight - y) < 0) {
			aliasPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog_up));
			aliasPopup.setOutsideTouchable(true);
			aliasPopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY,
					(x - 208), mapHeight - 100);
		} else if ((mapHeight - y) < 150) {
			aliasPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog_up));
			aliasPopup.setOutsideTouchable(true);
			aliasPopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY,
					(x - 208), y - 90);
		} else {
			aliasPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog));
			aliasPopup.setOutsideTouchable(true);
			aliasPopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY,
					(x - 208), y + 50);
		}
	}

	// 计算提示框的显示位置
	void positionAtmPopup(int x, int y, double Wlong, double Slong) {
		// Same four-way order as positionBranchPopup, with the thresholds and offsets of the
		// smaller ATM popup. Example: map 1000x800, point (500,600): the gap below is 200, which
		// is not >350, but 500>200, 500>200 and 600>350, so it shows above at (345,310).
		mapHeight = mapWebView.getHeight();
		mapWidth = mapWebView.getWidth();
		if ((mapWidth - x) > 160 && (mapHeight - y) > 350 && x > 160) {
			atmPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog));
			atmPopup.setOutsideTouchable(true);
			atmPopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY, x - 155,
					y + 50);
		} else if ((mapWidth - x) > 200 && x > 200 && y > 350) {
			atmPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog_up));
			atmPopup.setOutsideTouchable(true);
			atmPopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY, x - 155,
					y - 290);
		} else if ((mapWidth - x) > 400 && y > 160
				&& (mapHeight - y) > 160) {
			atmPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog_right));
			atmPopup.setOutsideTouchable(true);
			atmPopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY, x + 20,
					y - 125);
		} else if (x > 400 && y > 160 && (mapHeight - y) > 160) {
			atmPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog_left));
			atmPopup.setOutsideTouchable(true);
			atmPopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY, x - 332,
					y - 125);
		}

	}

	// 移动象素对应网点显示提示框
	@JavascriptInterface
	public void moveNetDetail(double north, double east, double south,
			double west) {
		// Called by the page when the map view changes, and acts only while a detail popup is
		// open. An open detail popup implies showNetDetail already set currentNet. It recomputes
		// the point's pixel from the new bounds and re-places the popup, or leaves it dismissed
		// when the point is off screen.
		if ((branchPopup != null && branchPopup.isShowing())
				|| (atmPopup != null && atmPopup.isShowing())) {
			mapWidth = mapWebView.getWidth();
			mapHeight = mapWebView.getHeight();
			// 计算象素点
			int memLongX = (int) (((currentNet.getLongitude() - west) * mapWidth) / (east - west)); // 象素点
			int memLattY = (int) (((north - currentNet.getLatitude()) * mapHeight) / (north - south)); // 象素点
			// Type 3 is handled as a branch and 4 as an ATM, as in showNetDetail.
			if (currentNet.getType() == 3) {

				// Dismissed first so the following show call places it fresh at the new pixel.
				branchPopup.dismiss();
				if (memLongX < 0 || memLongX > mapWidth || memLattY < 0
						|| memLattY > mapHeight) {
				} else {
					positionBranchPopup(memLongX, memLattY, 0, 0);
				}
			} else if (currentNet.getType() == 4) {

				atmPopup.dismiss();
				if (memLongX < 0 || memLongX > mapWidth || memLattY < 0
						|| memLattY > mapHeight) {
				} else {
					positionAtmPopup(memLongX, memLattY, 0, 0);
				}
			}
		}
	}

	// 中间提示框代码，需确认异常处理
	void dismissPopups(boolean isDestroy) {
		// Clears popups in two independent try blocks, so an exception in the list group still
		// lets the detail group close. With isDestroy, only popups that were showing are set to
		// null; a hidden one keeps its reference. showRangeList reuses rangePopup whenever it is
		// non-null.
		try {
			if (rangePopup != null && rangePopup.isShowing()) {
				rangePopup.dismiss();
				if (isDestroy)
					rangePopup = null;
			}
			if (netListPopup != null && netListPopup.isShowing()) {
				netListPopup.dismiss();
				if (isDestroy)
					netListPopup = null;
			}
			if (collectionPopup != null && collectionPopup.isShowing()) {
				collectionPopup.dismiss();
				if (isDestroy)
					collectionPopup = null;
			}
			if (collectionEditPopup != null && collectionEditPopup.isShowing()) {
				collectionEditPopup.dismiss();
				if (isDestroy)
					collectionEditPopup = null;
			}
		} catch (Exception e) {
		}
		try {
			if (branchPopup != null && branchPopup.isShowing()) {
				branchPopup.dismiss();
				if (isDestroy)
					branchPopup = null;
			}
			if (atmPopup != null && atmPopup.isShowing()) {
				atmPopup.dismiss();
				if (isDestroy)
					atmPopup = null;
			}
			if (aliasPopup != null && aliasPopup.isShowing()) {
				aliasPopup.dismiss();
				if (isDestroy)
					aliasPopup = null;
			}
		} catch (Exception e) {
		}
		// Runs after every dismissal, and depends on inputMethodManager and keyWordEdit from
		// onCreate.
		inputMethodManager.hideSoftInputFromWindow(
				keyWordEdit.getWindowToken(), 0);
	}

	// 显示悬浮提示框 范围框
	public void showRangeList() {
		// The range popup is built once and reused afterwards. The highlight from rangeIndex is
		// applied only while building, so reuse skips it.
		dismissPopups(false);
		if (rangePopup != null) {
			rangePopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY,
					mapWebView.getWidth() - 575, 45);
		} else {
			popupView = getLayoutInflater().inflate(R.layout.rangelist, null);
			rangePopup = new PopupWindow(popupView, 200, 250);
			TextView rangeOne = (TextView) popupView
					.findViewById(R.id.textView1);
			TextView rangeTwo = (TextView) popupView
					.findViewById(R.id.textView2);
			TextView rangeThree = (TextView) popupView
					.findViewById(R.id.textView3);
			TextView rangeFour = (TextView) popupView
					.findViewById(R.id.textView4);
			// 根据当前选项标识背景
			switch (rangeIndex) {
			case 1:
				rangeOne.setBackgroundColor(0xff126cf3);
				break;
			case 2:
				rangeTwo.setBackgroundColor(0xff126cf3);
				break;
			case 3:
				rangeThree.setBackgroundColor(0xff126cf3);
				break;
			case 4:
				rangeFour.setBackgroundColor(0xff126cf3);
				break;
			default:
				break;
			}
			// One listener is shared by all four options and receives all four views.
			RangeOptionClickListener listener = new RangeOptionClickListener(
					this, rangeOne, rangeTwo, rangeThree, rangeFour);
			rangeOne.setOnClickListener(listener);
			rangeTwo.setOnClickListener(listener);
			rangeThree.setOnClickListener(listener);
			rangeFour.setOnClickListener(listener);

			rangePopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog));
			rangePopup.setOutsideTouchable(true);
			// x is measured back from the map's right edge, so the spot follows the WebView width.
			rangePopup.showAtLocation(mapWebView, Gravity.NO_GRAVITY,
					mapWebView.getWidth() - 575, 45);
		}
	}

	// 加载目标搜索的范围
	private void loadSearchRange() {
		// Reads the stored option index, default 1; any index outside 1-4 gets the index-1 value.
		// The values for indexes 2, 3 and 4 are about 5, 10 and 20 times the first. Example: a
		// stored 7 gives 0.008998200359.
		rangeIndex = prefs.getInt("range", 1);
		switch (rangeIndex) {
		case 1:
			searchRange = 0.008998200359;
			break;
		case 2:
			searchRange = 0.044991001799;
			break;
		case 3:
			searchRange = 0.089982003599;
			break;
		case 4:
			searchRange = 0.179964007198;
			break;
		default:
			searchRange = 0.008998200359;
			break;
		}
	}

	// 获取结果列表的长度
	@JavascriptInterface
	public int getCount() {
		// Page-facing count that the page uses to loop over results.
		return netCount;
	}

	// 获取结果列表对应的别名
	@JavascriptInterface
	public String getNetNameAt(int index) {
		// Has no guard, so the caller must keep index below netCount while netList is non-null.
		return netList[index].getName();
	}

	/**
	 * Bounds against netCount rather than netList.length, so both must describe the same array.
	 */
	@JavascriptInterface
	public double getNetLongAt(int index) {
		if (netList == null || index >= netCount) return curLong; // no result: stay on me
		return netList[index].getLongitude();
	}

	@JavascriptInterface
	public double getNetLatAt(int index) {
		// Latitude counterpart of getNetLongAt, falling back to curLat.
		if (netList == null || index >= netCount) return curLat;
		return netList[index].getLatitude();
	}

	// 获取结果列表对应的网点类型
	@JavascriptInterface
	public int getNetTerminalTypeAt(int index) {
		// Returns the code showNetDetail branches on: 3 for a branch, 4 for an ATM.
		return netList[index].getType();
	}

	// 点击ATM图标,显示ATM详细信息，输入坐标信息
	private void showAtmDetail(TerminalInfo netInfo, int x, int y) {
		// Builds the ATM popup but does not show it; positionAtmPopup shows it, so this must run
		// first or the old popup would be placed. One listener handles five views and gets the
		// point's pixel for later use.
		dismissPopups(false);
		popupView = getLayoutInflater().inflate(R.layout.atm_net, null);
		atmPopup = new PopupWindow(popupView, 300, 300);
		TextView machineType = (TextView) popupView
				.findViewById(R.id.machineType);
		TextView atmAddr = (TextView) popupView.findViewById(R.id.atmAddr);
		TextView addToColl = (TextView) popupView.findViewById(R.id.addToColl);
		TextView addToContacts = (TextView) popupView
				.findViewById(R.id.addToContacts);
		TextView routeToAtm = (TextView) popupView
				.findViewById(R.id.route_to_atm);
		TextView routeFromAtm = (TextView) popupView
				.findViewById(R.id.route_from_atm);
		machineType.setText(netInfo.getTypeNames());
		AtmPopupClickListener clickListener = new AtmPopupClickListener(this,
				netInfo, x, y);
		addToColl.setOnClickListener(clickListener);
		addToContacts.setOnClickListener(clickListener);
		routeToAtm.setOnClickListener(clickListener);
		routeFromAtm.setOnClickListener(clickListener);
		atmAddr.setText(netInfo.getAddress());
		TextView atm_close = (TextView) popupView.findViewById(R.id.atm_close);

		atm_close.setOnClickListener(clickListener);
	}

	// add to contacts
	// 加入联系人，可否优化
	void addToContacts(TerminalInfo netInfo) {
		// Opens the system contact editor prefilled with name and address. Only type 3 entries add
		// the phone as primary and the manager field as a secondary phone, each with a label.
		Intent intent = new Intent(Intent.ACTION_INSERT);
		intent.setType("vnd.android.cursor.dir/contact");
		// Sets the contact name
		intent.putExtra(Contacts.Intents.Insert.NAME, netInfo.getName());
		intent.putExtra(Contacts.Intents.Insert.POSTAL, netInfo.getAddress());
		// Add the phone numbers as a series of extras
		if (netInfo.getType() == 3) {
			intent.putExtra(Contacts.Intents.Insert.PHONE, netInfo.getPhone());
			intent.putExtra(Contacts.Intents.Insert.PHONE_TYPE, "个人服务");
			intent.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE,
					netInfo.getManager());
			intent.putExtra(Contacts.Intents.Insert.SECONDARY_PHONE_TYPE,
					"对公服务");
		}

		startActivity(intent);
	}

	// 显示网点详细信息
	private void showBranchDetail(TerminalInfo netInfo, int x, int y) {
		// Builds the branch popup without showing it; positionBranchPopup must follow to display
		// it.
		dismissPopups(false);
		popupView = getLayoutInflater().inflate(R.layout.branch_net, null);
		branchPopup = new PopupWindow(popupView, 300, 400);
		TextView address = (TextView) popupView.findViewById(R.id.address_b);
		TextView addToColl = (TextView) popupView
				.findViewById(R.id.addToColl_b);
		TextView addToContacts = (TextView) popupView
				.findViewById(R.id.addToContacts_b);
		TextView perOpenTime = (TextView) popupView
				.findViewById(R.id.perOpenTime);
		TextView perTel = (TextView) popupView.findViewById(R.id.perTel);
		TextView corpOpenTime = (TextView) popupView
				.findViewById(R.id.corpOpenTime);
		TextView corpTel = (TextView) popupView.findViewById(R.id.corpTel);
		TextView routeToBranch = (TextView) popupView
				.findViewById(R.id.route_to_branch);
		TextView routeFromBranch = (TextView) popupView
				.findViewById(R.id.route_from_branch);
		TextView mBranchName = (TextView) popupView
				.findViewById(R.id.branch_name);
		TextView mBranchName1 = (TextView) popupView
				.findViewById(R.id.branch_name1);
		TextView branchClose = (TextView) popupView
				.findViewById(R.id.branch_close);
		// Names longer than 7 characters become their first 6 plus "..."; e.g. an 8-character name
		// shows 6 characters and the ellipsis, while a 7-character name shows whole. The full name
		// goes to the second title view.
		mBranchName.setText(netInfo.getName().length() > 7 ? netInfo.getName()
				.substring(0, 6) + "..." : netInfo.getName());
		mBranchName1.setText(netInfo.getName());
		address.setText(netInfo.getAddress());
		// Each hours view joins two TerminalInfo fields with a newline.
		perOpenTime.setText(netInfo.getRemark() + "\n"
				+ netInfo.getLocation());
		perTel.setText(netInfo.getPhone());
		corpOpenTime.setText(netInfo.getSerialNumber() + "\n"
				+ netInfo.getStatus());
		corpTel.setText(netInfo.getManager());
		BranchPopupClickListener clickListener = new BranchPopupClickListener(
				this, netInfo, x, y);
		addToColl.setOnClickListener(clickListener);
		addToContacts.setOnClickListener(clickListener);
		routeToBranch.setOnClickListener(clickListener);
		routeFromBranch.setOnClickListener(clickListener);
		branchClose.setOnClickListener(clickListener);
	}

	// 结果列表悬浮提示框
	public void showNetList() {
		// Builds a new popup on every call. The adapter is set only when there are results, so an
		// empty search shows an empty list that still has its clear and close buttons.
		dismissPopups(false);
		popupView = getLayoutInflater().inflate(R.layout.netlist, null);
		netListPopup = new PopupWindow(popupView, 300, 300);
		ListView list = (ListView) popupView.findViewById(R.id.listView1);
		
		TextView clear_markers = (TextView) popupView
				.findViewById(R.id.bookmark_edit);
		// Reuses the shared list layout's edit button as a clear button.
		clear_markers.setText("清除");
		clear_markers.setOnClickListener(new ClearMarkersClickListener(this, list));

		
		TextView netlist_close = (TextView) popupView
				.findViewById(R.id.netlist_close);
		netlist_close.setOnClickListener(new DismissClickListener(this));
		LayoutInflater inflater = getLayoutInflater();
		if (this.getCount() != 0) {
			PlaceListAdapter listAdapter = new PlaceListAdapter(this, this,
					R.layout.listitem, R.id.item_name, netList, inflater);
			list.setAdapter(listAdapter);
		}
		netListPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.floatdialog));
		netListPopup.setOutsideTouchable(true);
		// Anchored to the main layout and offset from the map's right edge.
		netListPopup.showAtLocation((View) findViewById(R.id.map_mainlinear),
				Gravity.NO_GRAVITY, mapWebView.getWidth() - 170, 45);
	}

	// 收藏夹悬浮提示框
	public void showCollectionList() {
		// Queries the database on every call so edits show at once. A null result turns the title
		// into a "no favorites" notice and hides the edit button.
		dismissPopups(false);
		collectionList = collectionDbHelper.queryAll(database);
		popupView = getLayoutInflater().inflate(R.layout.netlist, null);
		collectionPopup = new PopupWindow(popupView, 450, 400);
		TextView netlist_close = (TextView) popupView
				.findViewById(R.id.netlist_close);
		netlist_close
				.setOnClickListener(new DismissDialogClickListener(this));
		if (collectionList == null) {
			TextView title = (TextView) popupView.findViewById(R.id.list_title);
			title.setText("无收藏");
			TextView edit = (TextView) popupView.findViewById(R.id.bookmark_edit);
			edit.setVisibility(View.GONE);
		} else {
			TextView edit = (TextView) popupView.findViewById(R.id.bookmark_edit);
			edit.setOnClickListener(new MapButtonClickListener(this));
			TextView title = (TextView) popupView.findViewById(R.id.list_title);
			title.setText("收藏列表");
			ListView list = (ListView) popupView.findViewById(R.id.listView1);
			LayoutInflater inflater = getLayoutInflater();
			CollectionAdapter collectionAdapter = new CollectionAdapter(this,
					this, R.layout.colleciton_item, R.id.collection_alias,
					collectionList, inflater);
			list.setAdapter(collectionAdapter);
		}
		collectionPopup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.floatdialog));
		collectionPopup.setOutsideTouchable(true);
		collectionPopup.showAtLocation((View) findViewById(R.id.map_mainlinear),
				Gravity.NO_GRAVITY, mapWebView.getWidth() - 660, 45);
	}

	/**
	 * Builds the favorites editor from a fresh query. When there are no favorites, the title is
	 * set but the popup is never shown.
	 */
	final void showCollectionEdit() {
		dismissPopups(false);
		collectionList = collectionDbHelper.queryAll(database);
		popupView = getLayoutInflater().inflate(R.layout.col_list_edit, null);
		collectionEditPopup = new PopupWindow(popupView, 450, 400);
		if (collectionList == null) {
			TextView title = (TextView) popupView
					.findViewById(R.id.col_edit_title);
			title.setText("无收藏");
		} else {
			ListView list = (ListView) popupView.findViewById(R.id.col_list_edit);
			TextView col_edit_ok = (TextView) popupView.findViewById(R.id.col_edit_ok);
			LayoutInflater inflater = getLayoutInflater();
			CollectionEditAdapter collectionAdapter = new CollectionEditAdapter(
					this, this, R.layout.col_item_edit, R.id.col_edit_check,
					collectionList, inflater);
			// Single-choice mode lets the edit adapter track one selected row.
			list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			list.setAdapter(collectionAdapter);
			col_edit_ok.setOnClickListener(new PopupCloseClickListener(this));
			collectionEditPopup.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.floatdialog));
			collectionEditPopup.setOutsideTouchable(true);
			collectionEditPopup.showAtLocation(
					(View) findViewById(R.id.map_mainlinear), Gravity.NO_GRAVITY,
					mapWebView.getWidth() - 660, 45);
		}
	}

	/**
	 * Action 0 edits a name next to the map point and has save and cancel buttons. Action 1 shows
	 * the stored alias with only a back button, at a fixed spot near the top. Any other action
	 * builds the popup without showing it. Focusable is needed so the EditText can take typing
	 * inside the PopupWindow.
	 */
	void showAliasEdit(TerminalInfo netInfo, int action, int x, int y) {
		popupView = getLayoutInflater().inflate(R.layout.alias_edit, null);
		aliasPopup = new PopupWindow(popupView, 400, 150);
		aliasPopup.setFocusable(true);
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 强制显示软键盘
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		EditText alias = (EditText) popupView.findViewById(R.id.alias);
		TextView cancel = (TextView) popupView.findViewById(R.id.edit_back);
		TextView save = (TextView) popupView.findViewById(R.id.edit_save);
		if (action == 0) {
			String netName = netInfo.getName();
			alias.setText(netName);
			// Puts the cursor after the prefilled text.
			alias.setSelection(netName.length());
			EditDialogClickListener listener = new EditDialogClickListener(
					this, imm, alias, netInfo, x, y);
			cancel.setOnClickListener(listener);
			save.setOnClickListener(listener);
			// Blocks the calling thread for half a second before the popup is placed.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
			positionAliasPopup(x, y);
		} else if (1 == action) {
			// The stored alias is read from the entry's terminal id field.
			String oldAlias = netInfo.getTerminalId();
			alias.setText(oldAlias);
			alias.setSelection(oldAlias.length());
			save.setVisibility(View.GONE);
			cancel.setText("返回");
			cancel.setOnClickListener(new EditSaveClickListener(
					this, imm, alias, netInfo));
			TextView titel_textView = (TextView) popupView
					.findViewById(R.id.alias_edit_title);
			titel_textView.setText("编辑收藏");
			aliasPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.floatdialog));
			aliasPopup.setOutsideTouchable(true);
			aliasPopup.showAtLocation((View) findViewById(R.id.map_mainlinear),
					Gravity.NO_GRAVITY, mapWebView.getWidth() - 635, 45);
		}
		// Set for both actions, after the popup has been shown.
		aliasPopup.setOnDismissListener(new PopupDismissListener(this));
	}

	// 屏幕旋转的处理

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Adds nothing to the default handling.
		super.onConfigurationChanged(newConfig);
	}

	// 创建方法
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Order matters here: the window feature must precede setContentView, prefs must exist
		// before loadSearchRange, handler before its first message, and the JavaScript bridge must
		// be added before loadUrl so the page can reach Net while loading.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		setContentView(R.layout.map);
		keyWordEdit = (EditText) findViewById(R.id.keyWord);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggling and then hiding leaves the keyboard closed at start.
		inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		inputMethodManager.hideSoftInputFromWindow(keyWordEdit.getWindowToken(), 0);
		prefs = getSharedPreferences("user_info", MODE_PRIVATE);
		loadSearchRange();
		MapLocationHandler locationHandler = new MapLocationHandler(this);
		mapWebView = (WebView) findViewById(R.id.googleApi_web);
		mapWebView
				.setWebViewClient(new MapPageClient(this, locationHandler));
		handler = new ProgressHandler(this);
		// Message code 0 carries the loading text; searchNearby and getCurLocation send code 1
		// with their own text.
		Message msg = new Message();
		msg.what = 0;
		msg.obj = "正在载入...";
		handler.sendMessage(msg);
		mapWebView.getSettings().setJavaScriptEnabled(true);
		// the page reaches only the methods marked @JavascriptInterface (targetSdkVersion 17 and up)
		mapWebView.addJavascriptInterface(this, "Net");
		mapWebView.loadUrl("file:///android_asset/mapView.jsp");
		LinearLayout mainLinear = (LinearLayout) findViewById(R.id.map_mainlinear);
		keyWordEdit.setOnEditorActionListener(new SearchEditorListener(this));
		keyWordEdit
				.setOnFocusChangeListener(new SearchFocusListener(this));
		keyWordEdit.setEnabled(true);
		// One listener serves the main layout and six controls, so it must tell them apart itself.
		ButtonClickListener clickListener = new ButtonClickListener(this);
		mainLinear.setOnClickListener(clickListener);
		TextView back_to_bankpage = (TextView) findViewById(R.id.back_to_bankpage);
		TextView startSearch = (TextView) findViewById(R.id.startSearch);
		ImageButton resultList = (ImageButton) findViewById(R.id.resultList);
		ImageButton bookMarks = (ImageButton) findViewById(R.id.bookmark);
		ImageButton btn_range = (ImageButton) findViewById(R.id.bt_setrange);
		ImageButton btn_position = (ImageButton) findViewById(R.id.imageButton1);
		back_to_bankpage.setOnClickListener(clickListener);
		startSearch.setOnClickListener(clickListener);
		resultList.setOnClickListener(clickListener);
		bookMarks.setOnClickListener(clickListener);
		btn_range.setOnClickListener(clickListener);
		btn_position.setOnClickListener(clickListener);
		// Favorites live in a database of that name at version 1; the handle is kept until
		// onDestroy.
		collectionDbHelper = new NetCollectionHelper(this, "NET_COLLETION",
				null, 1);
		database = collectionDbHelper.getWritableDatabase();
	}

	@Override
	public void onDestroy() {
		// All three steps share one try, so an exception in an earlier step skips the later ones;
		// super.onDestroy still runs.
		try {
			this.database.close();
			locationManager.removeUpdates(locationListener);
			dismissPopups(true);
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// Drops the open popups' references, so they are rebuilt when next shown.
		dismissPopups(true);
		super.onPause();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity close popups but keep them for reuse, then get default
		// handling.
		dismissPopups(false);
		return super.onTouchEvent(event);
	}

	/**
	 * Page-facing current longitude.
	 */
	@JavascriptInterface
	public double getCurLong() {
		return curLong;
	}

	@JavascriptInterface
	public double getCurLat() {
		return curLat;
	}

	/**
	 * Set by showNetDetail and read by moveNetDetail to re-place its popup.
	 */
	private TerminalInfo currentNet;

	@JavascriptInterface
	public void showNetDetail(double north, double east, double south,
			double west, int index, boolean isColl) {
		// isColl picks favorites or search results, and index must be valid for that array. Type 3
		// opens branch details and type 4 ATM details; any other type opens nothing.
		if (isColl) {
			currentNet = collectionList[index];
		} else {
			currentNet = netList[index];
		}
		mapWidth = mapWebView.getWidth();
		mapHeight = mapWebView.getHeight();
		int memLongX = (int) (((currentNet.getLongitude() - west) * mapWidth) / (east - west)); // 象素点
		// Pixel y: e.g. north 40.1, south 40.0, height 800, lat 40.05 gives (0.05*800)/0.1 = 400.
		int memLattY = (int) (((north - currentNet.getLatitude()) * mapHeight) / (north - south)); // 象素点
		if (currentNet.getType() == 3) {
			// Building comes before positioning because positioning shows whichever popup the
			// field holds.
			showBranchDetail(currentNet, memLongX, memLattY);
			positionBranchPopup(memLongX, memLattY, 0, 0);
		} else if (currentNet.getType() == 4) {
			showAtmDetail(currentNet, memLongX, memLattY);
			positionAtmPopup(memLongX, memLattY, 0, 0);
		}
	}

	/**
	 * Needs a known location, and otherwise only shows a message. It raises progress code 1 and
	 * starts a background search that reports through a MapMessageHandler bound to this activity.
	 */
	void searchNearby(String keyMsg) {
		if (currentLocation == null) {
			showMessage("无法获取您的位置");
			return;
		}
		Message msg = new Message();
		msg.what = 1;
		msg.obj = "正在搜索网点...";
		handler.sendMessage(msg);
		MapMessageHandler netHandler = new MapMessageHandler(this);
		SearchThread search = new SearchThread(this, keyMsg, netHandler);
		search.start(); // Start the processing thread.
	}

	// 获取当前位置function
	public synchronized void getCurLocation() {
		// Shows the progress message and then registers for AMap updates on the "lbs" provider at
		// 5000 ms or 10 m. The timeout thread starts only after registration. The callback gets
		// the same thread and client, and synchronized keeps two calls from overlapping.
		Message msg = new Message();
		msg.what = 1;
		msg.obj = getText(R.string.icbc_dia_content);
		handler.sendMessage(msg);
		LocationManagerProxy locationClient = LocationManagerProxy
				.getInstance(this);
		LocationHandler locationHandler = new LocationHandler(this, locationClient);
		Thread timeout = new MapTimeoutThread(this, locationHandler);
		amapLocationListener = new MapLocationCallback(
				this, locationClient, timeout);
		locationClient.requestLocationUpdates("lbs", 5000L, 10F,
				amapLocationListener);
		timeout.start();
	}
}
