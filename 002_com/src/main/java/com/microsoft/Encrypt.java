package com.microsoft;

import android.util.Log;

import java.io.File;

/**
 * Loads the native library at most once per process and exposes its functions as static native
 * methods; those methods are usable only after initialize has returned true.
 */
public class Encrypt
{
	/*
	 * *************************************************** 
	 * **************类型定义*****************************
	 * *************************************************** 
	 */

	private static final String g_sName = "Encrypt";			//文件名必须是免长度混淆的
	/**
	 * Load state: -1 means not yet attempted, 0 means the attempt failed, 1 means loaded. A failed
	 * load is never retried.
	 */
	private static int 			g_iLoad = -1;

	/*
	 * *************************************************** 
	 * **************type function************************
	 * *************************************************** 
	 */
	public static boolean initialize(String strAppPath)
	{
		boolean result = true;
		do
		{
			// already attempted: report the earlier outcome
			if (0 <= g_iLoad)
			{
				if (0 == g_iLoad)
				{
					result = false;
				}
				break;
			}

			try 
			{
				// A library file in the given app path wins over the one packaged with the app;
				// g_sName is used both here and as the loadLibrary name, so renaming it changes
				// both.
				String strFile = strAppPath + "/lib" + g_sName + ".so";
				File fFile = new File(strFile);
				if (fFile.exists())
				{
					System.load(strFile);
				}
				else
				{
					System.loadLibrary(g_sName);
				}
				g_iLoad = 1;
			} 
			catch (UnsatisfiedLinkError e) 
			{
				// Only link errors are caught, so any other error from loading leaves g_iLoad at
				// -1 and the next call tries again.
				g_iLoad = 0;
				Log.d(g_sName, "link:" + e.getMessage());
			}

			if (0 == g_iLoad)
			{
				result = false;
				break;
			}
		}
		while(false);
		return result;
	}


	/////////////////////////////////////////////////////////////////////////////////////////////////////////
	//platform
	public static native Object getLoadLibrary();

	public static native Object getRsaCipher();

	//safeengine
	public static native int 		getCodeLenByPos(int iPos);

	public static native String		getRule();	

	public static native String 	getChangeRule();

	public static native String		getMapping(int iLen,String sName);

	public static native boolean 	initEncrypt(String sIniPath);

	public static native String 	safe_Encrypt(String sRegister,String sName);

	public static native String 	safe_Decrypt(String sEncrypt, String sName,int iPostLen);

	public static native int 		getRsaKeyLen();

	//////safecheckjava
	public static native boolean 	isDebug();



}
