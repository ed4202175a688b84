/*
 * Forwards every message to SafeInput.dispatchMessage after the base Handler handling, which does
 * nothing.
 */
package com.milerex;

import android.os.Handler;
import android.os.Message;

class SafeInputHandler extends Handler {
	final SafeInput activity;
	SafeInputHandler(SafeInput activity){
		this.activity = activity;
	}
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		activity.dispatchMessage(msg);
	}
}
