/*
 * Touch listener set on the scroll view when the strip overflows; each event refreshes arrows and
 * popup through scrollTitle with no offset.
 */
package com.icbc.coolpad.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * 标题菜单滑动监听器
 */
class MenuTouchListener implements View.OnTouchListener {
	final TitleMenuBar menuBar;
	
	MenuTouchListener(TitleMenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public boolean onTouch(View v,MotionEvent event) 
	{
		menuBar.self.scrollTitle(0,false,true);				
		// Returning false leaves the event to the scroll view, so it still scrolls.
		return false;
	}
}
