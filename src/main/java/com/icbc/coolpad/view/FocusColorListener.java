/*
 * Focus listener shared by TitleMenuBar's buttons: gaining focus filters the background with the
 * bar's focusMatrix, and losing it restores blurMatrix, the identity matrix.
 */
package com.icbc.coolpad.view;

import android.graphics.ColorMatrixColorFilter;
import android.view.View;

/**
 * 按钮获得焦点滤色处理
 */
class FocusColorListener implements View.OnFocusChangeListener {
	final TitleMenuBar menuBar;
	
	FocusColorListener(TitleMenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void onFocusChange(View view, boolean isfocus) {
		if(isfocus)
		{
			// focusMatrix lowers each colour channel by 50 and halves alpha, so a red of 200
			// becomes 150.
			view.getBackground().setColorFilter(new ColorMatrixColorFilter(menuBar.focusMatrix));
			view.setBackgroundDrawable(view.getBackground());
		}
	  else
	  {
			view.getBackground().setColorFilter(new ColorMatrixColorFilter(menuBar.blurMatrix));
			view.setBackgroundDrawable(view.getBackground());
	  }
	    
 }
}
