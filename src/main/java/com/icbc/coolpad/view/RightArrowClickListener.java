/*
 * Right arrow handler: scrolls the strip 100 pixels right and refreshes arrows and popup.
 */
package com.icbc.coolpad.view;

import android.view.View;

/**
 * 标题菜单右箭头滚动点击监听器
 */
class RightArrowClickListener implements View.OnClickListener {
	final TitleMenuBar menuBar;
    
	RightArrowClickListener(TitleMenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void onClick(View view) {
		menuBar.menuScrollView.smoothScrollBy(100, 0);
		// scrollTitle adds 100 to the current scroll to predict where the animated scroll ends.
		menuBar.self.scrollTitle(100,false,true);
	 }
}
