/*
 * Builds a full-width on-screen keyboard as a RelativeLayout, shows it as an alert-type window,
 * and reports presses as Handler messages. initSoftKeyBoard scales a 875x672 reference layout to
 * the screen, builds the fixed mode row (system-switch, number, letter and symbol keys) and then
 * the number pad. The mode keys later delete and rebuild all other keys in letter, symbol or
 * number layout. Each key is recorded as a KeyData holding its text and hit rectangle in
 * m_vKeyDataVector, which onTouchEvent hit-tests on ACTION_DOWN. Call the setters before
 * initSoftKeyBoard and that before show; cleanMemory removes the window.
 */
package com.quametor;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.microsoft.Encrypt;
import com.utils.KeyData;
import com.utils.RandomValue;
import com.utils.TransferData;
import com.utils.safeHandle;

import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

// 
// 安全软键盘
// 
public class safeSoftKeyBoard extends RelativeLayout
{
	// 侦听向量
	private Vector<KeyData> m_vKeyDataVector = null;
	//行间距
	private int m_iYSpaceDis = 2;
	//列间距
	private int m_iXSpaceDis = 3;
	//一行按键个数
	private int m_iOneLineKeyCount = 9;
	//单键最大高度
	private int m_iOneKeyMaxHeight = 0;
	//软键盘最大宽度
	private int m_iMaxWidth = 0;
	//软键盘最大高度
	private int m_iMaxHeight = 0;
	
	/**
	 * Both handlers are fetched from safeHandle at the end of initSoftKeyBoard. onTouchEvent sends
	 * to m_oOutHandler when it is set and uses m_oHandler only when it is null.
	 */
	private Handler m_oHandler = null;
	private Handler m_oOutHandler = null;
	
	/**
	 * Value of Message.what for every key or exit message this view sends.
	 */
	private final int KEY_DOWN = 1;
	
	//窗口管理器
	private WindowManager m_oWindowManager = null;
	//布局管理器
	private WindowManager.LayoutParams m_oLayoutParams = null;
	//是否大写
	private boolean m_bIsCapital = false;
	//背景颜色
	private int m_iBackColor = Color.WHITE;
	//前景颜色
	private int m_iFrontColor = Color.WHITE;
	//文字颜色
	private int m_iTextColor = Color.BLACK;
	//模式颜色
	private int m_iTextColor1 = Color.WHITE;
	//高亮颜色
	private int m_iTextColor2 = Color.rgb(73, 220, 252);
	//文字阴影颜色
	private int m_iTextShadowColor = Color.BLACK;
	//模式阴影颜色
	private int m_iTextShadowColor1 = Color.BLACK;
	
	//软键盘ID，用于发送消息使用
	private int m_iSendId = 0;
	//软键盘密钥，用于安全使用的
	private String m_sKey = null;
	
	//原始宽度，用于计算图片比例
	private final int m_iOriginalWidth = 875;
	//原始高度
	private final int m_iOriginalHeight = 672;
	//原始模式键间隙
	private final int m_iOriginalYDis = 90;
	//原始功能键宽度
	private final int m_iOriginalFunctionPicWidth = 100;
	//原始功能键高度
	private final int m_iOriginalFunctionPicHeight = 80;
	//原始切换键宽度
	private final int m_iOriginalShiftPicWidth = 330;
	//原始切换键高度
	private final int m_iOriginalShiftPicHeight = 80;
	//模式键第一个坐标
	private final int m_iOriginalXDis1 = 343;
	//模式键第二个坐标
	private final int m_iOriginalXDis2 = 30;
	//模式键第三个坐标
	private final int m_iOriginalXDis3 = 250;
	//模式键第四个坐标
	private final int m_iOriginalXDis4 = 270;
	
	//模式行Y坐标
	private int m_iYDis = 0;
	//输入模式
	private int m_iMode = 0;//0 字母，1 符号，2 数字
	//模式键
	private safeKey m_oSignKey = null;
	/**
	 * The number, letter and symbol mode keys last for the whole keyboard. deleteKeys keeps them
	 * by matching their text, and changeModeColor recolours them on each mode switch.
	 */
	private safeKey m_oNumberKey = null;
	private safeKey m_oCharactorKey = null;
	//功能键
	private safeKey m_oShiftKey = null;
	//资源访问器
	private AssetManager m_oAssetMag = null;
	//是否顺序
	private boolean[] m_bsModeOrdereds = null;
	//符号数组
	private String[] m_saSignValues = new String[] { "~", "`", "!", "@", "#", "$", "%", "^", "&", "*",
			"(", ")", "_", "-", "+","=", "{" , "[", "}", "]", 
			"|", "\\", ":", ";", "\"", "'", "<", ",", ">", ".", "?", "/" };
	//保存的字母
	private String[] m_saSaveCharactors = null;
	//保存的符号
	private String[] m_saSaveSigns = null;
	//保存的数字
	private String[] m_saSaveNumbers = null;
	//用于显示按键
	private TextView m_oShowText = null;
	//内部处理handler
	private Handler m_oInerHandler = null;
	//隐藏显示键盘消息
	private final int HIDE_TEXT = 2;
	//当前字符数
	private int m_iCurrentPos = 1;
	//最大字符数
	private int m_iMaxLen = 0;
	
	/**
	 * The constructors only set up the layout. No keys exist until setIsOrdered and then
	 * initSoftKeyBoard have been called.
	 */
	public safeSoftKeyBoard(Context context)
	{
		super(context);
	}

	public safeSoftKeyBoard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public safeSoftKeyBoard(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}
	
	/**
	 * 功能说明：设置软键盘密钥
	 * 返回值： 无
	 * 
	 */
	public void setKey(String value)
	{
		// A non-empty key turns on the Encrypt.getMapping path for single-character presses in
		// onTouchEvent.
		m_sKey = value;
	}
	
	/**
	 * 功能说明：设置软键盘ID
	 * 返回值： 无
	 * 
	 */
	public void setSendId(int value)
	{
		// Copied into Message.arg1 of the messages sent to the out handler.
		m_iSendId = value;
	}
	
	
	/**
	 * 功能说明：设置是否有序数组
	 * 返回值： 无
	 * 
	 */
	public void setIsOrdered(boolean[] value)
	{
		// Index 0 is read for the number keys during initSoftKeyBoard. Index 1 is read on the
		// first switch to letters and index 2 on the first switch to symbols. true keeps the
		// source order; false draws each position from RandomValue.
		m_bsModeOrdereds = value;
	}
	
	/**
	 * 功能说明：设置符号数组
	 * 返回值： 无
	 * 
	 */
	public void setSighArray(String[] value)
	{
		// A null or empty array is ignored and the built-in 32 symbols stay. initSignals lays out
		// 32 keys from whichever array is set here.
		if (value != null && value.length > 0)
		{
			m_saSignValues = null;
			m_saSignValues = value;
		}
	}
	
	/**
	 * 功能说明：设置最大字数
	 * 返回值： 无
	 * 
	 */
	public void setTextMaxLen(int value)
	{
		// Caps the positions handed to Encrypt.getMapping. m_iCurrentPos starts at 1, so with the
		// default 0 every mapped press is dropped, and with 6 the seventh mapped press is dropped.
		m_iMaxLen = value;
	}
	
