package com.utils;

import android.content.Context;
import android.os.Handler;

import com.microsoft.Encrypt;

/**
 * Where the secure keyboard sends its keys: the out handler (an activity, with the send id) wins
 * over the handler (a safeEditText). Also holds whether the Encrypt library is loaded and set up.
 */
public class safeHandle
{
	/**
	 * Static, so the handlers are shared by the whole process and stay set after the screen that
	 * set them is gone.
	 */
	private static Handler g_oHandler = null;
	private static Handler g_oOutHandler = null;
	private static boolean g_bLoadLibrary = false;

	public static Handler getHandler()
	{
		return g_oHandler;
	}

	public static void setHandler(Handler value)
	{
		g_oHandler = value;
	}

	public static Handler getOutHandler()
	{
		return g_oOutHandler;
	}

	public static void setOutHandler(Handler value)
	{
		g_oOutHandler = value;
	}

	public static boolean getLoadLibraryState()
	{
		return g_bLoadLibrary;
	}

	/**
	 * Loads the library from the app's native library dir and gives it the data.ini that the
	 * screens copy into the files dir; tried again until both succeed.
	 */
	public static boolean loadLibrary(Context oContext)
	{
		// Once the flag is true, later calls return without touching the library. initEncrypt runs
		// only after initialize succeeds, and both must succeed in the same call to set the flag.
		if (!g_bLoadLibrary)
			g_bLoadLibrary = Encrypt.initialize(oContext.getApplicationInfo().nativeLibraryDir)
				&& Encrypt.initEncrypt(oContext.getFilesDir().getAbsolutePath() + "/data.ini");
		return g_bLoadLibrary;
	}
}
