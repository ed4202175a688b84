package com.icbc.coolpad;

import android.os.Handler;

/**
 * Worker started once the map page has loaded: sends message 0, which starts the location.
 */
class MapInitThread extends Thread {
	final MapPageClient client;

	private final Handler handler;

	MapInitThread(MapPageClient client, Handler handler) {
		this.client = client;
		this.handler = handler;
	}

	public void run() {
		// Message 0 is the only code MapLocationHandler acts on; it calls getCurLocation.
		handler.sendEmptyMessage(0);
	}
}
