/*
 * A single-event callback, with 0 and -1 as the success and failure codes.
 */
package com.icbc.mpay.seadpater.extreader;

public interface StatusListener {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FAIL = -1;

	void onEvent();
}
