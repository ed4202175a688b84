/*
 * A Runnable that loads its URL into the shared web view. Any exception this throws, including one
 * from a missing view, is caught and ignored.
 */
package com.icbc.coolpad.view;

import com.icbc.coolpad.util.CoolPadState;

/**
 * 换肤后通知当前页面更换按钮样式
 */
class ChangeStyleTask implements Runnable {
	final BottomButtonClickListener listener;
	private final String url;

	ChangeStyleTask(BottomButtonClickListener listener, String url) {
		this.listener = listener;
		this.url = url;
	}

	@Override
	public void run() {
		try {
			CoolPadState.getWebView().loadUrl(url);
		} catch (Exception e) {
		}
	}
}
