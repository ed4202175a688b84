/*
 * Loads the stored URL into whichever WebView CoolPadState.getWebView returns at the moment run
 * executes, not when the runnable is created.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

// 更换webView中的url
class LoadUrlInWebViewRunnable implements Runnable {
	final MainActivity.AndroidInterface owner;
	private final String url;

	LoadUrlInWebViewRunnable(MainActivity.AndroidInterface androidInterface, String url) {
		this.owner = androidInterface;
		this.url = url;
	}

	@Override
	public void run() {
		CoolPadState.getWebView().loadUrl(url);
	}
}
