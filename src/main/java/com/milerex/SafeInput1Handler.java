/*
 * Forwards every message to SafeInput1.dispatchMessage after the base Handler handling, which does
 * nothing.
 */
package com.milerex;

import android.os.Handler;
import android.os.Message;

class SafeInput1Handler extends Handler {
	final SafeInput1 activity;
	SafeInput1Handler(SafeInput1 activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.dispatchMessage(msg);
	}
}
