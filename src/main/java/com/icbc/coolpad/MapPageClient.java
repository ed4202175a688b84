package com.icbc.coolpad;

import android.os.Handler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web view client that starts map initialisation after the local map page loads.
 */
class MapPageClient extends WebViewClient {
	final ICBCMapActivity activity;
	private final Handler handler;

	MapPageClient(ICBCMapActivity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// once the local map page has loaded, start the worker that reports back through the handler
		if (url.equals("file:///android_asset/mapView.jsp")) {
			// Only the bundled map page triggers the worker; other pages loaded later do not.
			new MapInitThread(this, handler).start();
		}
	}
}
