/*
 * Clears the web view's loadingDialog reference when that dialog is dismissed, so the view holds
 * no dialog afterward.
 */
package com.icbc.coolpad.view;

import android.content.DialogInterface;

class LoadingDismissListener implements DialogInterface.OnDismissListener{
	final ICBCWebView webView;
	
	LoadingDismissListener(ICBCWebView webView) {
		this.webView = webView;
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		webView.loadingDialog = null;
	}
}
