/*
 * Posted after a back step; it calls the current web view's backLoad and backPubLoad script
 * functions and swallows any script or Java error.
 */
package com.icbc.coolpad.view;

import com.icbc.coolpad.util.CoolPadState;

class BackLoadTask implements Runnable {
	final ICBCWebViewList webViewList;

	BackLoadTask(ICBCWebViewList list) {
		super();
		webViewList = list;
	}

	public void run() {
		try {
			CoolPadState.getWebView().loadUrl("javascript:try{backLoad()}catch(e){}");
			CoolPadState.getWebView().loadUrl("javascript:try{backPubLoad()}catch(e){}");
		} catch (Exception e) {
		}
	}
}
