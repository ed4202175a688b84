/*
 * Gives the touched view focus on press and on release if it lacks focus, and returns false so the
 * view still handles the touch itself.
 */
package com.icbc.coolpad.view;

import android.view.MotionEvent;
import android.view.View;

class WebViewTouchListener implements View.OnTouchListener{
final ICBCWebView webView;
	
	WebViewTouchListener(ICBCWebView webview)
	{
		this.webView = webview;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN :
			if(!v.hasFocus()){
				v.requestFocus();
			}
			break;
		case MotionEvent.ACTION_UP :
			if(!v.hasFocus()){
				v.requestFocus();
			}
			break;
		}
		return false;
	}
	
}
