/*
 * Loads the native Encrypt library at most once and exposes its functions as static native
 * methods. A libEncrypt.so in the given directory is preferred; otherwise the library is looked up
 * by name on the system library path. The load result is cached in a static field that every later
 * loadNativeLibrary or initialize call reads.
 */
package com.microsoft;

import android.util.Log;

import java.io.File;

/**
 * Static bridge to the native "Encrypt" library; the native methods below work only after
 * loadNativeLibrary (or initialize, the same loader) has returned true.
 */
public class Encrypt {
	/**
	 * -1 means no load attempted yet, 1 means loaded, 0 means linking failed; once set, later
	 * calls return the cached result without retrying, even after a failure.
	 */
	private static int libraryState = -1;

	public static boolean loadNativeLibrary(String path) {
		if (libraryState >= 0) {
			return libraryState != 0;
		}
		try {
			// For path "/data/app" this gives "/data/app/libEncrypt.so"; a null path becomes the
			// text "null" through String.valueOf.
			String pathfile = String.valueOf(path) + "/lib" + "Encrypt"
					+ ".so";
			File file = new File(pathfile);
			if (file.exists()) {
				System.load(pathfile);
			} else {
				System.loadLibrary("Encrypt");
			}
			libraryState = 1;
		} catch (UnsatisfiedLinkError e) {
			libraryState = 0;
			Log.d("Encrypt", "link:" + e.getMessage());
		}
		return libraryState != 0;
	}

	public static boolean initialize(String strAppPath) {
		return loadNativeLibrary(strAppPath);
	}
	
	
	public native static boolean initEncrypt(String iniPath); 
	public native static Object getRsaCipher();
	public native static boolean isDebug(); 
	public native static int getRsaKeyLen(); 
	public native static String getRule();
	public native static String getChangeRule();
	public native static Object getLoadLibrary();
	public native static String getMapping(int pos, String value); 
	public native static int getCodeLenByPos(int pos); 
	public native static String safe_Encrypt(String sRegister, String sName);
	public native static String safe_Decrypt(String input, String pass,int dis);
}
