/*
 * Builds the landscape main screen of a pad banking client and bridges its web pages to native
 * code. onCreate loads the saved skin, creates the shared AndroidInterface, sets up the menu,
 * bubble, sensor and skin views, and then opens either a whitelisted login page or the default
 * login background page. The AndroidInterface methods take JSON strings from web pages and reply
 * by loading a javascript: URL that calls the function named in responseCallBack. UI work is
 * posted to mainHandler or sent to uiHandler as numbered messages. Static fields let both classes
 * and other code reach the two WebView stacks, the secure-keyboard buffers and the handlers.
 */
package com.icbc.coolpad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.CacheManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.amap.api.location.AMapLocationListener;
import com.icbc.android.R;
import com.icbc.coolpad.specailcard.ICBCSpecailCardService;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.ResizeLayout;
import com.icbc.coolpad.util.json.JsonConfig;
import com.icbc.coolpad.view.ICBCBottomView;
import com.icbc.coolpad.view.ICBCLoginCoverFlowView;
import com.icbc.coolpad.view.ICBCPanelView;
import com.icbc.coolpad.view.ICBCWebView;
import com.icbc.coolpad.view.ICBCWebViewList;
import com.icbc.coolpad.view.RotaryMenuView;
import com.icbc.coolpad.view.SkinAdapter;
import com.icbc.coolpad.view.TiltRotateView;
import com.icbc.coolpad.view.TitleMenuBar;
import com.utils.TransferData;
import com.utils.safeHandle;
import com.utils.serviceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.amap.api.location.LocationManagerProxy;
import com.icbc.android.util.Jni;
import com.icbc.coolpad.util.download.HttpDownloadTask;
import com.icbc.coolpad.util.download.HttpsDownloadTask;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;

public class MainActivity extends Activity {
	static {
		// Loads the native "encryption" library once, when the class is first initialized; if it
		// is missing the error is only logged, so the activity still starts.
		try {
			System.loadLibrary("encryption");
		} catch (UnsatisfiedLinkError e) {
			CoolPadState.log("itest_jni", "itest jni library not found!");
		}
	}

	static ICBCWebView mainWebView, subWebView;
	public static View menuView;

	// 基础Layout
	ResizeLayout baseLayout;

	// 背景Layout
	private LinearLayout bgLayout;

	// 设置Layout
	LinearLayout setContent;

	// ICBC图标
	ImageView icbcLogoView, selectMenuView;

	ImageView loginLogoView;

	// 通用主处理器
	public static Handler mainHandler = new Handler();

	// 通用WebViewLayer堆栈
	public static ICBCWebViewList coverController = new ICBCWebViewList();

	public static int screenFlag = 0;

	// Android侧提供的JS接口
	AndroidInterface androidInterface;

	// 自定义浮动WebViewLayer堆栈
	static ICBCWebViewList overlayController = null;

	// 用于存放用户当前输入的值
	public static String[] inputBuffers = null;

	// 用于存放每个输入框限制的最大输入长度
	public static int[] maxInputLengths = null;

	// 操作超时事件
	public static Handler timeoutHandler = null;

	// ICBC Handler定义
	public static Handler uiHandler = new WebViewMessageHandler();

	// 当前输入框的序号
	private int currentIndex = 0;

	// 输入框中显示的文本
	private String[] inputTexts = null;

	/**
	 * Only message code 1 is handled; any other code is ignored.
	 */
	void handleMessage(Message msg) {
		switch (msg.what) {
		// 处理系统发送过来的TRANSFER
			case 1:
				// currentIndex has to be set before handleTransferInput runs, because every buffer
				// lookup in it uses this index.
				currentIndex = msg.arg1;
				this.handleTransferInput((TransferData) msg.obj);
				break;
		}
	}
	
	// 安全键盘输入处理
	private boolean handleTransferInput(TransferData data) {
		// Turns one secure-keyboard key into an update of inputBuffers (the real value) and
		// inputTexts (the shown text), then pushes the shown text to the page through setText. It
		// returns false when the key is rejected and true otherwise.
		String input = data.m_sContent;
		String temp = null;
		// An empty key does nothing and reports false.
		if( TextUtils.isEmpty(input) ) {
			return false;
		}
		
		// The exit key only hides the keyboard; the buffers keep their content.
		if(input.equals("退出")) {
			serviceUtils.hideSoftKeyBoard();
		} else {
			// All three arrays must exist and cover currentIndex; otherwise the key is rejected
			// before any buffer is touched.
			if(null == inputBuffers || 0 > currentIndex || currentIndex >= inputBuffers.length || null == inputTexts || currentIndex >= inputTexts.length ) {
				return false;
			}
			if(null == maxInputLengths) {
				return false;
			} else if(currentIndex >= maxInputLengths.length) {
				return false;
			}
			
			// When the real buffer is empty, the shown text is cleared too, so the display cannot
			// keep stars from an earlier entry.
			if(TextUtils.isEmpty(inputBuffers[currentIndex])) {
				temp = "";
				inputTexts[currentIndex] = temp;
				String url = "javascript:setText('"+currentIndex+"','"+temp+"')";
				CoolPadState.getWebView().loadUrl(url);
			}
			
			// defaultPassword is non-empty as initialized and is not reassigned in this class, so
			// this masked branch is the one normally taken: the display gets one '*' per key.
			if( !TextUtils.isEmpty(defaultPassword) ) {
				temp = inputTexts[currentIndex];
				// The length limit counts shown characters and never blocks backspace. With limit
				// 30 and 30 stars shown, a digit is rejected but backspace still works.
				if( !input.equals("退格") && maxInputLengths[currentIndex] <= temp.length() ) {
					return false;
				}
				// With the security library loaded, each key is appended as received, and
				// backspace removes data.m_iX characters from the real buffer but only one star
				// from the display.
				if( safeHandle.getLoadLibraryState() == true) {
					// 安全库加载成功
					if( input.equals("退格") ) {
						if( temp.length() > 0 ) {
							// Backspace is applied only while the display is non-empty, which
							// keeps the substring bounds of both strings valid.
							inputBuffers[currentIndex] = inputBuffers[currentIndex].substring(0, (int) (inputBuffers[currentIndex].length() - data.m_iX));
							temp = temp.substring(0 , temp.length()-1);
						}
					} else {
						if(null == inputBuffers[currentIndex]) {
							inputBuffers[currentIndex] = new String(input);
						} else {
							inputBuffers[currentIndex] = inputBuffers[currentIndex] + input;
						}
						// Example: display "***", key "7" gives the buffer an extra "7" and the
						// display "****", sent as javascript:setText('0','****').
						temp = temp + "*";
					}
					
					inputTexts[currentIndex] = temp;
				} else {

					// 安全库加载失败
					if(null == inputBuffers[currentIndex]) {
						// Without the security library, a null buffer starts as an empty string,
						// so the appends and backspaces below always work on a non-null value.
						inputBuffers[currentIndex] = new String();
					}
					// In this fallback, backspace removes exactly one character from both the
					// buffer and the display, and only if the buffer is non-empty.
					if( input.equals("退格") && inputBuffers[currentIndex].length() > 0 ) {
						if( !TextUtils.isEmpty(inputBuffers[currentIndex]) ) {
							inputBuffers[currentIndex] = inputBuffers[currentIndex].substring(0 , inputBuffers[currentIndex].length() - 1);
							temp = temp.substring(0 , temp.length()-1);
						}
						
					} else {
						if( !input.equals("退格") ) {
							inputBuffers[currentIndex] = inputBuffers[currentIndex] + input;
							temp = temp + "*";
						}
					}
					
					inputTexts[currentIndex] = temp;
				}
				// 设置webView中的显示值
				String url = "javascript:setText('"+currentIndex+"','"+temp+"')";
				// Sends the shown text to the page in the current WebView; the real buffer is
				// never placed in the page.
				CoolPadState.getWebView().loadUrl(url);
				
			} else {
				// 设置webView中的显示值
				temp = inputTexts[currentIndex];
				// Plain mode: the display holds the typed characters themselves and inputBuffers
				// is left unchanged. The same length limit applies.
				if( !input.equals("退格") && maxInputLengths[currentIndex] <= temp.length() ) {
					return false;
				}
				
				// Backspace on an empty display, or any other key, leaves the text as it is,
				// except that a non-backspace key is appended.
				if( input.equals("退格") && temp.length() > 0 ) {
					temp = temp.substring(0 , temp.length()-1);
				} else {
					if( !input.equals("退格") ) {
						temp = temp + input;
					}
				} 	
				inputTexts[currentIndex] = temp;
				String url = "javascript:setText('"+currentIndex+"','"+temp+"')";
				CoolPadState.getWebView().loadUrl(url);
			}
		}
		
		return true;
	}

	// 根据名称解析特殊卡类型
	final ICBCSpecailCardService.SpecailCardType parseCardType(String deviceType) {
		// Matches deviceType against the enum names SD, NFC and DOVILA, ignoring case; for example
		// "nfc" gives NFC. Any other text gives null.
		ICBCSpecailCardService.SpecailCardType type = null;
		if (deviceType.equalsIgnoreCase(ICBCSpecailCardService.SpecailCardType.SD.toString())) {
			type = ICBCSpecailCardService.SpecailCardType.SD;
		} else if (deviceType.equalsIgnoreCase(ICBCSpecailCardService.SpecailCardType.NFC.toString())) {
			type = ICBCSpecailCardService.SpecailCardType.NFC;
		} else if (deviceType.equalsIgnoreCase(ICBCSpecailCardService.SpecailCardType.DOVILA.toString())) {
			type = ICBCSpecailCardService.SpecailCardType.DOVILA;
		}
		return type;
	}

	public ICBCSpecailCardService getCardService() {
		return specailCardService;
	}

	// 获取应用程序配置数据

	public String getAppSetting(String key) {
		// Returns the string "null" when the key is absent or reading fails, and callers test for
		// that marker instead of a Java null.
		String value = "null";
		try {
			value = appSettings.getString(key, "null");
		} catch (Exception e) {
			CoolPadState.log("getAppSettingData error", e.toString());
		}

		return value;
	}

	/**
	 * Last URL or callback prefix recorded by CI00015, CI00022 and CI00042.
	 */
	String currentUrl = "";
	int retryCount = 1;

	// 保存应用程序设置

	public void saveAppSetting(String key, String value) {
		// commit writes synchronously, so the value is on disk when this method returns.
		SharedPreferences.Editor editor = appSettings.edit();
		editor.putString(key, value);
		editor.commit();
	}

	int skinAdapterFlag = 0;

	private SharedPreferences appSettings;

	String injectUrl = "";

	// webViewList中保存了显示过的webview
	public ArrayList<ICBCWebView> webViewList = new ArrayList<ICBCWebView>();

	// 顶部栏
	TitleMenuBar headPopView = null;

	/**
	 * Runs on mainHandler's thread, so it may be called from any thread.
	 */
	public void openMenu(boolean open) {
		if (open)
			mainHandler.post(new ShowPopViewRunnable(this));
		else
			mainHandler.post(new ClosePanelRunnable(this));
	}

	ArrayList<Map<String, Object>> menuItems = null;

	int statusFlag = 0;
	AMapLocationListener locationListener = null;
	/**
	 * Menu ids last received by CI00012, after it normalizes them.
	 */
	String firstMenuId, secondMenuId, thirdMenuId;

	/**
	 * Six keyframes as {fromX, toX, fromY, toY}. Each row starts where the previous one ends:
	 * (213,605) to (205,620) to (213,635) to (228,635) to (235,620) to (228,605), and back to
	 * (213,605).
	 */
	int[][] loopMoves = new int[][] { { 213, 205, 605, 620 },
			{ 205, 213, 620, 635 }, { 213, 228, 635, 635 },
			{ 228, 235, 635, 620 }, { 235, 228, 620, 605 },
			{ 228, 213, 605, 605 } };

