/*
 * Logout button handler that passes actType 1 to the interface's CI00019Handler.
 */
package com.icbc.coolpad.view;

import android.view.View;

/**
 * 标题菜单注销点击监听器
 */
class LogoutClickListener implements View.OnClickListener {
	final TitleMenuBar menuBar;
    
	LogoutClickListener(TitleMenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void onClick(View view) {
			menuBar.androidInterface.CI00019Handler("{\"actType\":\"1\"}");
	 }
}
