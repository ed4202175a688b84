package com.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.milerex.catchInfo;

/**
 * Shows the secure keyboard (com.quametor.safeSoftKeyBoard, hosted by the catchInfo service) and
 * hides it again.
 */
public class serviceUtils
{
	//显示键盘的上下文，用于隐藏
	private static Context g_oContext = null;
	//键盘是否绑定页面：是则按键发给页面的handler（带发送ID），否则发给输入框
	private static boolean g_bBindActivity = false;

	public static void setBindActivity(boolean value)
	{
		g_bBindActivity = value;
	}

	/**
	 * The keyboard's height: 875 x 672 scaled to the screen width, at most half the screen.
	 */
	public static int getKeyBoardHeight(Context oContext)
	{
		DisplayMetrics oMetric = oContext.getResources().getDisplayMetrics();
		// Rounds to the nearest pixel. With a 1080 x 1920 screen: 672 * 1080 / 875 = 829.44, so
		// 829, which is under 1920 / 2 = 960.
		return Math.min((int)(672 * ((float)oMetric.widthPixels / 875) + 0.5f), oMetric.heightPixels / 2);
	}

	/**
	 * Opens a new keyboard in place of any open one; keys go to oHandler.
	 */
	public static boolean showSoftKeyBoard(Context oContext, Handler oHandler, String sKey, int iSendId,
		int iMaxLen, String[] saSigns, boolean[] bsOrdereds)
	{
		// Stops any running keyboard service first, so only one keyboard is up.
		hideSoftKeyBoard();
		// The load result is not checked; the keyboard is started either way.
		safeHandle.loadLibrary(oContext);
		// In bind mode only the out handler is replaced and the old handler stays. Otherwise the
		// out handler is cleared so that keys reach the handler.
		if (g_bBindActivity)
			safeHandle.setOutHandler(oHandler);
		else
		{
			safeHandle.setHandler(oHandler);
			safeHandle.setOutHandler(null);
		}

		Intent oIntent = new Intent(oContext, catchInfo.class);
		oIntent.putExtra("key", sKey);
		oIntent.putExtra("sendId", iSendId);
		oIntent.putExtra("maxLen", iMaxLen);
		oIntent.putExtra("signs", saSigns);
		oIntent.putExtra("ordereds", bsOrdereds);
		// The application context is kept so that hideSoftKeyBoard can still stop the service
		// after this screen is gone.
		g_oContext = oContext.getApplicationContext();
		// startService returns null when the service can't be found.
		return g_oContext.startService(oIntent) != null;
	}

	/**
	 * Returns false when no keyboard was shown since the last hide.
	 */
	public static boolean hideSoftKeyBoard()
	{
		if (g_oContext == null)
			return false;
		g_oContext.stopService(new Intent(g_oContext, catchInfo.class));
		// Cleared so that a second hide returns false without stopping the service again.
		g_oContext = null;
		return true;
	}
}
