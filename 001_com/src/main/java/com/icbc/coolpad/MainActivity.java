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
import com.icbc.coolpad.specailcard.ICBCSpecailCardService$SpecailCardType;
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

public class MainActivity extends Activity {
	static {
		try {
			System.loadLibrary("encryption");
		} catch (UnsatisfiedLinkError localUnsatisfiedLinkError) {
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
	MainActivity$AndroidInterface androidInterface;

	// 自定义浮动WebViewLayer堆栈
	static ICBCWebViewList overlayController = null;

	// 用于存放用户当前输入的值
	public static String[] inputBuffers = null;

	// 用于存放每个输入框限制的最大输入长度
	public static int[] maxInputLengths = null;

	// 操作超时事件
	public static Handler timeoutHandler = null;

	// ICBC Handler定义
	public static Handler uiHandler = new MessageHandler();

	// 当前输入框的序号
	private int currentIndex = 0;

	// 输入框中显示的文本
	private String[] inputTexts = null;

	private void handleMessage(Message msg) {
		switch (msg.what) {
		// 处理系统发送过来的TRANSFER
			case 1:
				currentIndex = msg.arg1;
				this.handleTransferInput((TransferData) msg.obj);
				break;
		}
	}
	
	// 安全键盘输入处理
	private boolean handleTransferInput(TransferData data) {
		String input = data.m_sContent;
		String temp = null;
		if( TextUtils.isEmpty(input) ) {
			return false;
		}
		
		if(input.equals("退出")) {
			serviceUtils.hideSoftKeyBoard();
		} else {
			if(null == inputBuffers || 0 > currentIndex || currentIndex >= inputBuffers.length || null == inputTexts || currentIndex >= inputTexts.length ) {
				return false;
			}
			if(null == maxInputLengths) {
				return false;
			} else if(currentIndex >= maxInputLengths.length) {
				return false;
			}
			
			if(TextUtils.isEmpty(inputBuffers[currentIndex])) {
				temp = "";
				inputTexts[currentIndex] = temp;
				String url = "javascript:setText('"+currentIndex+"','"+temp+"')";
				CoolPadState.getWebView().loadUrl(url);
			}
			
			if( !TextUtils.isEmpty(defaultPassword) ) {
				temp = inputTexts[currentIndex];
				if( !input.equals("退格") && maxInputLengths[currentIndex] <= temp.length() ) {
					return false;
				}
				if( safeHandle.getLoadLibraryState() == true) {
					// 安全库加载成功
					if( input.equals("退格") ) {
						if( temp.length() > 0 ) {
							inputBuffers[currentIndex] = inputBuffers[currentIndex].substring(0, (int) (inputBuffers[currentIndex].length() - data.m_iX));
							temp = temp.substring(0 , temp.length()-1);
						}
					} else {
						if(null == inputBuffers[currentIndex]) {
							inputBuffers[currentIndex] = new String(input);
						} else {
							inputBuffers[currentIndex] = inputBuffers[currentIndex] + input;
						}
						temp = temp + "*";
					}
					
					inputTexts[currentIndex] = temp;
				} else {

					// 安全库加载失败
					if(null == inputBuffers[currentIndex]) {
						inputBuffers[currentIndex] = new String();
					}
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
				CoolPadState.getWebView().loadUrl(url);
				
			} else {
				// 设置webView中的显示值
				temp = inputTexts[currentIndex];
				if( !input.equals("退格") && maxInputLengths[currentIndex] <= temp.length() ) {
					return false;
				}
				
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
	final ICBCSpecailCardService$SpecailCardType parseCardType(String deviceType) {
		ICBCSpecailCardService$SpecailCardType type = null;
		if (deviceType.equalsIgnoreCase(ICBCSpecailCardService$SpecailCardType.SD.toString())) {
			type = ICBCSpecailCardService$SpecailCardType.SD;
		} else if (deviceType.equalsIgnoreCase(ICBCSpecailCardService$SpecailCardType.NFC.toString())) {
			type = ICBCSpecailCardService$SpecailCardType.NFC;
		} else if (deviceType.equalsIgnoreCase(ICBCSpecailCardService$SpecailCardType.DOVILA.toString())) {
			type = ICBCSpecailCardService$SpecailCardType.DOVILA;
		}
		return type;
	}

	public ICBCSpecailCardService getCardService() {
		return specailCardService;
	}

	// 获取应用程序配置数据

	public String getAppSetting(String font) {
		String vy = "null";
		try {
			vy = appSettings.getString(font, "null");
		} catch (Exception e) {
			CoolPadState.log("getAppSettingData error", e.toString());
		}

		return vy;
	}

	String currentUrl = "";
	int retryCount = 1;

	// 保存应用程序设置

	public void saveAppSetting(String font, String value) {
		SharedPreferences.Editor editor = appSettings.edit();
		editor.putString(font, value);
		editor.commit();
	}

	int zeroFlag = 0;

	private SharedPreferences appSettings;

	String injectUrl = "";

	// webViewList中保存了显示过的webview
	public ArrayList<ICBCWebView> webViewList = new ArrayList<ICBCWebView>();

	// 顶部栏
	TitleMenuBar headPopView = null;

	public void openMenu(boolean bool) {
		if (bool)
			mainHandler.post(new MenuOpenRunnable(this));
		else
			mainHandler.post(new MenuCloseRunnable(this));
	}

	ArrayList<Map<String, Object>> menuItems = null;

	int statusFlag = 0;
	AMapLocationListener locationListener = null;
	String firstMenuId, secondMenuId, thirdMenuId;

	int[][] array = new int[][] { { 213, 205, 605, 620 },
			{ 205, 213, 620, 635 }, { 213, 228, 635, 635 },
			{ 228, 235, 635, 620 }, { 235, 228, 620, 605 },
			{ 228, 213, 605, 605 } };

	// 图标沿六个位置循环移动的动画
	public void startMenuAnimation() {
		final TranslateAnimation animation1 = new TranslateAnimation(
				array[0][0], array[0][1], array[0][2], array[0][3]);
		animation1.setDuration(1200);
		animation1.setFillAfter(true);
		sixMobileView.startAnimation(animation1);

		final TranslateAnimation animation2 = new TranslateAnimation(
				array[1][0], array[1][1], array[1][2], array[1][3]);
		animation2.setDuration(1200);
		animation2.setFillAfter(true);

		final TranslateAnimation animation3 = new TranslateAnimation(
				array[2][0], array[2][1], array[2][2], array[2][3]);
		animation3.setDuration(1200);
		animation3.setFillAfter(true);

		final TranslateAnimation animation4 = new TranslateAnimation(
				array[3][0], array[3][1], array[3][2], array[3][3]);
		animation4.setDuration(1200);
		animation4.setFillAfter(true);

		final TranslateAnimation animation5 = new TranslateAnimation(
				array[4][0], array[4][1], array[4][2], array[4][3]);
		animation5.setDuration(1200);
		animation5.setFillAfter(true);

		final TranslateAnimation animation6 = new TranslateAnimation(
				array[5][0], array[5][1], array[5][2], array[5][3]);
		animation6.setDuration(1200);
		animation6.setFillAfter(true);

		animation1
				.setAnimationListener(new SixMobileAnimationListener1(this,
						animation2));

		animation2
				.setAnimationListener(new SixMobileAnimationListener2(this,
						animation3));

		animation3
				.setAnimationListener(new SixMobileAnimationListener3(this,
						animation4));

		animation4
				.setAnimationListener(new SixMobileAnimationListener4(this,
						animation5));

		animation5
				.setAnimationListener(new SixMobileAnimationListener5(this,
						animation6));

		animation6
				.setAnimationListener(new SixMobileAnimationListener6(this,
						animation1));
	}

	Animation slideInAnimation;

	WebViewClientImpl webViewClient;

	WebChromeClientImpl webChromeClient;

	String currentUrlValue;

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
	SkinAdapter extraView;

	LinearLayout panelInnerContent;

	// 左侧主图标
	ImageView sixMobileView;

	// 主图标上方的圆形按钮
	View bubbleView;

	ICBCPanelView leftPanel;

	// 遮罩层
	View skinView;

	Animation logoAnimation;

	// 圆形主菜单
	RotaryMenuView leftPanelView;

	ICBCBottomView bottomView;

	// 用于初始化传感器
	TiltRotateView sensorView;

	Button panelHandle;

	public ICBCLoginCoverFlowView loginCoverFlow;

	private LinearLayout panelContent;

	public ICBCSpecailCardService specailCardService;

	private String defaultPassword = new String("123456");

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		StrictMode
				.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
						.detectNetwork().penaltyLog().build());
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		webViewList.clear();
		appSettings = super.getSharedPreferences(CoolPadState.settingListKey, 0);
		// 初始获取手机屏幕尺寸
		CoolPadState.connectState = getWindowManager().getDefaultDisplay()
				.getHeight();
		CoolPadState.readerState = getWindowManager().getDefaultDisplay()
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
		if ("null".equals(skinId)) {
			skinId = "1";
		}
		CoolPadState.setSkinType(Integer.parseInt(skinId));

		bgLayout.setBackgroundResource(CoolPadState.getSkinResId(Integer
				.parseInt(skinId)));

		// 初始化WebViewClient
		webViewClient = new WebViewClientImpl();

		// 初始化WebChromeClient
		webChromeClient = new WebChromeClientImpl(this);

		// 初始化androidInterface
		androidInterface = new MainActivity$AndroidInterface(this);
		CoolPadState.androidInterface = androidInterface;
		CoolPadState.mainActivity = this;

		coverController.init(this, baseLayout, androidInterface);

		String appversion = "2.0";
		try {
			appversion = CoolPadState.getAppVersion();
		} catch (Exception ex) {

		}

		initLogo();
		initSensor();
		initSetMenu();
		initMenu();
		initBubble();
		initSkin();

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

				androidInterface.CI00015Handler("{\"actType\":\"1\","
						+ "\"backGroundColor\":\"currentTheme\",\"B2CFlag\":\"true\",\"backGroundAlpha\"" + ":"
								+ "\"1\",\"target\":\"b2c\",\"scrollEnabled\":\"2\",\"url\":\"" + sb.toString()
								+ "\"" + "}");

				androidInterface.CI00026Handler("{'actType':'4'}");
			} else {
				String json = "{'mode':'2','type':'1','url':'" + CoolPadState.getServerUrl()
						+ "/icbc/coolpad/main/login_cpad_bg_2.jsp?clientVersion=" + appversion + "&VersionAlertFlag="
						+ true + "','showWaitFlag':'3'}";
				androidInterface.CI00003Handler(json);

				loginCoverFlow = new ICBCLoginCoverFlowView(
						getApplicationContext());
				ViewGroup.MarginLayoutParams vglp = new ViewGroup.MarginLayoutParams(
						900, CoolPadState.connectState);
				vglp.setMargins(350, 0, 0, 0);
				FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
						vglp);
				loginCoverFlow.setLayoutParams(fllp);
				baseLayout.addView(loginCoverFlow, fllp);
			}
		
		} else {
			String json = "";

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
					injectName = "";
					injectData = "";
				}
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

			androidInterface.CI00003Handler(json);

			loginCoverFlow = new ICBCLoginCoverFlowView(
					getApplicationContext());
			ViewGroup.MarginLayoutParams vglp = new ViewGroup.MarginLayoutParams(
					900, CoolPadState.connectState);
			vglp.setMargins(350, 0, 0, 0);
			FrameLayout.LayoutParams fllp = new FrameLayout.LayoutParams(
					vglp);
			loginCoverFlow.setLayoutParams(fllp);
			baseLayout.addView(loginCoverFlow, fllp);
		}
		inputBuffers = new String[1];
		maxInputLengths = new int[1];
		maxInputLengths[0] = 30;
		inputTexts = new String[1];
		inputTexts[0] = new String();
		
		// 初始化操作超时event
		this.initTimeoutHandler();

		// 复制data.ini
		try {
			String file_name = getFilesDir().getAbsolutePath() + "/data.ini";
			File file = new File(file_name);
			// 使用应用程序资源方式获取
			InputStream inputStream = getAssets().open("data.ini");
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
		leftPanel.configure(true, true);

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

		new android.os.Handler().postDelayed(new IntroLogoRunnable(this), 4500);

		icbcLogoView.setOnClickListener(new IntroLogoClickListener(this));
	}

	/**
	 * 功能描述：初始化选择框
	 * 
	 * 输入参数： 无
	 * 
	 * 返回值： 无
	 */
	private void initMenu() {
		panelInnerLayout = (LinearLayout) findViewById(R.id.panelInnerContent);

		// 添加选择框图标
		menuView = findViewById(R.id.menuView);
		selectMenuView = (ImageView) findViewById(R.id.selectMenu);
		menuView.setOnClickListener(new MenuClickListener(this));
		selectMenuView.setVisibility(View.INVISIBLE);
		headPopView = new TitleMenuBar(this, androidInterface);
		headPopView.loadMenus(this, "01", "");
		baseLayout.addView(headPopView);

		try {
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

		setMenuButton.setOnClickListener(new SetMenuClickListener(this));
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
		skinView.setOnClickListener(new BottomViewClickListener(this));
		skinView.setVisibility(View.INVISIBLE);

		bottomView.setup(bgLayout, leftPanelView, androidInterface);

		bottomScroll = (HorizontalScrollView) findViewById(R.id.bottomScroll);
		bottomScroll.setBackgroundColor(Color.BLACK);
		bottomScroll.setVisibility(View.INVISIBLE);
		setSkinButton.setOnClickListener(new SetSkinClickListener(this));
	}

	/**
	 * 功能描述：初始化传感器
	 * 
	 * 输入参数： 无
	 * 
	 * 返回值： 无
	 */
	private void initSensor() {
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
		bubbleView = findViewById(R.id.bubbleHidView);

		panelInnerContent = (LinearLayout) findViewById(R.id.sixTraceMobile);

		sixMobileView = (ImageView) findViewById(R.id.sixMobile);

		// 开启动画
		startMenuAnimation();
		sixMobileView.bringToFront();
		// 添加传感器视图
		baseLayout.addView(sensorView);

		// 设置传感器不显示
		androidInterface.CI00035Handler("{\"showflag\":\"3\"}");

		new android.os.Handler().postDelayed(new BubbleDelayRunnable(this), 3000);
		bubbleView.setOnClickListener(new BubbleClickListener(this));

		bubbleView.bringToFront();
		panelInnerContent.bringToFront();

		leftPanel.bindViews(bubbleView, panelInnerContent, androidInterface);
	}

	/**
	 * 功能描述：初始化超时处理
	 * 
	 * 输入参数： 无
	 * 
	 * 返回值： 是否已存在超时处理器
	 */
	private boolean initTimeoutHandler() {
		if (null == timeoutHandler) {
			timeoutHandler = new TimeoutHandler(this);
			if (null == timeoutHandler) {
				return false;
			}
		}
		
		return true;
	}

	@Override
	protected void onDestroy() {
		CoolPadState.log("MAINACTIVTY", "callDESTROYED");
		try {

			// 将当前皮肤值写入java持久化数据库
			saveAppSetting("skinId",
					new StringBuilder(String.valueOf(CoolPadState.getSkinType()))
							.toString());

			// 删除WebView缓存目录
			File f = CacheManager.getCacheFileBaseDir();
			if (f != null && f.exists() && f.isDirectory()) {
				File[] files = f.listFiles();

				for (File i : files) {
					i.delete();
				}
				f.delete();
			}

			this.getBaseContext().deleteDatabase("webview.db");
			this.getBaseContext().deleteDatabase("webviewCache.db");
			try {
				specailCardService.stop();
			} catch (Exception ex) {
			}

			coverController.clearViews();

			menuViewShared = null;
			webViewShared = null;
			android.os.Process.killProcess(android.os.Process.myPid());

			CoolPadState.log("MAINACTIVTY", "DESTROYED");
			if (specailCardService != null) {
				specailCardService.release();
			}
		} catch (Exception e) {

		}
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			CoolPadState
					.getWebView()
					.loadUrl(
							"javascript:try{wbj_goback_4clientBackButton();}catch(e){}");
		}

		return true;
	}

	@Override
	protected void onPause() {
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

}