	/**
	 * 功能说明：软键盘初始化
	 * 返回值： 成功返回true，失败返回false
	 * 
	 */
	public boolean initSoftKeyBoard()
	{
		boolean bResult = false;
		
		DisplayMetrics oMetric = getContext().getApplicationContext().getResources()
				.getDisplayMetrics();
		if (oMetric != null)
		{
			//计算图片比例
			float fRatio = (float)oMetric.widthPixels / m_iOriginalWidth;
			float fRatioY;
			// The height scales by the width ratio and is rounded by adding 0.5 before truncating.
			// A 1080-pixel-wide screen gives fRatio of about 1.234, and 672 * 1.234 + 0.5
			// truncates to 829.
			m_iMaxHeight = (int)(m_iOriginalHeight * fRatio + 0.5f);
			//如果实际图形高度超过一半，则按照一半比例重新计算竖直比例
			if (m_iMaxHeight > oMetric.heightPixels / 2)
			{
				// The cap applies on wide screens. At 1920x1080, fRatio is about 2.194 and the
				// height would be 1475, which exceeds 540. The height is therefore cut to 540 and
				// fRatioY becomes about 0.804, while X positions still use fRatio.
				m_iMaxHeight = oMetric.heightPixels / 2;
				fRatioY = (float)m_iMaxHeight / m_iOriginalHeight;
			}
			else
			{
				fRatioY = fRatio;
			}
			//初始化侦听向量
			m_vKeyDataVector = new Vector<KeyData>();
			//初始化资源访问器
			m_oAssetMag = getContext().getAssets();
			//初始化模式键
			initSwitch(fRatio, fRatioY);

			// initSwitch above has already used m_vKeyDataVector and m_oAssetMag. It also set
			// m_iYDis and m_iOneKeyMaxHeight, which the number keys built next depend on, so this
			// order must stay.
			m_iMaxWidth = oMetric.widthPixels;

			// The keyboard opens in number mode. initSwitch already drew the number mode key with
			// the highlight colour, so changeModeColor is not called here.
			m_iMode = 2;//数字
			// Three columns share the width after a 10-pixel margin on each side and two column
			// gaps: (1080 - 20 - 6) / 3 = 351.
			int iOneKeyWidth = (m_iMaxWidth - 20 - 2 * m_iXSpaceDis) / 3;
			initNumbers(iOneKeyWidth);
			initFunctions(iOneKeyWidth);
			//清除该对象
			RandomValue.cleanMemory();
			m_oHandler = safeHandle.getHandler();
			m_oOutHandler = safeHandle.getOutHandler();
			
			//创建内部处理handler
			createHandler();
			bResult = true;
		}
		
		return bResult;
	}

	/**
	 * 功能说明：显示软键盘
	 * 返回值： 成功返回true，失败返回false
	 * 
	 */
	public boolean show()
	{
		boolean bResult = true;
		// The window manager is looked up once and reused on later calls.
		if(m_oWindowManager == null)
			m_oWindowManager = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
		if(m_oWindowManager != null)
		{
			//计算高度
			DisplayMetrics oMetric = getContext().getApplicationContext().getResources()
					.getDisplayMetrics();
			if (oMetric == null)
			{
				return false;
			}
			// iTop is the screen height left above the keyboard; for 1920 - 829 it is 1091.
			int iTop = oMetric.heightPixels - m_iMaxHeight;
			if(m_oLayoutParams == null)
			{
				// The Y value -(iTop / 2 - iTop) equals iTop minus its truncated half, so 1091
				// gives 546. Width and height come from initSoftKeyBoard, so it must run first.
				// These params are built only on the first call and reused afterwards.
				m_oLayoutParams = new WindowManager.LayoutParams(
						m_iMaxWidth, 	//视图宽度
						m_iMaxHeight, 	//视图高度
						oMetric.widthPixels / 2,		//视图水平屏幕坐标
						-(iTop / 2 - iTop),				//视图竖直屏幕坐标
						WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,//视图层次
						WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
						PixelFormat.RGBA_8888);
			}
			
			// The view is added to the window manager on every call.
			m_oWindowManager.addView(this, m_oLayoutParams);
		}
		// The result reflects only whether a window manager was obtained; a null DisplayMetrics
		// returned false earlier.
		if(m_oWindowManager != null)
			bResult = true;
		else
			bResult = false;
		return bResult;
	}
	
	/**
	 * 功能说明：清理内存
	 * 返回值： 无
	 * 
	 */
	public void cleanMemory()
	{
		if (m_vKeyDataVector != null)
		{
			// Each key's safeKey is cleaned and unlinked before the list itself is emptied.
			int count = m_vKeyDataVector.size();
			for (int i = 0; i < count; i++)
			{
				KeyData oKeyData = m_vKeyDataVector.get(i);
				if (oKeyData != null && oKeyData.m_oSafeKey != null)
				{
					oKeyData.m_oSafeKey.cleanMemory();
					oKeyData.m_oSafeKey = null;
				}
			}
			
			m_vKeyDataVector.clear();
		}
		// Removes the window that show added.
		if(m_oWindowManager != null)
			m_oWindowManager.removeView(this);
		
		// Nulling the saved arrays forgets any random order drawn so far. With m_saSignValues
		// null, initSignals builds no symbol keys afterwards.
		m_saSignValues = null;
		m_saSaveCharactors = null;
		m_saSaveSigns = null;
		m_saSaveNumbers = null;
	}
	
	/**
	 * 功能说明：创建内部处理handler
	 * 返回值： 成功返回true，失败返回false
	 * 
	 */
	private boolean createHandler()
	{
		boolean bResult = true;
		
		// The handler is created only once per keyboard.
		if (m_oInerHandler == null)
		{
			// A Handler created without a Looper binds to the calling thread's looper, so
			// initSoftKeyBoard must run on a thread that has one. setIndication's Timer thread
			// posts HIDE_TEXT here so that the view removal runs on this thread.
			m_oInerHandler = new Handler() {

				@Override
				public void handleMessage(Message msg)
				{
					super.handleMessage(msg);
					onMessage(msg);
				}

			};
			
			if (m_oInerHandler == null)
			{
				bResult = false;
			}
		}
		
		return bResult;
	}
	
