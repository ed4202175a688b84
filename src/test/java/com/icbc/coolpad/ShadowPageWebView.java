package com.icbc.coolpad;

import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host's web engine for the start and the tests: a page posted to a WebView is recorded as
 * its loaded URL and reports started and finished to the view's client, as a page load does.
 */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {

	@RealObject
	WebView view;

	/** The body of the last page posted. */
	public String postData;

	/**
	 * Keeps the body, loads the URL, then calls onPageStarted before onPageFinished as a real load
	 * does. With no client, only the URL and body are kept.
	 */
	@Implementation
	protected void postUrl(String url, byte[] postData) {
		this.postData = new String(postData);
		loadUrl(url);
		if (getWebViewClient() != null) {
			getWebViewClient().onPageStarted(view, url, null);
			getWebViewClient().onPageFinished(view, url);
		}
	}
}
