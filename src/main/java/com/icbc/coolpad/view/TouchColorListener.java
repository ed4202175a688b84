/*
 * Shared touch listener that darkens a button's background with focusMatrix while it is pressed,
 * and restores blurMatrix, the identity, on release or cancel.
 */
package com.icbc.coolpad.view;

import android.graphics.ColorMatrixColorFilter;
import android.view.MotionEvent;
import android.view.View;

/**
 * 按钮按下获得焦点滤色处理
 */
class TouchColorListener implements View.OnTouchListener {
	final TitleMenuBar menuBar;
	
	TouchColorListener(TitleMenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public boolean onTouch(View v,MotionEvent event) 
	{
		// The filter is applied on press and removed on release or cancel.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(menuBar.focusMatrix));
			v.setBackgroundDrawable(v.getBackground());
			// invalidate forces a redraw so the filter change shows at once.
			v.invalidate();
		}
		else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) 
		{
			v.getBackground().setColorFilter(new ColorMatrixColorFilter(menuBar.blurMatrix));
			v.setBackgroundDrawable(v.getBackground());
			v.invalidate();
		}
		// Returning false lets the view handle the touch itself, so its click listener still
		// fires.
		return false;
	}
}
