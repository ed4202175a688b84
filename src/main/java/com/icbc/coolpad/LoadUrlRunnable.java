/*
 * Loads the stored URL into MainActivity's subWebView while CoolPadState.useLoginUrl is true, and
 * otherwise into the view currently shown by coverController. The flag is read when run executes.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

class LoadUrlRunnable implements Runnable {
	final MainActivity.AndroidInterface owner;
	private final String url;

	LoadUrlRunnable(MainActivity.AndroidInterface androidInterface, String url) {
		this.owner = androidInterface;
		this.url = url;
	}

	@Override
	public void run() {
		if (CoolPadState.useLoginUrl == true)
			MainActivity.subWebView.loadUrl(url);
		else
			MainActivity.coverController.getCurrentView().loadUrl(url);
	}
}