	// 图标沿六个位置循环移动的动画
	public void startMenuAnimation() {
		// Builds six 1200 ms translations from loopMoves. Only the first starts now; setFillAfter
		// keeps the icon at each end point until the next one takes over.
		final TranslateAnimation animation1 = new TranslateAnimation(
				loopMoves[0][0], loopMoves[0][1], loopMoves[0][2], loopMoves[0][3]);
		animation1.setDuration(1200);
		animation1.setFillAfter(true);
		sixMobileView.startAnimation(animation1);

		final TranslateAnimation animation2 = new TranslateAnimation(
				loopMoves[1][0], loopMoves[1][1], loopMoves[1][2], loopMoves[1][3]);
		animation2.setDuration(1200);
		animation2.setFillAfter(true);

		final TranslateAnimation animation3 = new TranslateAnimation(
				loopMoves[2][0], loopMoves[2][1], loopMoves[2][2], loopMoves[2][3]);
		animation3.setDuration(1200);
		animation3.setFillAfter(true);

		final TranslateAnimation animation4 = new TranslateAnimation(
				loopMoves[3][0], loopMoves[3][1], loopMoves[3][2], loopMoves[3][3]);
		animation4.setDuration(1200);
		animation4.setFillAfter(true);

		final TranslateAnimation animation5 = new TranslateAnimation(
				loopMoves[4][0], loopMoves[4][1], loopMoves[4][2], loopMoves[4][3]);
		animation5.setDuration(1200);
		animation5.setFillAfter(true);

		final TranslateAnimation animation6 = new TranslateAnimation(
				loopMoves[5][0], loopMoves[5][1], loopMoves[5][2], loopMoves[5][3]);
		animation6.setDuration(1200);
		animation6.setFillAfter(true);

		// Each listener is given the next animation in the ring, so the six steps are linked in
		// order.
		animation1
				.setAnimationListener(new TranslateLoopListenerA(this,
						animation2));

		animation2
				.setAnimationListener(new TranslateLoopListenerB(this,
						animation3));

		animation3
				.setAnimationListener(new TranslateLoopListenerC(this,
						animation4));

		animation4
				.setAnimationListener(new TranslateLoopListenerD(this,
						animation5));

		animation5
				.setAnimationListener(new TranslateLoopListenerE(this,
						animation6));

		// The sixth step's listener is given animation1, which closes the loop back to the start
		// position.
		animation6
				.setAnimationListener(new DelayedLoopAnimationListener(this,
						animation1));
	}

	/**
	 * Built at the end of onCreate with IntroAnimationListener attached; it is not started in this
	 * class.
	 */
	Animation slideInAnimation;

	CoolpadWebViewClient webViewClient;

	CoolpadChromeClient webChromeClient;

	String customizeUrl;

	// 手机生活首页地址
	String mobileLifeUrl;

	// 退出登录时使用的WebView
	WebView popupWebView;

	ProgressDialog progressDialog;

	public View menuViewShared;

	public ICBCWebView webViewShared;

	// 主页相关控件
	ImageView setSkinButton, setMenuButton;
	HorizontalScrollView bottomScroll;
	SkinAdapter skinAdapter;

	LinearLayout sixTraceLayout;

	// 左侧主图标
	ImageView sixMobileView;

	// 主图标上方的圆形按钮
	View bubbleView;

	ICBCPanelView leftPanel;

	// 遮罩层
	View skinView;

	Animation menuHideAnimation;

	// 圆形主菜单
	RotaryMenuView leftPanelView;

	ICBCBottomView bottomView;

	// 用于初始化传感器
	TiltRotateView sensorView;

	Button panelHandle;

	public ICBCLoginCoverFlowView loginCoverFlow;

	private LinearLayout panelContent;

	public ICBCSpecailCardService specailCardService;