	/**
	 * 功能说明：消息处理
	 * 返回值： 无
	 * 
	 */
	private void onMessage(Message msg)
	{
		// HIDE_TEXT is the only message acted on; any other what value is ignored.
		switch (msg.what)
		{
			case HIDE_TEXT:
				// Clearing the field after removal means a later HIDE_TEXT finds nothing to
				// remove.
				if(m_oShowText != null)
				{
					removeView(m_oShowText);
					m_oShowText = null;
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * 功能说明：模式键区域
	 * 返回值： 无
	 * 
	 */
	private void initSwitch(float fRatioX, float fRatioY)
	{
		float fMinRatio = 0;
		
		// Key sizes use the smaller ratio so image keys keep their proportions, while positions
		// scale per axis.
		if (fRatioX < fRatioY)
			fMinRatio = fRatioX;
		else
			fMinRatio = fRatioY;
		
		// 根据图片比例，计算实际的坐标
		int iX1 = (int)(m_iOriginalXDis1 * fRatioX + 0.5f);
		// On a 1080-wide screen this gives iX1 = 423 and iY1 = 111. The shift key is then 407 by
		// 99.
		int iY1 = (int)(m_iOriginalYDis * fRatioY + 0.5f);
		int iW1 = (int)(m_iOriginalShiftPicWidth * fMinRatio + 0.5f);
		int iH1 = (int)(m_iOriginalShiftPicHeight * fMinRatio + 0.5f);
		int iXDis = 0;

		Bitmap oBack = getAssetBitmap("shift.png");

		// 创建功能键
		m_oShiftKey = new safeKey(getContext());
		m_oShiftKey.initKey(iW1, iH1, null, oBack, Color.TRANSPARENT, Color.TRANSPARENT,
				Color.TRANSPARENT);

		RelativeLayout.LayoutParams oLLayout = new RelativeLayout.LayoutParams(iW1, iH1);
		// Each mode-row key is centred in a slot. The shift key sits in the first slot, 423 wide
		// and 111 tall, giving margins of (423 - 407) / 2 = 8 and (111 - 99) / 2 = 6.
		oLLayout.leftMargin = (iX1 - iW1) / 2;
		oLLayout.topMargin = (iY1 - iH1) / 2;
		addView(m_oShiftKey, oLLayout);

		KeyData oKeyData = new KeyData();
		oKeyData.m_sContent = "切换系统输入法";
		oKeyData.m_oRange = new Rect(oLLayout.leftMargin, oLLayout.topMargin, oLLayout.leftMargin + iW1,
				oLLayout.topMargin + iH1);
		oKeyData.m_oSafeKey = m_oShiftKey;
		m_vKeyDataVector.add(oKeyData);

		if (oBack != null)
			oBack.recycle();
		
		iW1 = (int)(m_iOriginalFunctionPicWidth * fMinRatio + 0.5f);
		iH1 = (int)(m_iOriginalFunctionPicHeight * fMinRatio + 0.5f);
		// iXDis accumulates the slot widths, so each later key is centred in a slot starting at
		// the sum of the earlier slots. The number slot is 309 wide at 423, so its 123-wide key
		// starts at (309 - 123) / 2 + 423 = 516.
		iXDis += iX1;
		iX1 = (int)(m_iOriginalXDis3 * fRatioX + 0.5f);
		oBack = getAssetBitmap("transparent.png");
		// 创建功能键
		m_oNumberKey = new safeKey(getContext());
		m_oNumberKey.initKey(iW1, iH1, "数字", oBack, Color.TRANSPARENT,
				m_iTextColor2, m_iTextShadowColor);

		RelativeLayout.LayoutParams oLLayout1 = new RelativeLayout.LayoutParams(iW1,
				iH1);
		oLLayout1.leftMargin = (iX1 - iW1) / 2 + iXDis;
		oLLayout1.topMargin = (iY1 - iH1) / 2;
		addView(m_oNumberKey, oLLayout1);

		KeyData oKeyData1 = new KeyData();
		oKeyData1.m_sContent = "数字";
		oKeyData1.m_oRange = new Rect(oLLayout1.leftMargin, oLLayout1.topMargin, oLLayout1.leftMargin + iW1,
				oLLayout1.topMargin + iH1);
		oKeyData1.m_oSafeKey = m_oNumberKey;
		m_vKeyDataVector.add(oKeyData1);

		if (oBack != null)
			oBack.recycle();

		iXDis += iX1;
		// This slot is only 37 wide, narrower than the 123-wide key. (37 - 123) / 2 is -43, so the
		// letter key starts at 732 - 43 = 689.
		iX1 = (int)(m_iOriginalXDis2 * fRatioX + 0.5f);
		oBack = getAssetBitmap("transparent.png");
		// 创建功能键
		m_oCharactorKey = new safeKey(getContext());
		m_oCharactorKey.initKey(iW1, iH1, "字母", oBack, Color.TRANSPARENT, 
				m_iTextColor1, m_iTextShadowColor1);

		RelativeLayout.LayoutParams oLLayout2 = new RelativeLayout.LayoutParams(iW1,
				iH1);
		oLLayout2.leftMargin = (iX1 - iW1) / 2 + iXDis;
		oLLayout2.topMargin = (iY1 - iH1) / 2;
		addView(m_oCharactorKey, oLLayout2);

		KeyData oKeyData2 = new KeyData();
		oKeyData2.m_sContent = "字母";
		oKeyData2.m_oRange = new Rect(oLLayout2.leftMargin, oLLayout2.topMargin, oLLayout2.leftMargin + iW1,
				oLLayout2.topMargin + iH1);
		oKeyData2.m_oSafeKey = m_oCharactorKey;
		m_vKeyDataVector.add(oKeyData2);

		if (oBack != null)
			oBack.recycle();
		
		iXDis += iX1;
		// The symbol slot is 333 wide at 769, giving a left margin of (333 - 123) / 2 + 769 = 874.
		iX1 = (int)(m_iOriginalXDis4 * fRatioX + 0.5f);
		oBack = getAssetBitmap("transparent.png");
		// 创建功能键
		m_oSignKey = new safeKey(getContext());
		m_oSignKey.initKey(iW1, iH1, "符号", oBack, Color.TRANSPARENT,
				m_iTextColor1, m_iTextShadowColor);

		RelativeLayout.LayoutParams oLLayout3 = new RelativeLayout.LayoutParams(iW1,
				iH1);
		oLLayout3.leftMargin = (iX1 - iW1) / 2 + iXDis;
		oLLayout3.topMargin = (iY1 - iH1) / 2;
		addView(m_oSignKey, oLLayout3);

		KeyData oKeyData3 = new KeyData();
		oKeyData3.m_sContent = "符号";
		oKeyData3.m_oRange = new Rect(oLLayout3.leftMargin, oLLayout3.topMargin, oLLayout3.leftMargin + iW1,
				oLLayout3.topMargin + iH1);
		oKeyData3.m_oSafeKey = m_oSignKey;
		m_vKeyDataVector.add(oKeyData3);
		
		// The four key rows share the height left below the mode row, less three row gaps: (829 -
		// 6 - 111) / 4 = 178.
		m_iOneKeyMaxHeight = (m_iMaxHeight - 3 * m_iYSpaceDis - iY1) / 4;
		// m_iYDis is the top of the first key row for every mode's layout.
		m_iYDis = iY1;

		if (oBack != null)
			oBack.recycle();
	}

	/**
	 * 功能说明：数字区域
	 * 返回值： 无
	 * 
	 */
	private void initNumbers(int iOneKeyWidth)
	{
		String[] saNumbers = new String[] { "1", "2", "3", "4", "5",
				"6", "7", "8", "9", "0" };
		// RandomValue is loaded with the digits before any getRandomValue call below.
		RandomValue.initValues(saNumbers);

		Bitmap oBackBitmap = getAssetBitmap("nback.9.png");

		String sContent = null;
		safeKey oSafeKey;
		RelativeLayout.LayoutParams oLLayout;
		KeyData oKeyData;
		
		// The saved order persists across mode switches and is dropped only by cleanMemory.
		if (m_saSaveNumbers == null)
		{
			m_saSaveNumbers = new String[10];
		}
		
		int iSequence = 0;
		for (int i = 0; i < 10; i++)
		{
			oSafeKey = new safeKey(getContext());

			// Ordered mode takes the digits in source order.
			if (m_bsModeOrdereds[0])
				sContent = saNumbers[iSequence++];
			else
			{
				// The first build draws each position from RandomValue and stores it. Later builds
				// reuse the stored value, so the shuffled order stays fixed for the life of the
				// keyboard.
				if (m_saSaveNumbers[iSequence] == null)
				{
					sContent = RandomValue.getRandomValue();
					m_saSaveNumbers[iSequence] = new String(sContent);
				}
				else
					sContent = m_saSaveNumbers[iSequence];
				
				iSequence++;
			}

			if (sContent != null)
			{
				oSafeKey.initKey(iOneKeyWidth, m_iOneKeyMaxHeight, sContent, oBackBitmap, 
					m_iBackColor, m_iTextColor);
				oKeyData = new KeyData();

				oLLayout = new RelativeLayout.LayoutParams(
						iOneKeyWidth, m_iOneKeyMaxHeight);
				// The rows hold 3, 3, 2 and 2 digits. The third column of the last two rows is
				// left for delete and enter, which initFunctions places at (3 + 351) * 2 + 10 =
				// 718.
				if (i < 3)
				{
					oLLayout.leftMargin = (m_iXSpaceDis + iOneKeyWidth) * i + 10;
					oLLayout.topMargin = m_iYDis;
				}
				else if (i < 6)
				{
					oLLayout.leftMargin = (m_iXSpaceDis + iOneKeyWidth) * (i - 3) + 10;
					oLLayout.topMargin = m_iYDis + m_iOneKeyMaxHeight + m_iYSpaceDis;
				}
				else if (i < 8)
				{
					oLLayout.leftMargin = (m_iXSpaceDis + iOneKeyWidth) * (i - 6) + 10;
					oLLayout.topMargin = m_iYDis + (m_iOneKeyMaxHeight + m_iYSpaceDis) * 2;
				}
				else
				{
					oLLayout.leftMargin = (m_iXSpaceDis + iOneKeyWidth) * (i - 8) + 10;
					oLLayout.topMargin = m_iYDis + (m_iOneKeyMaxHeight + m_iYSpaceDis) * 3;
				}
			
				addView(oSafeKey, oLLayout);

				// The hit rectangle is the same box as the layout params, so a touch anywhere on
				// the drawn key matches it.
				oKeyData.m_sContent = new String(sContent);
				oKeyData.m_oRange = new Rect(oLLayout.leftMargin, oLLayout.topMargin, 
					oLLayout.leftMargin + iOneKeyWidth, 
					oLLayout.topMargin + m_iOneKeyMaxHeight);
				oKeyData.m_oSafeKey = oSafeKey;
				
				m_vKeyDataVector.add(oKeyData);
			}
		}
		
		RandomValue.cleanMemory();
		
		if (oBackBitmap != null)
			oBackBitmap.recycle();
	}

	/**
	 * 功能说明：字母作键区域
	 * 返回值： 无
	 * 
	 */
	private void initCharactors(int iOneKeyWidth)
	{
		String[] saCharactors = new String[] { "q", "w", "e", "r", "t",
				"y", "u", "i", "o", "p", "a", "s", "d", "f", "g", 
				"h", "j", "k", "l", "z", "x", "c", "v", "b", "n", "m" };
		RandomValue.initValues(saCharactors);

		Bitmap oBackBitmap = getAssetBitmap("sback.9.png");

		String sContent = null;
		safeKey oSafeKey;
		RelativeLayout.LayoutParams oLLayout;
		KeyData oKeyData;
		
		if (m_saSaveCharactors == null)
		{
			m_saSaveCharactors = new String[26];
		}
		
		int iSequence = 0;
		for (int i = 0; i < 26; i++)
		{
			oSafeKey = new safeKey(getContext());

			// Index 1 of the ordered flags controls the letter keys.
			if (m_bsModeOrdereds[1])
				sContent = saCharactors[iSequence++];
			else
			{
				if (m_saSaveCharactors[iSequence] == null)
				{
					sContent = RandomValue.getRandomValue();
					m_saSaveCharactors[iSequence] = new String(sContent);
				}
				else
					sContent = m_saSaveCharactors[iSequence];
				
				iSequence++;
			}

			if (sContent != null)
			{
				oSafeKey.initKey(iOneKeyWidth, m_iOneKeyMaxHeight, sContent, oBackBitmap, 
					m_iBackColor, m_iTextColor);
				oKeyData = new KeyData();
	
				oLLayout = new RelativeLayout.LayoutParams(
						iOneKeyWidth, m_iOneKeyMaxHeight);
				// The rows hold 10, 9 and 7 letters. Row 1 is indented half a key and row 2 by one
				// and a half keys plus a gap. With width 105, row 2 starts at 157 + 3 = 160, just
				// past the 157-wide caps key at 0.
				if (i < 10)
				{
					oLLayout.leftMargin = (m_iXSpaceDis + iOneKeyWidth) * i;
					oLLayout.topMargin = m_iYDis;
				}
				else if (i < 19)
				{
					oLLayout.leftMargin = iOneKeyWidth / 2 + (m_iXSpaceDis + iOneKeyWidth)
							* (i - 10);
					oLLayout.topMargin = m_iYDis + m_iOneKeyMaxHeight + m_iYSpaceDis;
				}
				else if (i < 26)
				{
					oLLayout.leftMargin = iOneKeyWidth * 3 / 2 + m_iXSpaceDis
							+ (m_iXSpaceDis + iOneKeyWidth) * (i - 19);
					oLLayout.topMargin = m_iYDis + (m_iOneKeyMaxHeight + m_iYSpaceDis) * 2;
				}

				addView(oSafeKey, oLLayout);
	
				oKeyData.m_sContent = sContent;
				oKeyData.m_oRange = new Rect(oLLayout.leftMargin, 
					oLLayout.topMargin, 
					oLLayout.leftMargin + iOneKeyWidth, 
					oLLayout.topMargin + m_iOneKeyMaxHeight);
				oKeyData.m_oSafeKey = oSafeKey;
				
				m_vKeyDataVector.add(oKeyData);
			}
		}
		
		if (oBackBitmap != null)
			oBackBitmap.recycle();
		
		// The space key spans five key widths and four gaps (5 * 105 + 12 = 537). It starts in row
		// 3 at (3 + 105) * 2 + 52 = 268.
		oBackBitmap = getAssetBitmap("space.9.png");
		oSafeKey = new safeKey(getContext());
		oSafeKey.initKey(iOneKeyWidth * 5 + m_iXSpaceDis * 4, m_iOneKeyMaxHeight,
			"空格", oBackBitmap, m_iBackColor, m_iTextColor);
		oKeyData = new KeyData();
		
		oLLayout = new RelativeLayout.LayoutParams(iOneKeyWidth * 5
				+ m_iXSpaceDis * 4, m_iOneKeyMaxHeight);
		oLLayout.leftMargin = (m_iXSpaceDis + iOneKeyWidth) * 2
				+ iOneKeyWidth / 2;
		oLLayout.topMargin = m_iYDis + (m_iOneKeyMaxHeight + m_iYSpaceDis) * 3;
		addView(oSafeKey, oLLayout);

		oKeyData.m_sContent = "空格";
		oKeyData.m_oRange = new Rect(oLLayout.leftMargin, 
			oLLayout.topMargin, 
			oLLayout.leftMargin + iOneKeyWidth * 5 + m_iXSpaceDis * 4, 
			oLLayout.topMargin + m_iOneKeyMaxHeight);
		oKeyData.m_oSafeKey = oSafeKey;
		
		m_vKeyDataVector.add(oKeyData);
		
		RandomValue.cleanMemory();
		
		if (oBackBitmap != null)
			oBackBitmap.recycle();
	}
	
	/**
	 * 功能说明：功能键区域
	 * 返回值： 无
	 * 
	 */
	private void initFunctions(int iOneKeyWidth)
	{
		//计算宽度，字母模式下功能键宽度为3/2倍
		int iWidth = iOneKeyWidth * 3 / 2;
		
		// Both bitmaps stay null outside letter mode, so the recycle checks after the caps block
		// do nothing there.
		Bitmap oBackBitmap = null;
		Bitmap oFrontBitmap = null;
		safeKey oSafeKey;
		RelativeLayout.LayoutParams oLLayout = null;
		KeyData oKeyData;
		
		//当使用字母的时候才用切换
		if (m_iMode == 0)
		{
			// The caps key exists only in letter mode and fills the indent at the start of the
			// third row.
			oBackBitmap = getAssetBitmap("cback.9.png");
			oFrontBitmap = getAssetBitmap("capslock.png");
			oSafeKey = new safeKey(getContext());
			oSafeKey.initKey(iWidth, m_iOneKeyMaxHeight, oFrontBitmap, 
				oBackBitmap, m_iBackColor, m_iFrontColor);
			oKeyData = new KeyData();
		
			oLLayout = new RelativeLayout.LayoutParams(
					iWidth, m_iOneKeyMaxHeight);
			oLLayout.leftMargin = 0;
			oLLayout.topMargin = m_iYDis + (m_iOneKeyMaxHeight + m_iYSpaceDis) * 2;
			addView(oSafeKey, oLLayout);

			oKeyData.m_sContent = new String("切换");
			oKeyData.m_oRange = new Rect(oLLayout.leftMargin, 
				oLLayout.topMargin, 
				oLLayout.leftMargin + iWidth, 
				oLLayout.topMargin + m_iOneKeyMaxHeight);
			oKeyData.m_oSafeKey = oSafeKey;
			
			m_vKeyDataVector.add(oKeyData);
		}
		
		if (oBackBitmap != null)
			oBackBitmap.recycle();
		
		if (oFrontBitmap != null)
			oFrontBitmap.recycle();
		
		// Outside letter mode the delete key is one key wide.
		if (m_iMode != 0)
			iWidth = iOneKeyWidth;

		//数字键盘使用大图标
		if (m_iMode == 2)
		{
			oBackBitmap = getAssetBitmap("cback.9.png");
			oFrontBitmap = getAssetBitmap("bigdelete.png");
		}
		else
		{
			oBackBitmap = getAssetBitmap("cback.9.png");
			oFrontBitmap = getAssetBitmap("delete.png");
		}
		oSafeKey = new safeKey(getContext());
		oSafeKey.initKey(iWidth, m_iOneKeyMaxHeight, oFrontBitmap, 
			oBackBitmap, m_iBackColor, m_iFrontColor);
		oKeyData = new KeyData();
		
		oLLayout = new RelativeLayout.LayoutParams(
				iWidth, m_iOneKeyMaxHeight);
		// In number mode delete takes column 2 of row 2. In letter mode it follows the eight
		// letters of row 1: 52 + 8 * 108 = 916, ending at 1073 with width 157. In symbol mode it
		// takes column 8 of row 2.
		if (m_iMode == 2)//数字键盘
		{
			oLLayout.leftMargin = (m_iXSpaceDis + iOneKeyWidth) * 2 + 10;
			oLLayout.topMargin = m_iYDis + (m_iOneKeyMaxHeight + m_iYSpaceDis) * 2;
		}
		else if (m_iMode == 0)//字母
		{
			oLLayout.leftMargin = iOneKeyWidth / 2 + (m_iXSpaceDis + iOneKeyWidth) * 8;
			oLLayout.topMargin = m_iYDis + (m_iOneKeyMaxHeight + m_iYSpaceDis) * 2;
		}
		else//符号
		{
			oLLayout.leftMargin = (m_iOneLineKeyCount - 1) * (m_iXSpaceDis + iOneKeyWidth);
			oLLayout.topMargin = m_iYDis + (m_iOneKeyMaxHeight + m_iYSpaceDis) * 2;
		}
		addView(oSafeKey, oLLayout);

		oKeyData.m_sContent = new String("退格");
		oKeyData.m_oRange = new Rect(oLLayout.leftMargin, 
			oLLayout.topMargin, 
			oLLayout.leftMargin + iWidth, 
			oLLayout.topMargin + m_iOneKeyMaxHeight);
		oKeyData.m_oSafeKey = oSafeKey;
		
		m_vKeyDataVector.add(oKeyData);
		
		if (oBackBitmap != null)
			oBackBitmap.recycle();
		
		if (oFrontBitmap != null)
			oFrontBitmap.recycle();
		
		// In letter mode the exit key starts at 52 + 7 * 108 = 808 and is 210 + 3 + 52 = 265 wide.
		// In symbol mode it spans columns 7 and 8. In number mode it takes column 2 of row 3.
		if (m_iMode == 0)
		{
			iWidth = iOneKeyWidth * 2 + m_iXSpaceDis + iOneKeyWidth / 2;
			oBackBitmap = getAssetBitmap("cback.9.png");
			oFrontBitmap = getAssetBitmap("enter.png");

			RelativeLayout.LayoutParams oLLayout1 = new RelativeLayout.LayoutParams(
				iWidth, m_iOneKeyMaxHeight);
			oLLayout1.leftMargin = iOneKeyWidth / 2 + (m_iXSpaceDis + iOneKeyWidth) * 7;
			oLLayout1.topMargin = m_iYDis + (m_iOneKeyMaxHeight + m_iYSpaceDis) * 3;
			oLLayout = oLLayout1;
		}
		else if (m_iMode == 1)
		{
			iWidth = iOneKeyWidth * 2 + m_iXSpaceDis;
			oBackBitmap = getAssetBitmap("cback.9.png");
			oFrontBitmap = getAssetBitmap("enter.png");

			RelativeLayout.LayoutParams oLLayout2 = new RelativeLayout.LayoutParams(
				iWidth, m_iOneKeyMaxHeight);
			oLLayout2.leftMargin = (m_iOneLineKeyCount - 2) * 
				(m_iXSpaceDis + iOneKeyWidth);
			oLLayout2.topMargin = m_iYDis + (m_iOneKeyMaxHeight + m_iYSpaceDis) * 3;
			oLLayout = oLLayout2;
		}
		else if (m_iMode == 2)
		{
			iWidth = iOneKeyWidth;
			oBackBitmap = getAssetBitmap("cback.9.png");
			oFrontBitmap = getAssetBitmap("bigenter.png");

			RelativeLayout.LayoutParams oLLayout3 = new RelativeLayout.LayoutParams(
				iWidth, m_iOneKeyMaxHeight);
			oLLayout3.leftMargin = (m_iXSpaceDis + iOneKeyWidth) * 2 + 10;
			oLLayout3.topMargin = m_iYDis + (m_iOneKeyMaxHeight + m_iYSpaceDis) * 3;
			oLLayout = oLLayout3;
		}
		
		oSafeKey = new safeKey(getContext());
		oSafeKey.initKey(iWidth, m_iOneKeyMaxHeight, oFrontBitmap, 
			oBackBitmap, m_iBackColor, m_iFrontColor);
		addView(oSafeKey, oLLayout);

		oKeyData = new KeyData();
		// Labelled 退出, this key is not a mode key, so onTouchEvent sends it out like any ordinary
		// key.
		oKeyData.m_sContent = new String("退出");
		oKeyData.m_oRange = new Rect(oLLayout.leftMargin, 
			oLLayout.topMargin, 
			oLLayout.leftMargin + iWidth, 
			oLLayout.topMargin + m_iOneKeyMaxHeight);
		oKeyData.m_oSafeKey = oSafeKey;
		
		m_vKeyDataVector.add(oKeyData);
		
		if (oBackBitmap != null)
			oBackBitmap.recycle();
		
		if (oFrontBitmap != null)
			oFrontBitmap.recycle();
	}
	
	/**
	 * 功能说明：符号键区域
	 * 返回值： 无
	 * 
	 */
	private void initSignals(int iOneKeyWidth)
	{
		// With no symbol array, symbol mode shows only the function keys.
		if (m_saSignValues != null)
		{
			// RandomValue is loaded with the current symbol array before any draw in the loop.
			RandomValue.initValues(m_saSignValues);
			Bitmap oBackBitmap = getAssetBitmap("sback.9.png");
			
			String sContent = null;
			safeKey oSafeKey;
			RelativeLayout.LayoutParams oLLayout;
			KeyData oKeyData;
			
			if (m_saSaveSigns == null)
			{
				// The saved symbol order is always 32 long, matching the loop count.
				m_saSaveSigns = new String[32];
			}
			
			int iSequence = 0;
			for (int i = 0; i < 32; i++)
			{
				oSafeKey = new safeKey(getContext());
	
				if (m_bsModeOrdereds[2])
					sContent = m_saSignValues[iSequence++];
				else
				{
					if (m_saSaveSigns[iSequence] == null)
					{
						sContent = RandomValue.getRandomValue();
						m_saSaveSigns[iSequence] = new String(sContent);
					}
					else
						sContent = m_saSaveSigns[iSequence];
					
					iSequence++;
				}
	
				if (sContent != null)
				{
					oSafeKey.initKey(iOneKeyWidth, m_iOneKeyMaxHeight, sContent, oBackBitmap, 
						m_iBackColor, m_iTextColor);
					oKeyData = new KeyData();
		
					oLLayout = new RelativeLayout.LayoutParams(
							iOneKeyWidth, m_iOneKeyMaxHeight);
					
					// With nine keys per line the rows hold 9, 9, 8 and 6 symbols. Column 8 of row
					// 2 is left for delete, and columns 7 and 8 of row 3 for the two-wide exit
					// key.
					if (i < m_iOneLineKeyCount)
					{
						oLLayout.leftMargin = (m_iXSpaceDis + iOneKeyWidth) * i;
						oLLayout.topMargin = m_iYDis;
					}
					else if (i < m_iOneLineKeyCount * 2)
					{
						oLLayout.leftMargin = (i - m_iOneLineKeyCount) * 
							(m_iXSpaceDis + iOneKeyWidth);
						oLLayout.topMargin = m_iYDis + m_iOneKeyMaxHeight + 
							m_iYSpaceDis;
					}
					else if (i < m_iOneLineKeyCount * 3 - 1)
					{
						oLLayout.leftMargin = (i - m_iOneLineKeyCount * 2) * 
							(m_iXSpaceDis + iOneKeyWidth);
						oLLayout.topMargin = m_iYDis + (m_iOneKeyMaxHeight + 
							m_iYSpaceDis) * 2;
					}
					else if (i < 32)
					{
						oLLayout.leftMargin = (i - (m_iOneLineKeyCount * 3 - 1)) * 
							(m_iXSpaceDis + iOneKeyWidth);
						oLLayout.topMargin = m_iYDis + (m_iOneKeyMaxHeight + 
							m_iYSpaceDis) * 3;
					}
		
					addView(oSafeKey, oLLayout);

					oKeyData.m_sContent = new String(sContent);
					oKeyData.m_oRange = new Rect(oLLayout.leftMargin, 
						oLLayout.topMargin, 
						oLLayout.leftMargin + iOneKeyWidth,
						oLLayout.topMargin + m_iOneKeyMaxHeight);
					oKeyData.m_oSafeKey = oSafeKey;
					
					m_vKeyDataVector.add(oKeyData);
				}
			}
	
			RandomValue.cleanMemory();
			if (oBackBitmap != null)
				oBackBitmap.recycle();
		}
	}

	/**
	 * 功能说明：取得点击内容
	 * 返回值： 点击到的按键内容，未点中返回null
	 * 
	 */
	private String getClickedContent(int x, int y)
	{
		String sResult = null;
		
		if (m_vKeyDataVector != null && m_vKeyDataVector.size() > 0)
		{
			int count = m_vKeyDataVector.size();
			KeyData oKeyData;
			
			for (int i = 0; i < count; i++)
			{
				oKeyData = m_vKeyDataVector.get(i);
				// Entries whose key was removed still keep their rectangle here, but deleteKeys
				// drops those entries.
				if (oKeyData != null && oKeyData.m_oRange != null)
				{
					//判定坐标是否在某个区域内
					if (oKeyData.m_oRange.contains(x, y))
						return oKeyData.m_sContent;
				}
			}
		}

		return sResult;
	}
	
	/**
	 * 功能说明：改变内容（大小写转换）
	 * 返回值： 成功返回true，失败返回false
	 * 
	 */
	private boolean changeContent()
	{
		// Returns false only when the key list is missing or empty.
		boolean bResult = false;
		
		if (m_vKeyDataVector != null && m_vKeyDataVector.size() > 0)
		{
			int count = m_vKeyDataVector.size();
			KeyData oKeyData;
			Bitmap oButtonBack = getAssetBitmap("sback.9.png");
			Bitmap oBackBitmap;
			Bitmap oFrontBitmap;
			
			for (int i = 0; i < count; i++)
			{
				oKeyData = m_vKeyDataVector.get(i);
				if (oKeyData != null && oKeyData.m_oSafeKey != null
					&& !TextUtils.isEmpty(oKeyData.m_sContent))
				{
					// Only the first code point is tested. Labels such as 切换 or 空格 fall outside
					// the ASCII letter ranges and keep their text.
					int iAscii =  oKeyData.m_sContent.codePointAt(0);
					
					//字母大小写互换
					if (iAscii >= 65 && iAscii <= 90 && m_bIsCapital)
					{
						char cCharactor = (char)(iAscii + 32);
						oKeyData.m_oSafeKey.setNewContent(String.valueOf(cCharactor), 
							oButtonBack, m_iBackColor, m_iTextColor);
						oKeyData.m_sContent = String.valueOf(cCharactor);
					}
					else if (iAscii >= 97 && iAscii <= 122 && !m_bIsCapital)
					{
						char cCharactor = (char)(iAscii - 32);
						oKeyData.m_oSafeKey.setNewContent(String.valueOf(cCharactor), 
							oButtonBack, m_iBackColor, m_iTextColor);
						oKeyData.m_sContent = String.valueOf(cCharactor);
					}
					
					// When switching to capitals the caps key shows the chosen image; when
					// switching back it shows the plain one.
					if (oKeyData.m_sContent.equals("切换"))
					{
						if (m_bIsCapital)
						{
							oBackBitmap = getAssetBitmap("cback.9.png");
							oFrontBitmap = getAssetBitmap("capslock.png");
						}
						else
						{
							oBackBitmap = getAssetBitmap("cback.9.png");
							oFrontBitmap = getAssetBitmap("chosencapslock.png");
						}
						
						oKeyData.m_oSafeKey.setNewContent(
							oFrontBitmap, 
							oBackBitmap, 
							m_iBackColor, 
							m_iFrontColor);
						if (oBackBitmap != null)
							oBackBitmap.recycle();
						
						if (oFrontBitmap != null)
							oFrontBitmap.recycle();
					}
				}
			}
			
			if (oButtonBack != null)
				oButtonBack.recycle();
			
			bResult = true;
		}
		
		return bResult;
	}
	
	/**
	 * 功能说明：显示符号键盘
	 * 返回值： 成功返回true
	 * 
	 */
	private boolean showSign()
	{
		// The mode is set first because changeModeColor reads m_iMode to pick the highlighted key.
		m_iMode = 1;
		changeModeColor();
		//删除原来键
		deleteKeys();
		
		// Nine columns share the width after seven gaps, less one pixel: (1080 - 21) / 9 - 1 =
		// 116.
		int iOneKeyWidth = (m_iMaxWidth - (m_iOneLineKeyCount - 2) * m_iXSpaceDis) 
			/ m_iOneLineKeyCount - 1;
		initSignals(iOneKeyWidth);
		//功能键
		initFunctions(iOneKeyWidth);
		
		return true;
	}
	
	/**
	 * 功能说明：显示数字键盘
	 * 返回值： 成功返回true
	 * 
	 */
	private boolean showNumber()
	{
		m_iMode = 2;
		changeModeColor();
		deleteKeys();
		
		// The width matches the formula used in initSoftKeyBoard, so the rebuilt number pad lines
		// up with the first one.
		int iOneKeyWidth = (m_iMaxWidth - 20 - 2 * m_iXSpaceDis) / 3;
		initNumbers(iOneKeyWidth);
		initFunctions(iOneKeyWidth);
		
		return true;
	}
	
	/**
	 * 功能说明：显示字符键盘
	 * 返回值： 成功返回true
	 * 
	 */
	private boolean showCharactor()
	{
		m_iMode = 0;
		// Saved letters are the lowercase source strings, so the rebuilt keys are lowercase and
		// the flag is reset to match.
		m_bIsCapital = false;
		changeModeColor();
		deleteKeys();
		
		// Ten columns share the width after nine gaps: (1080 - 27) / 10 = 105.
		int iAlphaWidth = (m_iMaxWidth - 9 * m_iXSpaceDis) / 10;
		initCharactors(iAlphaWidth);
		initFunctions(iAlphaWidth);
		
		return true;
	}
	
	/**
	 * 功能说明：删除键
	 * 返回值： 成功返回true，失败返回false
	 * 
	 */
	private boolean deleteKeys()
	{
		boolean bResult = false;

		if (m_vKeyDataVector != null && m_vKeyDataVector.size() > 0)
		{
			int count = m_vKeyDataVector.size();
			KeyData oKeyData;
			int deleteCount = 0;
			
			for (int i = 0; i < count; i++)
			{
				oKeyData = m_vKeyDataVector.get(i);
				if (oKeyData != null && oKeyData.m_oSafeKey != null
					&& !TextUtils.isEmpty(oKeyData.m_sContent))
				{
					// Keys are matched by text, so the four mode-row labels survive while every
					// other key is detached and cleaned.
					if (!oKeyData.m_sContent.equals("数字") && 
						!oKeyData.m_sContent.equals("符号") && 
						!oKeyData.m_sContent.equals("字母") && 
						//保留切换系统输入法
						!oKeyData.m_sContent.equals("切换系统输入法"))
					{
						removeView(oKeyData.m_oSafeKey);
						oKeyData.m_oSafeKey.cleanMemory();
						oKeyData.m_oSafeKey = null;
						deleteCount++;
					}
				}
			}
			
			//清理向量
			for (int i = 0; i < deleteCount; i++)
			{
				// initSwitch adds the four kept keys first and every later entry is deleted, so
				// the deleted entries are the trailing deleteCount. Removing index count -
				// deleteCount that many times pops the tail; for example, 16 entries in number
				// mode means 12 removals at index 4.
				m_vKeyDataVector.removeElementAt(count - deleteCount);
			}
			
			bResult = true;
		}
		
		return bResult;
	}

	/**
	 * 功能说明：切换模式颜色
	 * 返回值： 无
	 * 
	 */
	private void changeModeColor()
	{
		//转换模式颜色
		if(m_oCharactorKey != null && m_oSignKey != null && m_oNumberKey != null)
		{
			// The key of the active mode gets m_iTextColor2 and m_iTextShadowColor1; the other two
			// get m_iTextColor1 and m_iTextShadowColor.
			if(m_iMode == 0)
			{
				m_oCharactorKey.setNewContent(
					"字母", 
					getAssetBitmap("transparent.png"), 
					Color.TRANSPARENT, 
					m_iTextColor2,
					m_iTextShadowColor1);
				m_oSignKey.setNewContent(
						"符号", 
						getAssetBitmap("transparent.png"), 
						Color.TRANSPARENT, 
						m_iTextColor1,
						m_iTextShadowColor);
				m_oNumberKey.setNewContent(
						"数字", 
						getAssetBitmap("transparent.png"), 
						Color.TRANSPARENT, 
						m_iTextColor1,
						m_iTextShadowColor);
			}
			else if(m_iMode == 1)
			{
				m_oCharactorKey.setNewContent(
					"字母", 
					getAssetBitmap("transparent.png"), 
					Color.TRANSPARENT, 
					m_iTextColor1,
					m_iTextShadowColor);
				m_oSignKey.setNewContent(
						"符号", 
						getAssetBitmap("transparent.png"), 
						Color.TRANSPARENT,
						m_iTextColor2,
						m_iTextShadowColor1);
				m_oNumberKey.setNewContent(
						"数字", 
						getAssetBitmap("transparent.png"), 
						Color.TRANSPARENT, 
						m_iTextColor1,
						m_iTextShadowColor);
			}
			else if(m_iMode == 2)
			{
				m_oCharactorKey.setNewContent(
					"字母", 
					getAssetBitmap("transparent.png"), 
					Color.TRANSPARENT, 
					m_iTextColor1,
					m_iTextShadowColor);
				m_oSignKey.setNewContent(
						"符号", 
						getAssetBitmap("transparent.png"), 
						Color.TRANSPARENT, 
						m_iTextColor1,
						m_iTextShadowColor);
				m_oNumberKey.setNewContent(
						"数字", 
						getAssetBitmap("transparent.png"), 
						Color.TRANSPARENT,
						m_iTextColor2,
						m_iTextShadowColor1);
			}
		}
	}
	
	/**
	 * 功能说明：获得图片资源
	 * 返回值： 图片，失败返回null
	 * 
	 */
	private Bitmap getAssetBitmap(String fileName)
	{
		Bitmap oResult = null;
		InputStream oInput;

		try
		{
			// m_oAssetMag is set in initSoftKeyBoard. A call before that throws, the exception is
			// caught, and null is returned, as it is for a missing asset.
			oInput = m_oAssetMag.open(fileName);
			oResult =  BitmapFactory.decodeStream(oInput);
			oInput.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return oResult;
	}
	
	/**
	 * 功能说明：显示按键提示，1秒后隐藏
	 * 返回值： 成功返回true，失败返回false
	 * 
	 */
	private boolean setIndication(String sData, int x, int y)
	{
		boolean bResult = false;
		
		// Empty text or a negative coordinate adds nothing and returns false.
		if (!TextUtils.isEmpty(sData) && x >= 0 && y >= 0)
		{
			m_oShowText = new TextView(getContext());
			if (m_oShowText != null)
			{
				m_oShowText.setText(sData);
				m_oShowText.setTextSize(25);//25sp
				m_oShowText.setBackgroundColor(Color.WHITE);
				m_oShowText.setTextColor(Color.BLACK);
				m_oShowText.setGravity(Gravity.CENTER);
				
				// The popup is a fixed 50 by 50 pixel box with its top-left corner at the given
				// point.
				RelativeLayout.LayoutParams oLLayout = new RelativeLayout.LayoutParams(
					50, 50);
				oLLayout.leftMargin = x;
				oLLayout.topMargin = y;
				addView(m_oShowText, oLLayout);
				
				// The TimerTask runs on the Timer's own thread, so it only posts HIDE_TEXT and
				// leaves the view removal to m_oInerHandler 1000 ms later.
				Timer oTimer = new Timer();
				TimerTask oTimerTask = new TimerTask() {
					public void run()
					{
						if (m_oInerHandler != null)
							m_oInerHandler.sendEmptyMessage(HIDE_TEXT);
					}
				};
				oTimer.schedule(oTimerTask, 1000);
				
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	
	/**
	 * 功能说明：触屏事件
	 * 返回值： 父类处理结果
	 * 
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{	
		// Only ACTION_DOWN is handled. Every event, handled or not, still returns the superclass
		// result.
		switch (event.getAction() & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				float x = event.getX();
				float y = event.getY();
				
				// Touch coordinates are truncated to int for the rectangle test but kept as floats
				// in the outgoing data.
				String sItem = getClickedContent((int)x, (int)y);
				if (sItem != null)
				{
					//大小写切换
					if (sItem.equals("切换"))
					{
						if (m_bIsCapital)
						{
							changeContent();
							m_bIsCapital = false;
						}
						else
						{
							changeContent();
							m_bIsCapital = true;
						}
					}
					else if (sItem.equals("数字"))
					{
						// Pressing the key of the mode already shown does nothing, so the layout
						// is not rebuilt.
						if (m_iMode != 2)
							showNumber();
					}
					else if (sItem.equals("字母"))
					{
						if (m_iMode != 0)
							showCharactor();
					}
					else if (sItem.equals("符号"))
					{
						if (m_iMode != 1)
							showSign();
					}
					else//其他一般按键
					{
						// The out handler takes precedence, and only this path sets arg1 to the
						// keyboard ID.
						if (m_oOutHandler != null)
						{
							Message oMessage = new Message();
							oMessage.what = KEY_DOWN;
							//发送ID
							oMessage.arg1 = m_iSendId;
							TransferData oData = new TransferData();
							oData.m_iX = x;
							oData.m_iY = y;
							// 空格 becomes a one-character space, so it can take the mapping path
							// like any letter.
							if (sItem.equals("空格"))
								sItem = " ";
							
							//以下内容处理是否是加密的
							if (!TextUtils.isEmpty(m_sKey) && sItem.length() == 1
								&& safeHandle.getLoadLibraryState())
							{
								// Once the position exceeds m_iMaxLen the press is dropped with no
								// message sent.
								if (m_iCurrentPos > m_iMaxLen)
									return super.onTouchEvent(event);
								
								// The current position is mapped and then advanced, so the first
								// mapped character uses position 1.
								oData.m_sContent = Encrypt.getMapping(m_iCurrentPos, sItem);
								m_iCurrentPos++;
							}
							else
							{
								// Multi-character keys such as 退格 and 退出 are sent as plain text.
								// When the library is loaded, m_iX is replaced by
								// Encrypt.getCodeLenByPos for the last mapped position. The
								// position then steps back but never below 1; after three mapped
								// characters (position 4), 退格 reports position 3 and leaves
								// m_iCurrentPos at 3.
								oData.m_sContent = new String(sItem);
								if (safeHandle.getLoadLibraryState())
									oData.m_iX = Encrypt.getCodeLenByPos(m_iCurrentPos - 1);
								if (m_iCurrentPos > 1)
									m_iCurrentPos--;
							}
							oMessage.obj = oData;
							m_oOutHandler.sendMessage(oMessage);
						}
						else if (m_oHandler != null)
						{
							// The fallback handler applies the same content and position rules as
							// the out handler path.
							Message oMessage = new Message();
							oMessage.what = KEY_DOWN;
							TransferData oData = new TransferData();
							oData.m_iX = x;
							oData.m_iY = y;
							if (sItem.equals("空格"))
								sItem = " ";
							
							//以下内容处理是否是加密的
							if (!TextUtils.isEmpty(m_sKey) && sItem.length() == 1
								&& safeHandle.getLoadLibraryState())
							{
								if (m_iCurrentPos > m_iMaxLen)
									return super.onTouchEvent(event);
								
								oData.m_sContent = Encrypt.getMapping(m_iCurrentPos, sItem);
								m_iCurrentPos++;
							}
							else
							{
								oData.m_sContent = new String(sItem);
								if (safeHandle.getLoadLibraryState())
									oData.m_iX = Encrypt.getCodeLenByPos(m_iCurrentPos - 1);
								if (m_iCurrentPos > 1)
									m_iCurrentPos--;
							}
							oMessage.obj = oData;
							m_oHandler.sendMessage(oMessage);
						}
					}
				}
				else if (!(y >= 0))
				{
						// A press with a negative y, above the view's own top edge, sends 退出
						// through the same handler choice as an ordinary key.
						if (m_oOutHandler != null)
						{
							Message oMessage = new Message();
							oMessage.what = KEY_DOWN;
							oMessage.arg1 = m_iSendId;
							TransferData oData = new TransferData();
							oData.m_iX = x;
							oData.m_iY = y;
							oData.m_sContent = new String("退出");
							oMessage.obj = oData;
							m_oOutHandler.sendMessage(oMessage);
						}
						else if (m_oHandler != null)
						{
							Message oMessage = new Message();
							oMessage.what = KEY_DOWN;
							oMessage.arg1 = m_iSendId;
							TransferData oData = new TransferData();
							oData.m_iX = x;
							oData.m_iY = y;
							oData.m_sContent = new String("退出");
							oMessage.obj = oData;
							m_oHandler.sendMessage(oMessage);
						}
				}
			}
			break;
			default:
				break;
		}

		// The key handling above has no effect on the return value, which is always the superclass
		// result.
		return super.onTouchEvent(event);
	}
}
