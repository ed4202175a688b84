package com.icbc.mpay.util;

import android.util.Log;

/**
 * Log wrapper of the card library; byte arrays are written as hex.
 */
public class MPayLog {

	public MPayLog() {
	}

	/** The SD path of the secure element is not needed to log. */
	public MPayLog(String sdPath) {
	}

	/**
	 * Byte arrays print as hex, and an empty array as ""; anything else goes through
	 * String.valueOf, so null prints as "null".
	 */
	private static String text(Object msg) {
		return msg instanceof byte[] ? CommonMethods.bytesToHexString((byte[]) msg) : String.valueOf(msg);
	}

	public static void d(String tag, Object msg) {
		Log.d(tag, text(msg));
	}

	public static void i(String tag, Object msg) {
		Log.i(tag, text(msg));
	}

	public static void e(String tag, Object msg) {
		Log.e(tag, text(msg));
	}
}
