/*
 * When run, loads the stored URL into MainActivity's static mainWebView.
 */
package com.icbc.coolpad;

class LoadMainUrlRunnable implements Runnable {
	final MainActivity.AndroidInterface owner;
	private final String url;

	LoadMainUrlRunnable(MainActivity.AndroidInterface androidInterface, String url) {
		this.owner = androidInterface;
		this.url = url;
	}

	@Override
	public void run() {
		MainActivity.mainWebView.loadUrl(url);
	}
}