	/**
	 * Its being non-empty selects the masked display path in handleTransferInput.
	 */
	private String defaultPassword = new String("123456");

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// StrictMode reports network access on this thread to the log only; it does not crash.
		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectNetwork().penaltyLog().build());
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// webViewList is cleared here and again on sign-off in CI00019.
		webViewList.clear();
		// Preferences used by getAppSetting and saveAppSetting; they must be loaded before the
		// skin id is read a few lines below.
		appSettings = super.getSharedPreferences(CoolPadState.settingListKey, Context.MODE_PRIVATE);
		// 初始获取手机屏幕尺寸
		CoolPadState.screenHeight = getWindowManager().getDefaultDisplay()
				.getHeight();
		CoolPadState.screenWidth = getWindowManager().getDefaultDisplay()
				.getWidth();
		CoolPadState.putParam("clickFlag", "0");
		// 设置横屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

		mobileLifeUrl = CoolPadState.getServerUrl()
				+ "/icbc/coolpad/mobilelife/mobilelife_index.jsp";

		leftPanel = (ICBCPanelView) findViewById(R.id.leftPanel1);
		panelContent = ((LinearLayout) findViewById(R.id.panelContent));

		baseLayout = (ResizeLayout) findViewById(R.id.baseLayout);
		bgLayout = (LinearLayout) findViewById(R.id.bgLayout);
		setContent = (LinearLayout) findViewById(R.id.setContent);
		setSkinButton = (ImageView) findViewById(R.id.setSkin);
		setMenuButton = (ImageView) findViewById(R.id.setMenu);

		bottomView = (ICBCBottomView) findViewById(R.id.skinLayout);

		panelHandle = (Button) findViewById(R.id.panelHandle);

		skinView = findViewById(R.id.skinView);

		CoolPadState.initSkins();
		String skinId = getAppSetting("skinId");
		// When no skin has been saved yet, skin 1 is used. A stored value must be an integer,
		// because it is passed to parseInt.
		if ("null".equals(skinId)) {
			skinId = "1";
		}
		CoolPadState.setSkinType(Integer.parseInt(skinId));

		bgLayout.setBackgroundResource(CoolPadState.getSkinResId(Integer
				.parseInt(skinId)));

		// 初始化WebViewClient
		webViewClient = new CoolpadWebViewClient();

		// 初始化WebChromeClient
		webChromeClient = new CoolpadChromeClient(this);

		// 初始化androidInterface
		androidInterface = new AndroidInterface(this);
		// The interface and this activity are published to shared state before any init step,
		// because the views built below receive androidInterface.
		CoolPadState.androidInterface = androidInterface;
		CoolPadState.mainActivity = this;

		// The cover WebView stack is tied to baseLayout here, before any page is loaded through
		// CI00003.
		coverController.init(this, baseLayout, androidInterface);

		// The version falls back to "2.0" if reading it throws; the value goes into the login page
		// URL.
		String appversion = "2.0";
		try {
			appversion = CoolPadState.getAppVersion();
		} catch (Exception ex) {

		}

		// Order matters: initSensor creates sensorView before initMenu and initBubble use it, and
		// initMenu creates leftPanelView before initSkin passes it to bottomView.setup.
		initLogo();
		initSensor();
		initSetMenu();
		initMenu();
		initBubble();
		initSkin();

		// With a configured login base URL, its host is checked against the whitelist before any
		// page is opened.
		if (CoolPadState.useLoginUrl) {
			CoolPadState.log("serverURL", CoolPadState.loginBaseUrl);
			int p1 = CoolPadState.loginBaseUrl.indexOf("://");
			String tempUrl = null;
			if (p1 != -1) {
				tempUrl = CoolPadState.loginBaseUrl.substring(p1 + 3);
			}
			int p2 = tempUrl.indexOf(":");
			if (p2 != -1) {
				tempUrl = tempUrl.substring(0, p2);
			}

			CoolPadState.log("tempUrl", tempUrl);

			// indexOf accepts the host wherever it appears inside the whitelist string.
			int flag = CoolPadState.whitelistDomains.indexOf(tempUrl);
			if (flag != -1) {
				StringBuffer sb = new StringBuffer();
				sb.append(CoolPadState.loginBaseUrl);
				sb.append("/icbc/pad/NewShop/UIpretification/main.jsp");
				sb.append("?dse_sessionId=" + CoolPadState.userName);
				sb.append("&machineType=AndroidPad&systemVersion="
						+ androidInterface.AI00001Handler());
				sb.append("&clientVersion=" + androidInterface.AI00004Handler());
				sb.append("&isPad=true");
				CoolPadState.log("sb", sb.toString());

				// Opens the main page, with session id, OS version and client version in the
				// query, as a floating b2c layer through CI00015 actType 1.
				androidInterface.CI00015Handler("{\"actType\":\"1\","
						+ "\"backGroundColor\":\"currentTheme\",\"B2CFlag\":\"true\",\"backGroundAlpha\"" + ":"
								+ "\"1\",\"target\":\"b2c\",\"scrollEnabled\":\"2\",\"url\":\"" + sb.toString()
								+ "\"" + "}");

				// actType 4 opens the waiting layer even in login-URL mode, which CI00026
				// otherwise skips for actTypes 1 and 3.
				androidInterface.CI00026Handler("{'actType':'4'}");
			} else {
				// A host that is not whitelisted falls back to the default login background page
				// with the version alert on.
				String json = "{'mode':'2','type':'1','url':'" + CoolPadState.getServerUrl()
						+ "/icbc/coolpad/main/login_cpad_bg_2.jsp?clientVersion=" + appversion + "&VersionAlertFlag="
						+ true + "','showWaitFlag':'3'}";
				androidInterface.CI00003Handler(json);

				// The cover-flow view is 900 px wide, starts 350 px from the left and fills the
				// screen height.
				loginCoverFlow = new ICBCLoginCoverFlowView(
						getApplicationContext());
				ViewGroup.MarginLayoutParams vglp = new ViewGroup.MarginLayoutParams(
						900, CoolPadState.screenHeight);
				vglp.setMargins(350, 0, 0, 0);
				FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
						vglp);
				loginCoverFlow.setLayoutParams(fllp);
				baseLayout.addView(loginCoverFlow, fllp);
			}
		
		} else {
			String json = "";

			// requestParamsIn, when set, supplies inject values that are appended to the login
			// page query.
			boolean hasParams = CoolPadState.getParam("requestParamsIn") != null
					&& !CoolPadState.getParam("requestParamsIn").equals("");
			if (hasParams) {
				String jsonResponseData = CoolPadState.getParam("requestParamsIn");
				JsonConfig jsonObj;
				String injectName = "";
				String injectData = "";
				String injectSignStr = "";
				try {
					jsonObj = new JsonConfig(jsonResponseData);
					injectName = jsonObj.getString("injectTranName");
					injectData = jsonObj.getString("injectTranData");
					injectSignStr = jsonObj.getString("injectSignStr");
				} catch (Exception e) {
					// If parsing fails, name and data become empty; injectSignStr keeps whatever
					// it had been set to before the failure.
					injectName = "";
					injectData = "";
				}
				// Example: injectTranName "t1" adds
				// "&injectTranName=t1&injectTranData=...&injectSignStr=..." after
				// VersionAlertFlag=true.
				json = "{'mode':'2','type':'1','url':'"
						+ CoolPadState.getServerUrl()
						+ "/icbc/coolpad/main/login_cpad_bg_2.jsp?clientVersion="
						+ appversion + "&VersionAlertFlag=" + true
						+ "&injectTranName=" + injectName
						+ "&injectTranData=" + injectData + "&injectSignStr="
						+ injectSignStr + "','showWaitFlag':'3'}";
			} else {
				json = "{'mode':'2','type':'1','url':'"
						+ CoolPadState.getServerUrl()
						+ "/icbc/coolpad/main/login_cpad_bg_2.jsp?clientVersion="
						+ appversion + "&VersionAlertFlag=" + true
						+ "','showWaitFlag':'3'}";
			}

			// mode 2 sends message 2 to uiHandler; showWaitFlag 3 first opens the waiting layer
			// with plugState 1.
			androidInterface.CI00003Handler(json);

			loginCoverFlow = new ICBCLoginCoverFlowView(
					getApplicationContext());
			ViewGroup.MarginLayoutParams vglp = new ViewGroup.MarginLayoutParams(
					900, CoolPadState.screenHeight);
			vglp.setMargins(350, 0, 0, 0);
			FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
					vglp);
			loginCoverFlow.setLayoutParams(fllp);
			baseLayout.addView(loginCoverFlow, fllp);
		}
		// The secure keyboard has a single field, index 0, with a 30-character limit; its shown
		// text starts empty.
		inputBuffers = new String[1];
		maxInputLengths = new int[1];
		maxInputLengths[0] = 30;
		inputTexts = new String[1];
		inputTexts[0] = new String();
		
		// 初始化操作超时event
		this.initTimeoutHandler();

		// 复制data.ini
		try {
			// Copies the data.ini asset into the app's files directory on every launch and
			// overwrites any earlier copy. Failures are ignored.
			String file_name = getFilesDir().getAbsolutePath() + "/data.ini";
			File file = new File(file_name);
			// 使用应用程序资源方式获取
			InputStream inputStream = getAssets().open("data.ini");
			// The buffer is sized from available() and filled with a single read call.
			int lenght = inputStream.available();
			// 创建读取的文件内容的byte类型缓存区
			byte[] buffer = new byte[lenght];
			// 读取inputStream对象中的数据
			inputStream.read(buffer);
			inputStream.close();
			// 创建向文件中写数据的FileOutputStream
			FileOutputStream fos = new FileOutputStream(file);
			// 向默认文件中写数据
			fos.write(buffer);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.getMessage();
		}
		
		
		// 初始化加载动画
		slideInAnimation = new TranslateAnimation(300, 0, 0, 0);
		// slideInAnimation moves a view from 300 px to its right of its place back to 0 over one
		// second and holds the end position.
		slideInAnimation.setDuration(1000);
		slideInAnimation.setFillAfter(true);
		slideInAnimation
				.setAnimationListener(new IntroAnimationListener(this));

	}

	/**
	 * 功能描述：初始化LOGO
	 * 
	 * 输入参数： 无
	 * 
	 * 返回值： 无
	 */
	private void initLogo() {
		// The left panel is opened first. The login logo plays its animation, and SwapViewsTask
		// runs 4.5 s later; the main logo stays invisible until then.
		leftPanel.setOpen(true, true);

		// 两个logo
		icbcLogoView = (ImageView) findViewById(R.id.icbclogo);
		icbcLogoView.setVisibility(View.INVISIBLE);
		loginLogoView = (ImageView) findViewById(R.id.loginlogo);

		if (CoolPadState.isDebugEnabled()) {
			icbcLogoView.setImageResource(R.drawable.icbclogoimagedemo);
		}

		Animation animation = AnimationUtils
				.loadAnimation(MainActivity.this, R.anim.menu_logo);
		loginLogoView.setAnimation(animation);

		// 设置效果
		animation.setFillAfter(true);

		// The Handler is built on the current thread's looper, so the task runs on this UI thread.
		new android.os.Handler().postDelayed(new SwapViewsTask(this), 4500);

		icbcLogoView.setOnClickListener(new EmptyClickListener(this));
	}

	/**
	 * 功能描述：初始化选择框
	 * 
	 * 输入参数： 无
	 * 
	 * 返回值： 无
	 */
	private void initMenu() {
		// headPopView loads menu "01" and is added to baseLayout before the rotary menu is built,
		// because the rotary menu receives it.
		panelInnerLayout = (LinearLayout) findViewById(R.id.panelInnerContent);

		// 添加选择框图标
		menuView = findViewById(R.id.menuView);
		selectMenuView = (ImageView) findViewById(R.id.selectMenu);
		menuView.setOnClickListener(new MenuCloseClickListener(this));
		selectMenuView.setVisibility(View.INVISIBLE);
		headPopView = new TitleMenuBar(this, androidInterface);
		headPopView.loadMenus(this, "01", "");
		baseLayout.addView(headPopView);

		try {
			// A failure while building the rotary menu is only logged, and leftPanelView stays
			// null for initSkin.
			leftPanelView = new RotaryMenuView(this, baseLayout, leftPanel,
					panelContent, sensorView, headPopView, -295, 310, 450,
					androidInterface, "");
			panelInnerLayout.addView(leftPanelView);
		} catch (Exception e) {
			CoolPadState.log("Exception", e.toString());

		}

	}

	LinearLayout panelInnerLayout;

	/**
	 * 功能描述：初始化设置菜单
	 * 
	 * 输入参数： 无
	 * 
	 * 返回值： 无
	 */
	private void initSetMenu() {

		// The settings layout starts hidden; CustomizeClickListener handles the button press.
		setMenuButton.setOnClickListener(new CustomizeClickListener(this));
		setContent.setVisibility(View.INVISIBLE);
	}

	/**
	 * 功能描述：初始化皮肤
	 * 
	 * 输入参数： 无
	 * 
	 * 返回值： 无
	 */
	private void initSkin() {
		// skinView acts as the dimming layer: a tap on it runs CloseActionClickListener. Together
		// with the black bottom strip it starts hidden until CI00016 shows them.
		skinView.setOnClickListener(new CloseActionClickListener(this));
		skinView.setVisibility(View.INVISIBLE);

		// The bottom skin strip is linked to the background, the rotary menu and the interface, so
		// the skin can be changed from there.
		bottomView.setup(bgLayout, leftPanelView, androidInterface);

		bottomScroll = (HorizontalScrollView) findViewById(R.id.bottomScroll);
		bottomScroll.setBackgroundColor(Color.BLACK);
		bottomScroll.setVisibility(View.INVISIBLE);
		setSkinButton.setOnClickListener(new OpenSkinClickListener(this));
	}

	/**
	 * 功能描述：初始化传感器
	 * 
	 * 输入参数： 无
	 * 
	 * 返回值： 无
	 */
	private void initSensor() {
		// The tilt view reads the system SensorManager; it is added to baseLayout later, in
		// initBubble.
		sensorView = new TiltRotateView(this,
				(SensorManager) this.getSystemService(SENSOR_SERVICE));
		sensorView.setOnTouchListener(new SensorTouchListener(this));
	}

	/**
	 * 功能描述：初始化气泡
	 * 
	 * 输入参数： 无
	 * 
	 * 返回值： 无
	 */
	private void initBubble() {
		// The icon animation starts and sensorView is added; CI00035 showflag "3" then hides
		// sensor, bubble, trace and menu views together.
		bubbleView = findViewById(R.id.bubbleHidView);

		sixTraceLayout = (LinearLayout) findViewById(R.id.sixTraceMobile);

		sixMobileView = (ImageView) findViewById(R.id.sixMobile);

		// 开启动画
		startMenuAnimation();
		// Raised after the animation starts, so the moving icon draws above its siblings.
		sixMobileView.bringToFront();
		// 添加传感器视图
		baseLayout.addView(sensorView);

		// 设置传感器不显示
		androidInterface.CI00035Handler("{\"showflag\":\"3\"}");

		// HideFlagRunnable runs 3 s later on this thread.
		new android.os.Handler().postDelayed(new HideFlagRunnable(this), 3000);
		bubbleView.setOnClickListener(new MobileLifeClickListener(this));

		bubbleView.bringToFront();
		sixTraceLayout.bringToFront();

		// The panel gets the bubble and trace views so it can show or hide them itself.
		leftPanel.bindViews(bubbleView, sixTraceLayout, androidInterface);
	}

	/**
	 * 功能描述：初始化超时处理
	 * 
	 * 输入参数： 无
	 * 
	 * 返回值： 是否已存在超时处理器
	 */
	private boolean initTimeoutHandler() {
		// The handler is static and created only once, so a later activity instance keeps the one
		// built with the first instance.
		if (null == timeoutHandler) {
			timeoutHandler = new MainActivityHandler(this);
			if (null == timeoutHandler) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	protected void onDestroy() {
		// Saves the skin, clears the WebView caches and card resources, then kills the process so
		// no static state carries over.
		CoolPadState.log("MAINACTIVTY", "callDESTROYED");
		try {

			// 将当前皮肤值写入java持久化数据库
			saveAppSetting("skinId",
					new StringBuilder(String.valueOf(CoolPadState.getSkinType()))
							.toString());

			// 删除WebView缓存目录
			File f = CacheManager.getCacheFileBaseDir();
			// Deletes each direct entry of the cache directory and then the directory itself.
			if (f != null && f.exists() && f.isDirectory()) {
				File[] files = f.listFiles();

				for (File i : files) {
					i.delete();
				}
				f.delete();
			}

			// Removes the WebView database files of this context.
			this.getBaseContext().deleteDatabase("webview.db");
			this.getBaseContext().deleteDatabase("webviewCache.db");
			// Has its own try, so a missing card service (null) still lets the cleanup below run.
			try {
				specailCardService.closeBluetooth();
			} catch (Exception ex) {
			}

			coverController.clearViews();

			menuViewShared = null;
			webViewShared = null;

			CoolPadState.log("MAINACTIVTY", "DESTROYED");
			if (specailCardService != null) {
				specailCardService.releaseDovila();
			}
		} catch (Exception e) {

		}
		super.onDestroy();
		// Runs after super.onDestroy and ends the whole process, not just this activity.
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks the page to navigate through its own wbj_goback_4clientBackButton function; if
		// the page lacks it, the error is swallowed in JavaScript.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			CoolPadState
					.getWebView()
					.loadUrl(
							"javascript:try{wbj_goback_4clientBackButton();}catch(e){}");
		}

		// Every key event is reported as consumed, so the system's default back handling never
		// runs.
		return true;
	}

	@Override
	protected void onPause() {
		// Saving the skin here keeps it when the process is killed without onDestroy.
		super.onPause();

		// 将当前皮肤值写入java持久化数据库
		saveAppSetting("skinId",
				new StringBuilder(String.valueOf(CoolPadState.getSkinType()))
						.toString());

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


/**
 * Holds the activity so handlers can reach its views, settings and card service. Message codes go
 * to uiHandler; other UI work is posted to mainHandler.
 */
public static class AndroidInterface {

	final MainActivity activity;

	public AndroidInterface(MainActivity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * 功能描述：获取安卓系统版本号
	 * 
	 * 返回值： 返回手机操作系统版本
	 */
	public String AI00001Handler() {
		// Returns the Android release string; onCreate sends it as systemVersion.
		return Build.VERSION.RELEASE;
	}

	/**
	 * 传入参数：{ "appName":"应用名称", "packName":"安卓包名", "downloadUrl":"下载地址" }
	 */
	public void AI00002Handler(String jsonObj) {
		// Reads the app name, package name and download URL, and hands them to LaunchAppTask on
		// mainHandler.
		JsonConfig json = new JsonConfig(jsonObj);
		String appName = json.getString("appName");
		String packName = json.getString("packName");
		String downloadUrl = json.getString("downloadUrl");
		MainActivity.mainHandler.post(new LaunchAppTask(this, packName,
				downloadUrl, appName));
	}

	public void AI00003Handler(
			String jsonObj
			) {
		// Compares the app's signature hash with bttSign from the page. In debug builds a warning
		// dialog always appears and its listener receives both values.
		String sign = CoolPadState.getSignatureHash(activity.getBaseContext());
		String bankSign = new JsonConfig(jsonObj).getString("bttSign");
		CoolPadState.log("AI00003Handler", bankSign);

		if (CoolPadState.isDebugEnabled()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					CoolPadState.mainActivity);
			builder.setTitle("安全提示");
			builder.setMessage("您的工商银行客户端为内部测试版，为了您的资金安全，请从我行认可的渠道如App Store、工行门户网站重新下载，更多疑问请咨询95588。");

			builder.setPositiveButton("关闭",
					new SignatureCheckListener(this, bankSign, sign));
			builder.setCancelable(false); // 对话框不可取消
			builder.create();
			builder.show();
		} else {
			// In release builds a dialog appears only when the hashes differ, and its only button
			// runs ExitAppListener. Both dialogs cannot be cancelled.
			if (!(bankSign.equals(sign))) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						CoolPadState.mainActivity);
				builder.setTitle("安全提示");
				builder.setMessage("您的工商银行客户端版本过旧或文件不完整，为了您的资金安全，暂无法提供服务，请从我行认可的渠道如App Store、工行门户网站重新下载，更多疑问请咨询95588。");
				builder.setPositiveButton("关闭", new ExitAppListener(this));
				builder.setCancelable(false); // 对话框不可取消
				builder.create();
				builder.show();
			}
		}
	}

	/**
	 * 功能描述：获取客户端版本号
	 * 
	 * 返回值： 返回客户端版本号
	 */
	public String AI00004Handler() {
		// Returns the package's versionName, or "2.00" if the lookup throws.
		String versionname = "2.00";

		try {
			PackageManager pm = activity.getBaseContext().getPackageManager();
			PackageInfo pi = pm.getPackageInfo(activity.getBaseContext()
					.getPackageName(), 0);
			versionname = pi.versionName;

		} catch (Exception ex) {

			ex.printStackTrace();
		}

		return versionname;
	}

	/**
	 * 功能描述：密码加密
	 */

	public void AI00005Handler(String messageStr) {
		// Encodes the main password, any extra passwords in specialString, and the verify code
		// with the same verify code and randomId. The result object is passed to
		// padSign.setCallBackPara.
		JsonConfig jsonObj = new JsonConfig(messageStr);

		String randomId = jsonObj.getString("randomId");
		String passwordInput = jsonObj.getString("passwordtemp");
		String verifyInput = jsonObj.getString("verifyinputtemp");
		String split = jsonObj.getString("split");
		String specialString = jsonObj.getString("specialString");

		String encObj = "";
		// Both strings are URL-encoded before splitting, and split is used as a regex. Example:
		// split "," and specialString "p1,p2" become "%2C" and "p1%2Cp2", which split into p1 and
		// p2.
		split = URLEncoder.encode(split);
		specialString = URLEncoder.encode(specialString);

		try {
			// Splitting an empty string gives one empty element, so the empty checks below skip
			// the extra passwords in that case.
			String[] password = specialString.split(split);
			Jni jni = new Jni();

			String pwd = jni.encode(passwordInput, verifyInput, randomId);
			// Extra entries are encoded in place, keeping their order.
			if ("".equals(specialString)) {
			} else {
				for (int i = 0, length = password.length; i < length; i++) {
					password[i] = jni.encode(password[i], verifyInput, randomId);
				}
			}

			String decStr = "";
			decStr = jni.encode(verifyInput, verifyInput, randomId);
			// Keys are PASSWORD and VERIFYCODE, then PASSWORDSPECIAL0, PASSWORDSPECIAL1, ... for
			// each extra entry.
			encObj = "{\"PASSWORD\":\"" + pwd + "\"" + ",\"VERIFYCODE\":\"" + decStr + "\"";
			if ("".equals(specialString)) {
			} else {
				for (int i = 0, length = password.length; i < length; i++) {
					encObj += "," + "\"PASSWORDSPECIAL" + Integer.toString(i) + "\"" + ":\"" + password[i] + "\"";
				}
			}
			encObj += "}";

			CoolPadState.log("encObj", encObj);
		} catch (Exception ex) {
			CoolPadState.log("Exception", ex.toString());
		}

		// If encoding threw, encObj stays "" and the page receives setCallBackPara().
		final String loadUrl = "javascript:padSign.setCallBackPara(" + encObj + ")";
		MainActivity.mainHandler.post(new Runnable() {

			@Override
			public void run() {
				CoolPadState.getWebView().loadUrl(loadUrl);
			}
		});
	}

	/**
	 * 功能描述：多密码密文传输处理
	 */
	public String AI00006Handler(String messageStr) {
		// Like AI00005, but only for the split list, and the JSON is returned as well as sent to
		// the callback.
		JsonConfig jsonObj = new JsonConfig(messageStr);
		String encObj = "";
		String randomId = jsonObj.getString("randomId");
		final String verifyinput = jsonObj.getString("verifyCodeValue");

		String split = jsonObj.getString("split");
		String specialString = jsonObj.getString("specialString");
		String jsMethod = null;
		if (jsonObj.has("responseCallBack")) {
			jsMethod = jsonObj.getString("responseCallBack");
		}
		split = URLEncoder.encode(split);
		specialString = URLEncoder.encode(specialString);

		try {
			// There is no empty check here, so an empty specialString still yields one
			// PASSWORDSPECIAL0 encoded from "".
			String[] password = specialString.split(split);
			Jni jni = new Jni();

			encObj = "{";

			for (int i = 0, length = password.length; i < length; i++) {

				password[i] = jni.encode(password[i], verifyinput, randomId);
				encObj += "\"PASSWORDSPECIAL" + Integer.toString(i) + "\"" + ":\"" + password[i] + "\"";
				if (i < (length - 1)) {
					encObj += ",";
				}
			}

			encObj += "}";

		} catch (Exception ex) {
			CoolPadState.log("Exception", ex.toString());
		}

		// The callback is loaded directly on the calling thread, unlike most handlers, which post
		// to mainHandler.
		if (jsMethod != null && !"".equals(jsMethod)) {
			String url = "javascript:try{" + jsMethod + "(" + encObj + ");}catch(e){}";
			CoolPadState.getWebView().loadUrl(url);
		}

		return encObj;
	}

	/**
	 * 功能描述：单密码密文传输处理
	 */

	public String AI00007Handler(String messageStr) {

		// Each tab, CR or LF is replaced by a marker so the JSON parser never sees them; only the
		// password restores them.
		messageStr = messageStr.replaceAll("[\\t\\r\\n]", "@a@a@a@a@a");

		JsonConfig jsonObj = new JsonConfig(messageStr);
		String randomId = jsonObj.getString("randomId");
		String passwordInput = jsonObj.getString("passwordInput4Android");
		final String verifyInput = jsonObj.getString("verifyinput");
		String jsMethod = null;
		if (jsonObj.has("responseCallBack")) {
			jsMethod = jsonObj.getString("responseCallBack");
		}
		String encObj = "";

		// Each marker becomes "\r\n", so one LF in the input comes back as "\r\n".
		passwordInput = passwordInput.replaceAll("@a@a@a@a@a", "\r\n");

		try {
			Jni jni = new Jni();

			String verifyCode = jni.encode(verifyInput, verifyInput, randomId);
			// While updating, the password is sent as plain text with CR and LF escaped for JSON.
			// Otherwise it is encoded like the verify code.
			if (CoolPadState.isUpdating) {
				passwordInput = passwordInput.replace("\r", "\\r");
				passwordInput = passwordInput.replace("\n", "\\n");
				
				encObj = "{\"PASSWORD\":\"" + passwordInput + "\"" + ",\"VERIFYCODE\":\"" + verifyCode + "\"}";
			} else {
				passwordInput = jni.encode(passwordInput, verifyInput, randomId);
				encObj = "{\"PASSWORD\":\"" + passwordInput + "\"" + ",\"VERIFYCODE\":\"" + verifyCode + "\"}";
			}
		} catch (Exception ex) {
			CoolPadState.log("Exception", ex.toString());
		}

		// With a callback present, the return value is the javascript: URL instead of the bare
		// JSON.
		if (jsMethod != null && !"".equals(jsMethod)) {
			encObj = "javascript:try{" + jsMethod + "(" + encObj + ");}catch(e){}";
			CoolPadState.getWebView().loadUrl(encObj);
		}

		return encObj;
	}

	/**
	 * 功能描述：获取手机信息
	 */
	public void AI00008Handler(String messageStr) {
		// Collects IMEI, serial, Android id, OS release, model and Wi-Fi MAC. Each read has its
		// own try, so one failure leaves only that field empty.
		JsonConfig jsonObj = new JsonConfig(messageStr);
		String jsMethod = null;

		if (jsonObj.has("responseCallBack")) {
			jsMethod = jsonObj.getString("responseCallBack");
		}

		String obj = "";

		TelephonyManager tm = null;
		String imeiStr = "";
		try {
			tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId can throw without phone-state permission; the catch keeps imeiStr as "".
			imeiStr = tm.getDeviceId();
		} catch (Exception ex) {
			CoolPadState.log("AI00008Handler Get IMEI error", ex.toString());
		}
		String serialNumStr = "";
		try {
			Class<?> systemProperties = Class.forName("android.os.SystemProperties");
			Method get = systemProperties.getMethod("get", String.class, String.class);
			// Reads the ro.serialno system property by reflection through
			// android.os.SystemProperties.get, with "unknown" as the default.
			serialNumStr = (String) (get.invoke(systemProperties, "ro.serialno", "unknown"));
		} catch (Exception ex) {
			CoolPadState.log("AI00008Handler Get SerialNum error", ex.toString());
		}
		String deviceIdStr = "";
		try {
			deviceIdStr = Settings.Secure.getString(activity.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception ex) {
			CoolPadState.log("AI00008Handler Get androidId error", ex.toString());
		}

		String sysVersionStr = "";
		try {
			sysVersionStr = Build.VERSION.RELEASE;
		} catch (Exception ex) {
			CoolPadState.log("AI00008Handler Get sysVersion error", ex.toString());
		}

		String deviceModelStr = "";
		try {
			deviceModelStr = Build.MODEL;
		} catch (Exception ex) {
			CoolPadState.log("AI00008Handler Get mobileModel error", ex.toString());
		}

		String macStr = "";
		try {
			WifiManager wm = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
			// 取得Mac Address
			WifiInfo wi = wm.getConnectionInfo();
			macStr = wi.getMacAddress();
		} catch (Exception ex) {
			CoolPadState.log("AI00008Handler Get MACAddress error", ex.toString());
		}
		// The values are placed unescaped inside double quotes; the result is sent only when a
		// callback name is present.
		try {
			obj = "{\"IMEIString\":\"" + imeiStr + "\""
					+ ",\"serialNum\":\""
					+ serialNumStr
					+ "\""
					+ ",\"androidId\":\""
					+ deviceIdStr
					+ "\""
					+ ",\"sysVersion\":\""
					+ sysVersionStr
					+ "\""
					+ ",\"mobileModel\":\""
					+ deviceModelStr + "\"" + ",\"MACAddress\":\"" + macStr + "\"}";
			CoolPadState.log("obj", obj);
		} catch (Exception e) {
			CoolPadState.log("AI00008Handler obj Exception", e.toString());
		}

		if (jsMethod != null && !"".equals(jsMethod)) {
			final String loadUrl = "javascript:try{" + jsMethod + "(" + obj + ")}catch(e){}";

			MainActivity.mainHandler.post(new Runnable() {

				@Override
				public void run() {
					CoolPadState.getWebView().loadUrl(loadUrl);

				}
			});

		}

	}

	/**
	 * 功能描述：动态隐藏或显示顶部与左侧菜单
	 */
	public void CI00002Handler(String messageStr) {
		// A null or empty message counts as "show": the panel is shown only if the head bar is
		// hidden.
		boolean hasMessage = messageStr != null && !"".equals(messageStr);

		String showflag = hasMessage ? new JsonConfig(messageStr).getString("showflag") : "";
		if (showflag.equals("1")) {
			if (CoolPadState.getParam("isWebSite").equals("2")) {
				MainActivity.mainHandler.post(new PanelHideTask(this));
			}
		} else if (!activity.headPopView.isShown()) {
			MainActivity.mainHandler.post(new ShowPanelTask(this));
		}
	}

	/**
	 * 功能描述：加载页面
	 */
	public void CI00003Handler(String messageStr) {
		// Central page loader. It opens the waiting layer, clears the WebView stack for
		// id-carrying requests, then routes the request by mode and type.
		CoolPadState.log("CI00003---->", messageStr);
		JsonConfig jsonObj = new JsonConfig(messageStr);
		String showWaitFlag = "";
		String mode = "";
		String type = "";
		try {
			mode = jsonObj.getString("mode");

		} catch (Exception e) {
		}
		try {
			type = jsonObj.getString("type");
		} catch (Exception e) {
		}
		try {
			showWaitFlag = jsonObj.getString("showWaitFlag");
		} catch (Exception e) {
		}
		// With no showWaitFlag given, waiting layer mode 1 is used.
		if (showWaitFlag == null || showWaitFlag.equals("")) {
			showWaitFlag = "1";
		}
		CI00026Handler("{'actType':'" + showWaitFlag + "'}");

		String url = "";
		String postData = "";
		try {
			url = jsonObj.getString("url");
		} catch (Exception e) {

		}
		try {
			postData = jsonObj.getString("postData");
		} catch (Exception e) {

		}
		// A URL or post body with an id parameter clears the current WebView stack first, except
		// for id 888888. Example: "...?id=5" clears and "...?id=888888" does not.
		if (url.indexOf("?id=") != -1 || url.indexOf("&id=") != -1 || postData.startsWith("id=") || postData.indexOf("&id=") != -1) {

			if (url.indexOf("?id=888888") != -1 || url.indexOf("&id=888888") != -1 || postData.startsWith("id=888888") || postData.indexOf("&id=888888") != -1) {

			} else {
				CI00022Handler(null);

			}

		}

		// mode 1 with type 1 or 3, and mode 2, go to uiHandler as message 2. mode 1 with type 2 or
		// 4 is read by coverController. Other combinations are dropped.
		if (mode.equals("1")) {
			if (type.equals("1") || type.equals("3")) {
				Message message = new Message();

				message.what = 2;
				message.obj = messageStr;

				MainActivity.uiHandler.sendMessage(message);
			} else if (type.equals("2") || type.equals("4")) {

				MainActivity.coverController.readUrl(messageStr);
			}
		} else if (mode.equals("2")) {
			Message message = MainActivity.uiHandler.obtainMessage();
			message.what = 2;
			message.obj = messageStr;
			MainActivity.uiHandler.sendMessage(message);

		}
	}

	/**
	 * 功能描述：WebView与原生的数据交互
	 */
	public void CI00004Handler(String messageStr) {
		// actType 1 stores value under keyName in shared session params; actType 2 reads it. Any
		// other actType replies "0".
		JsonConfig jsonObj = new JsonConfig(messageStr);
		String actType = jsonObj.getString("actType");
		String key = jsonObj.getString("keyName");
		String jsMethod = "";
		if (jsonObj.has("responseCallBack")) {
			jsMethod = jsonObj.getString("responseCallBack");
		}
		String returnValue = "0";

		CoolPadState.log("jsonObj", jsonObj.toString());

		// The reply is only the default "0" unless actType is 2.
		if (actType.equals("1")) {
			String value = jsonObj.getString("value");
			CoolPadState.putParam(key, value);
		} else if (actType.equals("2")) {
			returnValue = CoolPadState.getParam(key).toString();
		}

		String url = "";

		// Both callback branches post the same runnable; the reply is always quoted as a string.
		if (!jsMethod.equals("") && jsMethod != null) {
			url = "javascript:try{" + jsMethod + "('" + returnValue + "');}catch(e){}";

			final String loadUrl = url;
			if (jsMethod.equals("getDataCallBack")) {
				MainActivity.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						CoolPadState.getWebView().loadUrl(loadUrl);
					}
				});
			} else {
				MainActivity.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						CoolPadState.getWebView().loadUrl(loadUrl);
					}
				});
			}
		}
	}

	/**
	 * 功能描述：设置当前菜单
	 */
	public void CI00006Handler(String messageStr) {
		// The ids are stored in session params before SelectMenuRunnable runs, so it sees them.
		JsonConfig jsonObj = new JsonConfig(messageStr);
		final String firstMenuId = jsonObj.getString("firstMenuId");
		final String secondMenuId = jsonObj.getString("secondMenuId");
		final String thirdMenuId = jsonObj.getString("thirdMenuId");

		CoolPadState.putParam("firstId", firstMenuId);
		CoolPadState.putParam("secondId", secondMenuId);
		CoolPadState.putParam("thirdId", thirdMenuId);
		MainActivity.mainHandler.post(new SelectMenuRunnable(this, firstMenuId, secondMenuId, thirdMenuId));

	}

	/**
	 * 功能描述：打开手机生活页面
	 */
	public void CI00008Handler(String messageStr) {
		// The mobile-life page is loaded only if mainWebView exists; a floating stack is cleared
		// and dropped in either case.
		if (MainActivity.mainWebView != null) {
			final String loadUrl = activity.mobileLifeUrl;
			MainActivity.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					CoolPadState.getWebView().loadUrl(loadUrl);
				}
			});
		}

		if (MainActivity.overlayController != null) {
			MainActivity.overlayController.clearViews();
			MainActivity.overlayController = null;
		}
	}

	public void CI00010Handler(String messageStr) {
		// customizedMenus is searched with indexOf for the session's first menu id. Example:
		// "01,02,05" and firstId "02" (not default "01") post SearchRunnable("02").
		JsonConfig jsonObj = new JsonConfig(messageStr);

		String defaultMenuId = jsonObj.getString("defaultMenuId");
		String customizedMenus = jsonObj.getString("customizedMenus");
		String sessionfirstid = CoolPadState.getParam("firstId");
		CoolPadState.log("sessionfirstid", CoolPadState.getParam("firstId"));
		CoolPadState.log("defaultMenuId", defaultMenuId);
		CoolPadState.log("customizedMenus", customizedMenus);
		// When the id is not found, SetHomeFlagRunnable gets the default id; when it equals the
		// default, the search is cleared.
		if (customizedMenus.indexOf(sessionfirstid) == -1) {
			MainActivity.mainHandler.post(new SetHomeFlagRunnable(this, defaultMenuId));

		} else {
			if (sessionfirstid.equals(defaultMenuId)) {
				MainActivity.mainHandler.post(new ClearSearchRunnable(this));
			} else {
				MainActivity.mainHandler.post(new SearchRunnable(this, sessionfirstid));
			}

		}
		if (jsonObj.has("responseCallBack")) {
			String responseCallBack = jsonObj.getString("responseCallBack");
			final String loadUrl = "javascript:" + responseCallBack + "()";
			MainActivity.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					CoolPadState.getWebView().loadUrl(loadUrl);
				}
			});
		}
	}

	/**
	 * 功能描述：搜索框调用接口
	 * 
	 * 参数说明 actType :1.取消按钮 2.预搜索结果
	 */
	public void CI00011Handler(String obj) {
		// actType 1 (cancel) clears the stack, resets the menu to 01 and sends message 9. actType
		// 2 sends message 10 with hideMenuBtn, which defaults to "0".
		JsonConfig jsonObj = new JsonConfig(obj);
		final String actType = jsonObj.getString("actType");
		String hideMenuBtn = "0";
		if (jsonObj.has("hideMenuBtn")) {
			hideMenuBtn = jsonObj.getString("hideMenuBtn");
		}

		// CI00006 stores menu 01 in session params before message 9 is queued.
		if ("1".equals(actType)) {// 搜索取消按钮
			activity.androidInterface.CI00022Handler(null);
			activity.androidInterface.CI00006Handler("{'firstMenuId':'01','secondMenuId':'','thirdMenuId':''}");
			
			Message message = MainActivity.uiHandler.obtainMessage();
			message.what = 9;
			MainActivity.uiHandler.sendMessage(message);
		} else if ("2".equals(actType)) {// 预搜索结果
			Message message = MainActivity.uiHandler.obtainMessage();
			message.what = 10;
			message.obj = hideMenuBtn;
			MainActivity.uiHandler.sendMessage(message);
		}
	}

	/**
	 * 功能描述：选择条触发
	 */
	public void CI00012Handler(String messageStr) {
		// Compares the selected menu ids with those in session params and chooses which panel task
		// to post.
		JsonConfig jsonObj = new JsonConfig(messageStr);

		activity.firstMenuId = jsonObj.getString("firstMenuId");
		activity.secondMenuId = jsonObj.getString("secondMenuId");
		activity.thirdMenuId = jsonObj.getString("thirdMenuId");

		// Menu id 888888 only closes the menu; nothing is stored.
		if ("888888".equals(activity.firstMenuId)) {
			MainActivity.mainHandler.post(new CloseMenuTask(this));
		} else {
			if (activity.firstMenuId == null || activity.firstMenuId.equals("") || activity.firstMenuId.equals("null")) {
				return;
			}

			// Null or the text "null" becomes "", and an empty third id becomes "default", so
			// third ids are compared in one form.
			if (activity.secondMenuId == null || activity.secondMenuId.equals(null) || activity.secondMenuId.equals("null")) {
				activity.secondMenuId = "";
			}
			if (activity.thirdMenuId == null || activity.thirdMenuId.equals(null) || activity.thirdMenuId.equals("null")) {
				activity.thirdMenuId = "";
			}

			if (activity.thirdMenuId.equals("")) {
				activity.thirdMenuId = "default";
			}

			// The stored third id is normalized to "default" the same way.
			if (CoolPadState.getParam("thirdId") == null || CoolPadState.getParam("thirdId").equals(null) || CoolPadState.getParam("thirdId").equals("null")
					|| CoolPadState.getParam("thirdId").equals("")) {
				CoolPadState.putParam("thirdId", "default");
			}

			CoolPadState.log("firstMenuId", activity.firstMenuId);
			CoolPadState.log("secondMenuId", activity.secondMenuId);
			CoolPadState.log("thirdMenuId", activity.thirdMenuId);
			CoolPadState.log("session1", CoolPadState.getParam("firstId"));
			CoolPadState.log("session2", CoolPadState.getParam("secondId"));
			CoolPadState.log("session3", CoolPadState.getParam("thirdId"));
			// Same first id: for "01" the ids are stored and the menu reopened, returning early.
			// If second and third ids also match, ConditionalPanelTask runs; otherwise PanelTask.
			// A different first id runs SecondPanelTask.
			if (CoolPadState.getParam("firstId").equals(activity.firstMenuId)) {
				if (activity.firstMenuId.equals("01")) {
					CoolPadState.putParam("firstId", activity.firstMenuId);
					CoolPadState.putParam("secondId", activity.secondMenuId);
					CoolPadState.putParam("thirdId", activity.thirdMenuId);
					MainActivity.mainHandler.post(new ReopenMenuTask(this));
					return;
				} else if (CoolPadState.getParam("secondId").equals(activity.secondMenuId) && CoolPadState.getParam("thirdId").equals(activity.thirdMenuId)) {
					MainActivity.mainHandler.post(new ConditionalPanelTask(this));
				} else {
					MainActivity.mainHandler.post(new PanelTask(this));

				}

			} else {

				MainActivity.mainHandler.post(new SecondPanelTask(this));
			}

			// The selection is stored after the comparison, so the next call compares against it.
			CoolPadState.putParam("firstId", activity.firstMenuId);
			CoolPadState.putParam("secondId", activity.secondMenuId);
			CoolPadState.putParam("thirdId", activity.thirdMenuId);
		}
	}

	/**
	 * 功能描述：返回按钮
	 */
	public void CI00013Handler(String messageStr) {
		// step defaults to 1 when missing or not an integer; the floating stack wins over the
		// cover stack when it exists.
		JsonConfig jsonObj = new JsonConfig(messageStr);
		int step = 1;

		try {
			String stepStr = jsonObj.getString("step");
			step = Integer.parseInt(stepStr);
		} catch (Exception e) {

		}

		if (MainActivity.overlayController != null) {
			MainActivity.overlayController.goBack(step);
		} else {
			MainActivity.coverController.goBack(step);
		}
	}

	public void CI00015Handler(String messageStr) {
		CoolPadState.log("CI00015Handler", messageStr);
		// Records any url in currentUrl. actType 1 sends message 11 (open layer), actType 2 sends
		// message 12 (close layer); others are ignored.
		JsonConfig jsonObj = new JsonConfig(messageStr);
		String actType = jsonObj.getString("actType");

		if (jsonObj.has("url")) {
			activity.currentUrl = jsonObj.getString("url");
		}

		CoolPadState.log("actType", actType);
		CoolPadState.log("url", activity.currentUrl);

		if ("1".equals(actType)) {
			Message message = MainActivity.uiHandler.obtainMessage();
			message.what = 11;
			message.obj = messageStr;
			MainActivity.uiHandler.sendMessage(message);
		} else if ("2".equals(actType)) {
			Message message = MainActivity.uiHandler.obtainMessage();
			message.what = 12;
			message.obj = messageStr;
			MainActivity.uiHandler.sendMessage(message);
		}
	}

	/**
	 * 功能描述：用于呼出皮肤页面和关闭
	 */
	public void CI00016Handler(String messageStr) {
		// actType 1 shows the dimming layer and the skin strip on top of everything; any other
		// value hides both.
		JsonConfig jsonObj = new JsonConfig(messageStr);
		String actType = jsonObj.getString("actType");
		if (actType.equals("1")) {
			activity.skinView.setVisibility(View.VISIBLE);
			activity.skinView.bringToFront();
			activity.bottomScroll.bringToFront();
			activity.bottomScroll = (HorizontalScrollView) activity.findViewById(R.id.bottomScroll);

			activity.bottomScroll.setVisibility(View.VISIBLE);
		} else {
			activity.bottomScroll.setVisibility(View.INVISIBLE);
			activity.skinView.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 功能描述：打开子页面
	 */
	public void CI00017Handler(String messageStr) {
		// LoadUrlTask gets the link on mainHandler.
		JsonConfig jsonObj = new JsonConfig(messageStr);
		String linkUrl = jsonObj.getString("linkUrl");
		MainActivity.mainHandler.post(new LoadUrlTask(this, linkUrl));
	}

	/**
	 * 功能描述：Android侧退出登录
	 */

	public void CI00019Handler(String messageStr) {

		// signOff "0" clears the session id first, so no sign-off request is sent. Any other or
		// missing value signs off an active session.
		boolean reLogin = true;
		if (null != messageStr && !"".equals(messageStr)) {
			try {
				JsonConfig jsonObj = new JsonConfig(messageStr);
				String signOffFlag = jsonObj.getString("signOff");
				if ("0".equals(signOffFlag)) {
					reLogin = false;
				}
			} catch (Exception ex) {
			}
		}

		if (!reLogin) {
			CoolPadState.setSessionId("");
		}
		String sessionId = CoolPadState.getSessionId();
		if (sessionId != null && !"".equals(sessionId)) {
			// The sign-off request runs in a new WebView that shares the activity's clients; it is
			// loaded on mainHandler.
			String url = CoolPadState.getServerUrl() + "/servlet/ICBCINBSReqServlet?dse_operationName=per_PersonalSignOffOp&dse_sessionId=" + sessionId;

			activity.popupWebView = new WebView(activity.getBaseContext());

			activity.popupWebView.setWebViewClient(activity.webViewClient);
			activity.popupWebView.setWebChromeClient(activity.webChromeClient);
			
			MainActivity.mainHandler.post(new Runnable() {
				@Override
				public void run() {

					activity.popupWebView.loadUrl(url);
				}
			});

		}

		// A trailing "mobilelife" history entry is removed and its view hidden.
		if (CoolPadState.history.size() > 0 && CoolPadState.history.get(CoolPadState.history.size() - 1).equals("mobilelife")) {
			CoolPadState.history.remove(CoolPadState.history.size() - 1);
			MainActivity.mainHandler.post(new HideZViewTask(this));

		}

		// 清空浮动ZLayer

		CI00022Handler(null);
		// Clears the WebView stack, cancels search (which resets menu 01 and sends message 9),
		// clears session params, then posts the reset tasks in order.
		CI00011Handler("{\"actType\":\"1\"}");
		// 清除SessionParam
		CoolPadState.putParam(null, null);

		try {
			MainActivity.mainHandler.post(new LaunchFirstTask(this));
		} catch (Exception ex1) {
		}

		try {
			MainActivity.mainHandler.post(new ClearSearchTask(this));

		} catch (Exception e) {
			CoolPadState.log("menuTitle error=============", e.toString());
		}

		try {
			MainActivity.mainHandler.post(new HideIconTask(this));
		} catch (Exception e) {
			CoolPadState.log("settingLayout error=============", e.toString());
		}

		// 销毁注销后的整个历史对象
		activity.webViewList.clear();
	}

	/**
	 * 功能描述：ICBCWebView打开ePay
	 */
	public void CI00020Handler(String messageStr) {
		// The ePay page is loaded through LoadZUrlTask only when mainWebView exists.
		String ePayUrlStr = CoolPadState.getServerUrl() + "/icbc/coolpad/mobilelife/Epay/open/index.jsp";

		if (MainActivity.mainWebView != null) {
			MainActivity.mainHandler.post(new LoadZUrlTask(this, ePayUrlStr));
		}
	}

	/**
	 * 功能描述：清空WebView堆栈，并记录回调
	 */
	public void CI00022Handler(String messageStr) {

		// Clears whichever stack is active: the floating one if present, otherwise the cover
		// stack.
		if (MainActivity.overlayController != null) {
			MainActivity.overlayController.clearViews();
		} else {
			MainActivity.coverController.clearViews();
		}

		if (null != messageStr && !"".equals(messageStr)) {
			JsonConfig jsonObj = new JsonConfig(messageStr);
			if (jsonObj.has("responseCallBack")) {
				String responseCallBack = jsonObj.getString("responseCallBack");
				// Stores an unclosed call prefix; for callback "done" currentUrl becomes
				// "javascript:done(".
				activity.currentUrl = "javascript:" + responseCallBack + "(";
			}
		}

	}

	/**
	 * 功能描述：高德定位
	 */
	public void CI00023Handler(String messageStr) {

		// Starts location updates from the "lbs" provider, at most every 5000 ms or 10 m. A
		// TimeoutThread wrapping a ResponseHandler over the same result object is given to the
		// listener and started after the request.
		JsonConfig json = new JsonConfig(messageStr);

		LocationManagerProxy locClient = LocationManagerProxy.getInstance(activity);
		JsonConfig result = new JsonConfig();

		// 初始化结果返回相关参数： JsonObject 与 Thread
		Thread protectThread = new TimeoutThread(this, new ResponseHandler(this, json, result));

		LocationCallback locationListener = new LocationCallback(this, result, locClient, json, protectThread);
		activity.locationListener = locationListener;

		// The listener is kept on the activity, so it remains reachable while updates arrive.
		locClient.requestLocationUpdates("lbs", 5000, 10, locationListener);
		protectThread.start();

	}

	/**
	 * 功能描述：打开或关闭注入交易页面
	 */
	public void CI00024Handler(String messageStr) {
		// actType 1 opens the login page with the inject values in a floating layer; actType 2
		// closes it and shows the search results again. Data and signature are URL-decoded first.
		JsonConfig jsonObj = new JsonConfig(messageStr);
		String url = "";
		String actType = "";
		String injectTranName = "";
		String injectTranData = "";
		String injectSignStr = "";
		String responseCallBack = "";
		try {
			actType = jsonObj.getString("actType");
		} catch (Exception e) {
		}

		try {
			injectTranName = jsonObj.getString("injectTranName");
		} catch (Exception e) {
		}
		try {
			injectTranData = URLDecoder.decode(jsonObj.getString("injectTranData"));
		} catch (Exception e) {
		}
		try {
			injectSignStr = URLDecoder.decode(jsonObj.getString("injectSignStr"));
		} catch (Exception e) {
		}
		try {
			responseCallBack = jsonObj.getString("responseCallBack");
		} catch (Exception e) {
		}
		if ("1".equals(actType)) {
			String version = "2.0";
			try {
				version = CoolPadState.getAppVersion();
			} catch (Exception ex) {

			}

			// A decode or read failure leaves that parameter empty; the version falls back to
			// "2.0".
			url = CoolPadState.getServerUrl() + CoolPadState.getLoginPagePath() + "?injectTranName=" + injectTranName + "&injectTranData=" + injectTranData
					+ "&injectSignStr=" + injectSignStr + "&injectFlag=1" + "&VersionAlertFlag=false" + "&clientVersion=" + version;
			// The layer is 420x290 with corner radius 20, a close button and 0.6 background alpha;
			// the spec is kept in injectUrl.
			activity.injectUrl = "{\"actType\":\"1\",\"width\":\"420\",\"height\":\"290\",\"cornerRadius\":\"20\",\"hasCloseButton\":\"YES\","
					+ "\"url\":\"" + url + "\",\"scrollEnabled\":\"2\",\"backGroundAlpha\":\"0.6\"}";
			activity.androidInterface.CI00015Handler(activity.injectUrl);

		} else if ("2".equals(actType)) {
			// Closes the layer, then sends message 10 with hideMenuBtn "0".
			activity.androidInterface.CI00015Handler("{\"actType\":\"2\"}");
			activity.androidInterface.CI00011Handler("{\"actType\":\"2\"}");
		}

		String callbackUrl = "";

		if (null != responseCallBack && !"".equals(responseCallBack)) {

			{
				callbackUrl = "javascript:try{" + responseCallBack + "()}catch(e){}";

			}

			final String loadUrl = callbackUrl;

			MainActivity.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					CoolPadState.getWebView().loadUrl(loadUrl);

				}
			});
		}

	}

	/**
	 * 功能描述：Android给JS返回主题皮肤信息
	 */
	public void CI00025Handler(String messageStr) {
		// Passes the numeric skin type unquoted. Example: callback "setSkin" and skin 3 give
		// "javascript:setSkin(3)"; without a callback the URL is "javascript:(3)".
		JsonConfig json = new JsonConfig(messageStr);
		String url = "";
		if (json.has("responseCallBack")) {
			url = json.getString("responseCallBack");
		}
		String loadUrl = "javascript:" + url + "(" + CoolPadState.getSkinType() + ")";
		CoolPadState.log("CI00025", loadUrl);
		MainActivity.mainHandler.post(new OpenWebPageTask(this, loadUrl));

	}

	/**
	 * 功能描述：等待层控制
	 * 
	 * actType 1、3、4 打开等待层，2 关闭等待层
	 */

	public void CI00026Handler(String messageStr) {

		// Opens (message 5) or closes (message 6) the waiting layer. plugState marks whether it
		// was opened with actType 3 or 4.
		JsonConfig json = new JsonConfig(messageStr);
		String actType = json.getString("actType");

		// actType 1 or 3 open it only outside login-URL mode and only when mode is 0.
		if (!CoolPadState.useLoginUrl && ("1".equals(actType) || "3".equals(actType)) && CoolPadState.mode == 0) {
			CoolPadState.plugState = 0;
			CoolPadState.log("CI00026", "CI00026 OPEN");
			Message m = MainActivity.uiHandler.obtainMessage();
			m.what = 5;
			MainActivity.uiHandler.sendMessage(m);

			if ("3".equals(actType)) {
				CoolPadState.plugState = 1;
			} else {
				CoolPadState.plugState = 0;
			}
		}

		String interruptFlag = "";
		try {
			interruptFlag = CoolPadState.getParam("interruptHideWait");

		} catch (Exception ex) {
		}

		// Closing is suppressed while the session param interruptHideWait is "true".
		if ("2".equals(actType) && !interruptFlag.equals("true")) {
			CoolPadState.log("CI00026", "CI00026 close");
			CoolPadState.log("CI00026", CoolPadState.mode + "");
			Message m = MainActivity.uiHandler.obtainMessage();
			m.what = 6;
			MainActivity.uiHandler.sendMessage(m);
		}

		// actType 4 opens it in any login mode, but still only when mode is 0.
		if ("4".equals(actType) && CoolPadState.mode == 0) {
			CoolPadState.plugState = 0;
			CoolPadState.log("CI00026", "CI00026 OPEN");
			Message m = MainActivity.uiHandler.obtainMessage();
			m.what = 5;
			MainActivity.uiHandler.sendMessage(m);
			CoolPadState.plugState = 1;
		}

	}

	public void CI00027Handler(String messageStr) {
		// A null or empty message shows the menu button; hideMenuBtn "1" hides it, and any other
		// value shows and syncs it.
		if (!"".equals(messageStr) && messageStr != null) {
			JsonConfig json = new JsonConfig(messageStr);
			String hideMenuBtn = "";
			if (json.has("hideMenuBtn")) {
				hideMenuBtn = json.getString("hideMenuBtn");
			}
			if (hideMenuBtn.equals("1")) {

				MainActivity.mainHandler.post(new HideMenuTask(this));

			} else {

				MainActivity.mainHandler.post(new ShowAndSyncTask(this));

			}
		} else {

			MainActivity.mainHandler.post(new ShowMenuTask(this));

		}
	}

	public void CI00028Handler(String messageStr) {
		// Replies '1' when a session id exists and '0' otherwise, through the named callback.
		JsonConfig jsonObj = new JsonConfig(messageStr);
		String jsMethod = null;
		if (jsonObj.has("responseCallBack")) {
			jsMethod = jsonObj.getString("responseCallBack");
		}
		String sessionId = CoolPadState.getSessionId();
		String loginFlag = "1";
		if (sessionId == null || "".equals(sessionId)) {
			loginFlag = "0";
		}

		if (jsMethod != null && !"".equals(jsMethod)) {
			final String loadUrl = "javascript:try{" + jsMethod + "('" + loginFlag + "')}catch(e){}";
			MainActivity.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					CoolPadState.getWebView().loadUrl(loadUrl);
				}
			});

		}
	}

	public void CI00029Handler(String messageStr) {
		// Starts the map activity; the message is ignored.
		Intent intent = new Intent(activity, ICBCMapActivity.class);
		activity.startActivity(intent);
	}

	public String CI00030Handler(String messageStr) {
		// Returns, without a callback, the encoded password and verify code. Keys missing from the
		// input are passed to encode as null.
		JsonConfig jsonObj = new JsonConfig(messageStr);

		String randomId = null;
		String passwordValue = null;
		String verifyCodeValue = null;

		if (jsonObj.has("randomId")) {
			randomId = jsonObj.getString("randomId");
		}
		if (jsonObj.has("passwordValue")) {
			passwordValue = jsonObj.getString("passwordValue");
		}
		if (jsonObj.has("verifyCodeValue")) {
			verifyCodeValue = jsonObj.getString("verifyCodeValue");
		}
		String encObj = "";
		try {
			Jni jni = new Jni();
			passwordValue = jni.encode(passwordValue, verifyCodeValue, randomId);
			verifyCodeValue = jni.encode(verifyCodeValue, verifyCodeValue, randomId);
			encObj = "{\"PASSWORD\":\"" + passwordValue + "\"" + ",\"VERIFYCODE\":\"" + verifyCodeValue + "\"}";

			CoolPadState.log("obj", encObj);
		} catch (Exception ex) {
			CoolPadState.log("Exception", ex.toString());

		}

		return encObj;
	}

	/*
	 * 结束整个应用程序
	 */
	public void CI00032Handler(String messageStr) {
		// 杀死进程
		ActivityManager activityManager = (ActivityManager) activity
				.getBaseContext().getSystemService(
						Context.ACTIVITY_SERVICE);
		// Stops background processes of this package, then kills the current process.
		activityManager.killBackgroundProcesses(activity.getBaseContext()
				.getPackageName());
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void CI00033Handler(String messageStr) {
		CoolPadState.log("CI00033---->", messageStr);

		// Closes the b2c floating layer through CI00015 actType 2.
		activity.androidInterface
				.CI00015Handler("{\"actType\":\"2\",\"target\":\"b2c\"}");
	}

	public void CI00034Handler(String messageStr) {

		// Stores or reads values kept in app preferences. The "null" marker from getAppSetting
		// means the key is absent.
		JsonConfig jsonObj = new JsonConfig(messageStr);
		String actType = jsonObj.getString("actType");
		String key = jsonObj.getString("keyName");
		String dataType = "string";
		if (jsonObj.has("dataType")) {
			dataType = jsonObj.getString("dataType");

		}
		String encodeType = "";
		if (jsonObj.has("encodeType")) {
			encodeType = jsonObj.getString("encodeType");

		}
		String jsMethod = "";
		if (jsonObj.has("responseCallBack")) {
			jsMethod = jsonObj.getString("responseCallBack");

		}

		CoolPadState.log("CI00034 jsonObj", jsonObj.toString());

		String returnValue = "";
		// actType 1 writes. In append mode, subKeyName is placed between the old value and the new
		// one, so "a", ";" and "b" give "a;b"; for maps it is the key put into the stored JSON
		// object.
		if (actType.equals("1")) {

			if (jsonObj.has("mode")
					&& jsonObj.getString("mode").equals("append")) {
				String subKeyName = jsonObj.getString("subKeyName");
				if (dataType.equals("string")) {
					String value = jsonObj.getString("value");
					if (activity.getAppSetting(key).equals("null")) {
						activity.saveAppSetting(key, value);
					} else {
						String jsonValue = activity.getAppSetting(key);
						jsonValue += subKeyName + value;
						activity.saveAppSetting(key, jsonValue);
					}

				} else if (dataType.equals("map")) {
					// The value is taken as any JSON value and stored as its text.
					String value = (jsonObj.get("value")).toString();
					if (activity.getAppSetting(key).equals("null")) {
						JsonConfig json = new JsonConfig();
						json.put(subKeyName, value);

						activity.saveAppSetting(key, json.toString());
					} else {
						JsonConfig json = new JsonConfig(
								activity.getAppSetting(key));
						json.put(subKeyName, value);
						activity.saveAppSetting(key, json.toString());
					}
				}

			} else {
				if (dataType.equals("string")) {
					String value = jsonObj.getString("value");
					// base64 mode stores the encoding reversed. For example "ab" encodes to "YWI="
					// plus the trailing newline added by DEFAULT, and that whole string is stored
					// backwards.
					if (encodeType.equalsIgnoreCase("base64")) {
						try {
							value = Base64.encodeToString(value.getBytes(), Base64.DEFAULT);
						} catch (Exception ex) {
							CoolPadState.log("00034 error:", ex.toString());
						}
						StringBuffer sb = new StringBuffer(value);
						sb = sb.reverse();
						value = sb.toString();
					}

					activity.saveAppSetting(key, value);

				} else if (dataType.equals("map")) {
					String subKeyName = jsonObj.getString("subKeyName");
					String value = (jsonObj.get("value")).toString();
					if (activity.getAppSetting(key).equals("null")) {
						JsonConfig json = new JsonConfig();
						json.put(subKeyName, value);

						activity.saveAppSetting(key, json.toString());
					} else {
						JsonConfig json = new JsonConfig(
								activity.getAppSetting(key));
						json.put(subKeyName, value);
						activity.saveAppSetting(key, json.toString());
					}
				}
			}

		} else if (actType.equals("2")) {
			// actType 2 reads. A missing key gives "", and base64 values are reversed back before
			// decoding.
			if (dataType.equals("string")) {
				if (activity.getAppSetting(key).equals("null")) {
					returnValue = "";
				} else {
					returnValue = activity.getAppSetting(key);
					// If decoding fails, the reversed text is returned as it is.
					if (encodeType.equalsIgnoreCase("base64")) {
						StringBuffer sb = new StringBuffer(returnValue);
						sb = sb.reverse();
						returnValue = sb.toString();
						try {
							returnValue = new String(Base64.decode(returnValue,
									Base64.DEFAULT));
						} catch (Exception ex) {
							CoolPadState.log("00034 error:", ex.toString());
						}
					}
				}
			} else if (dataType.equals("json")) {
				if (activity.getAppSetting(key).equals("null")) {
					returnValue = "";
				} else {
					JsonConfig json = new JsonConfig(
							activity.getAppSetting(key));
					returnValue = json.toString();
				}
			}
		}

		String url = "";

		// Only a json read is passed unquoted, so the callback receives an object; every other
		// reply is a quoted string.
		if (!jsMethod.equals("") && jsMethod != null) {
			if (actType.equals("2") && dataType.equals("string")) {
				url = "javascript:try{" + jsMethod + "('" + returnValue + "');}catch(e){}";
			} else if (actType.equals("2") && dataType.equals("json")) {
				url = "javascript:try{" + jsMethod + "(" + returnValue + ");}catch(e){}";
			} else {
				url = "javascript:try{" + jsMethod + "('" + returnValue + "');}catch(e){}";
			}
			final String loadUrl = url;
			if (jsMethod.equals("getDataCallBack")) {
				MainActivity.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						CoolPadState.getWebView().loadUrl(loadUrl);
					}
				});
			} else {
				MainActivity.mainHandler.post(new Runnable() {
					@Override
					public void run() {
						CoolPadState.getWebView().loadUrl(loadUrl);
					}
				});
			}
		}

	}

	/**
	 * 功能描述：切换传感器视图与气泡图层的显示
	 */
	public void CI00035Handler(String messageStr) {

		try {

			CoolPadState.log(messageStr + "=============================", messageStr);

			// showflag 1 shows the sensor view and hides the bubble and trace. showflag 2 does the
			// opposite. The select-menu view is visible in both. Any exception is swallowed.
			JsonConfig json = new JsonConfig(messageStr);

			String showflag = json.getString("showflag");

			if (showflag.equals("1")) {
				activity.sensorView.setVisibility(View.VISIBLE);
				activity.sensorView.bringToFront();
				activity.bubbleView.setVisibility(View.INVISIBLE);
				activity.sixTraceLayout.setVisibility(View.INVISIBLE);
				activity.selectMenuView.setVisibility(View.VISIBLE);
			} else if (showflag.equals("2")) {
				activity.sensorView.setVisibility(View.INVISIBLE);
				activity.bubbleView.setVisibility(View.VISIBLE);
				activity.sixTraceLayout.setVisibility(View.VISIBLE);
				activity.selectMenuView.setVisibility(View.VISIBLE);
				activity.bubbleView.bringToFront();
				activity.sixTraceLayout.bringToFront();
			} else {
				// Any other flag, such as the "3" sent by initBubble, hides all four views.
				activity.sensorView.setVisibility(View.INVISIBLE);
				activity.bubbleView.setVisibility(View.INVISIBLE);
				activity.sixTraceLayout.setVisibility(View.INVISIBLE);
				activity.selectMenuView.setVisibility(View.INVISIBLE);
			}

		} catch (Exception ex) {

		}
	}

	public void CI00036Handler(String messageStr) {

		// Missing keys stay "", and the task receives them as they are.
		JsonConfig json = new JsonConfig(messageStr);

		String downloadUrl = "";
		String fileExt = "";
		String fileName = "";
		String isOpen = "";

		if (json.has("downloadUrl")) {
			downloadUrl = json.getString("downloadUrl");
		}
		if (json.has("fileExt")) {
			fileExt = json.getString("fileExt");
		}
		if (json.has("fileName")) {
			fileName = json.getString("fileName");
		}
		if (json.has("isOpen")) {
			isOpen = json.getString("isOpen");
		}

		CoolPadState.log("CI00036Handler", "=======================");
		CoolPadState.log("CI00036Handler", "downloadUrl:" + downloadUrl);

		CoolPadState.log("CI00036Handler", "fileExt:" + fileExt);
		CoolPadState.log("CI00036Handler", "fileName:" + fileName);
		CoolPadState.log("CI00036Handler", "isOpen:" + isOpen);
		CoolPadState.log("CI00036Handler", "=======================");

		if (downloadUrl.indexOf("https://") < 0) {
			CoolPadState.log("download", "DownloadFileForHttp");
			new HttpDownloadTask(activity, fileName, fileExt, isOpen,
					downloadUrl, activity.androidInterface).run();

		} else {
			CoolPadState.log("download", "DownloadFileForHttp");
			new HttpsDownloadTask(activity, fileName, fileExt, isOpen,
					downloadUrl, activity.androidInterface).run();
		}
	}

	public void CI00037Handler(String messageStr) {

		// injectFlag is set even without a session; only with a session does the account forward
		// page load.
		CoolPadState.putParam("injectFlag", "1");
		if (!CoolPadState.getSessionId().equals("")) {

			String json = "{\"mode\":\"2\",\"type\":\"1\",\"url\":\""
					+ CoolPadState.getServerUrl()
					+ "/icbc/coolpad/account/forward.jsp?dse_sessionId="
					+ CoolPadState.getSessionId()
					+ "\",\"showWaitFlag\":\"1\"}";

			// The last history entry is removed before the load; history must not be empty here.
			CoolPadState.history.remove(CoolPadState.history.size() - 1);
			activity.androidInterface.CI00003Handler(json);
		}
	}

	public void CI00038Handler(String messageStr) {
		// actType 1 creates a floating stack in mode 2 with acceleration always on; actType 2
		// clears it and sets it to null. While it exists, CI00013 and CI00022 act on it instead of
		// coverController.
		JsonConfig json = new JsonConfig(messageStr);

		String actType = json.getString("actType");

		if ("1".equals(actType)) {
			MainActivity.overlayController = new ICBCWebViewList();
			MainActivity.overlayController.init(activity.getBaseContext(),
					activity.baseLayout, activity.androidInterface);
			MainActivity.overlayController.setMode(2);
			MainActivity.overlayController.alwaysAccelerate = true;
		} else if ("2".equals(actType)) {
			MainActivity.overlayController.clearViews();
			MainActivity.overlayController = null;
		}
	}

	public void CI00039Handler(String messageStr) {

		JsonConfig json = new JsonConfig(messageStr);

		String actType = json.getString("actType");

		// Turns scrollbars off (1) or on (2) in the current WebView.
		if ("1".equals(actType)) {
			ICBCWebView view = CoolPadState.getWebView();
			view.setHorizontalScrollBarEnabled(false);
			view.setVerticalScrollBarEnabled(false);
		} else if ("2".equals(actType)) {
			ICBCWebView view = CoolPadState.getWebView();
			view.setHorizontalScrollBarEnabled(true);
			view.setVerticalScrollBarEnabled(true);

		}

	}

	// 执行特殊的类库操作[NFC,SD,DOVILA]

	public void CI00041Handler(final String messageStr) {

		// 根据类库类型参数初始化当前对象
		JsonConfig json = new JsonConfig(messageStr);
		// 设备类型：SD、NFC、DOVILA
		String deviceTypeCode = json.getString("deviceType");

		// deviceType is parsed to SD, NFC or DOVILA; an unknown type gives null, which is passed
		// to the card service as it is.
		final ICBCSpecailCardService.SpecailCardType specailCardType = activity.parseCardType(deviceTypeCode);

		String jsMethod = "";
		String signature = "";
		if (json.has("responseCallBack")) {
			jsMethod = json.getString("responseCallBack");
		}
		if (json.has("type")) {
			signature = json.getString("type");
		}
		String result = null;
		// Only the first matching key runs: queryCardInfo, queryCardTradeDetail, cardStorage, then
		// cardFetch. If CI10003 never started the card service, the call throws and result stays
		// null.
		try {
			// SE卡卡信息查询
			if (json.has("queryCardInfo")) {
				result = CoolPadState.mainActivity.getCardService().queryCardInfo(specailCardType);
			}
			// SE卡交易状况查询
			else if (json.has("queryCardTradeDetail")) {

				// params is parsed by fastjson into a map of strings before it is passed to the
				// card service.
				HashMap<String, String> params = JSONObject.parseObject(json.get("params").toString(),
						new TypeReference<HashMap<String, String>>() {
						});

				result = CoolPadState.mainActivity.getCardService().queryTradeList(specailCardType, params);

			}
			// 扩容SE卡
			else if (json.has("cardStorage")) {
				String params = json.getString("params");
				HashMap<String, String> apiParam = JSONObject.parseObject(params, new TypeReference<HashMap<String, String>>() {
				});
				result = CoolPadState.mainActivity.getCardService().loadEcPurse(specailCardType, apiParam);
			}
			// SE卡取现
			else if (json.has("cardFetch")) {
				String params = json.getString("params");

				HashMap<String, String> apiParam = JSONObject.parseObject(params, new TypeReference<HashMap<String, String>>() {
				});

				result = CoolPadState.mainActivity.getCardService().withdrawEcPurse(specailCardType, apiParam);
			}

			CoolPadState.log("SpecailCard result:", result);

		} catch (Exception ex) {
			CoolPadState.log("eeeeeeeee", ex.toString());

		}

		if (!jsMethod.equals("") && jsMethod != null) {

			// result is inserted raw inside JSON.stringify(...), so a null result reaches the page
			// as JSON.stringify(null) after the type string.
			final String loadUrl = "javascript:" + json.getString("responseCallBack") + "('" + signature
					+ "',JSON.stringify(" + result + "))";

			MainActivity.mainHandler.post(new Runnable() {
				@Override
				public void run() {
					CoolPadState.getWebView().loadUrl(loadUrl);
				}
			});

		}

	}

	public void CI00042Handler(String messageStr) {
		// Reports Build.SERIAL through the callback and keeps the call URL in currentUrl; without
		// a callback the URL begins "javascript:(".
		JsonConfig json = new JsonConfig(messageStr);

		String jsMethod = "";
		String serial = "";

		if (json.has("responseCallBack")) {
			jsMethod = json.getString("responseCallBack");

		}

		try {
			serial = Build.SERIAL;
		} catch (Exception ex) {
		}

		// The URL is kept in currentUrl and posted to mainHandler.
		activity.currentUrl = "javascript:" + jsMethod + "('" + serial + "')";
		final String loadUrl = activity.currentUrl;
		MainActivity.mainHandler.post(new Runnable() {
			@Override
			public void run() {
				CoolPadState.getWebView().loadUrl(loadUrl);
			}
		});
	}

	public void CI10002Handler(String messageStr) {
		// Does nothing without a session, while the first menu is "01", for a null or empty
		// message, or when the head popup is not showing.
		if (CoolPadState.getParam("dse_sessionId").equals("")
				|| CoolPadState.getParam("firstId").equals("01")) {
			return;
		}

		if (messageStr == null) {
			return;
		}

		try {
			if (messageStr.equals("")
					|| (!TitleMenuBar.popupWindow.isShowing())) {
				return;
			}

			JsonConfig jsonObj = new JsonConfig(messageStr);
			String flag = jsonObj.getString("showflag");
			// Before the popup is hidden, its width and height are saved in session params;
			// message 4 then receives the flag.
			if (flag.equals("false")) {
				CoolPadState.putParam("headPopWidth", TitleMenuBar.popupWindow
						.getWidth() + "");
				CoolPadState.putParam("headPopHeight", TitleMenuBar.popupWindow
						.getHeight() + "");
			}
			Message m = MainActivity.uiHandler.obtainMessage();
			m.obj = flag;
			m.what = 4;
			MainActivity.uiHandler.sendMessage(m);
		} catch (Exception e1) {
			CoolPadState.log("CI10002 error catch:", e1.toString());

		}
	}

	// 启动或停止特殊卡服务

	public void CI10003Handler(String messageStr) {
		// actType 1 creates the card service only once. It initializes DOVILA, then closes and
		// restarts Bluetooth. actType 2 closes Bluetooth but keeps the service.
		JsonConfig json = new JsonConfig(messageStr);
		String actionStr = json.getString("actType");
		if (actionStr.equals("1")) {
			if (activity.specailCardService == null) {
				activity.specailCardService = new ICBCSpecailCardService(CoolPadState.mainActivity);
				activity.specailCardService.initDovila();
				activity.specailCardService.closeBluetooth();
				activity.specailCardService.startBluetooth();
			}
		} else if (actionStr.equals("2")) {
			if (activity.specailCardService != null) {
				activity.specailCardService.closeBluetooth();
			}
		}
	}

	/**
	 * 设置当前WebView的加载标志
	 *
	 * @param messageStr
	 */
	public void CI10004Handler(String messageStr) {
		// "0" clears and "1" sets the load flag of the current WebView; other values and a missing
		// WebView are ignored.
		JsonConfig json = new JsonConfig(messageStr);
		String actionStr = json.getString("actType");
		if (actionStr.equals("0")) {
			if (null != CoolPadState.getWebView()) {
				CoolPadState.getWebView().setLoadFlag(false);
			}
		} else if (actionStr.equals("1")) {
			if (null != CoolPadState.getWebView()) {
				CoolPadState.getWebView().setLoadFlag(true);
			}
		}
	}

	/**
	 * 功能描述：获取状态栏高度
	 */
	public int getStatusBarHeight() {
		// Passes the activity to the shared helper and returns its status bar height.
		return CoolPadState.getStatusBarHeight(activity);
	}

	/**
	 * 功能描述：Javascript顶部栏自动滚动函数
	 */
	public void menuTitleAutoScroll(int position) {
		// The scroll runs on mainHandler with the position given by the page.
		MainActivity.mainHandler.post(new MenuScrollRunnable(this, position));
	}

	public void openMenu(boolean open) {
		activity.openMenu(open);
	}

	/**
	 * 功能描述：网页模板提供接口，用于查询AndroidInterface类存在
	 */
	public void refTest(String messageStr) {
		CoolPadState.log("refTest", messageStr);
	}

	/**
	 * 功能描述：设置皮肤
	 */
	public void setImageSkin(int skinId) {
		// Posts ScrollItemRunnable with the skin id to mainHandler; the skin itself is not saved
		// here.
		MainActivity.mainHandler.post(new ScrollItemRunnable(this, skinId));
	}
}
}
