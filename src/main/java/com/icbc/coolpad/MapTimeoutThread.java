/*
 * Waits 20 seconds, then posts message 0 to the given handler. An interrupt during the wait ends
 * the thread without posting.
 */
package com.icbc.coolpad;

import android.os.Handler;

class MapTimeoutThread extends Thread {
	final ICBCMapActivity activity;

	private final Handler handler;

	MapTimeoutThread(ICBCMapActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void run() {
		try {
			Thread.sleep(20000);
		} catch (InterruptedException e) {
			return;
		}
		handler.sendEmptyMessage(0);
	}
}
