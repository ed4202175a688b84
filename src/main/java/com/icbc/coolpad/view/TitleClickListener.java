/*
 * Click listener attached to the title layout; its onClick takes no action.
 */
package com.icbc.coolpad.view;

import android.view.View;

/**
 * 标题菜单主点击监听器
 */
class TitleClickListener implements View.OnClickListener {
	final TitleMenuBar menuBar;
    
	TitleClickListener(TitleMenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void onClick(View view) {
	 }
}
