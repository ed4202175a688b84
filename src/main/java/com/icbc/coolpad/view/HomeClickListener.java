/*
 * Home button handler that branches on the session id held in CoolPadState.
 */
package com.icbc.coolpad.view;

import android.view.View;

/**
 * 标题菜单主页点击监听器
 */
class HomeClickListener implements View.OnClickListener {
	final TitleMenuBar menuBar;
    
	HomeClickListener(TitleMenuBar menuBar) {
		this.menuBar = menuBar;
	}
	public void onClick(View view) {
		//判断是否登录
		if(!com.icbc.coolpad.util.CoolPadState.getSessionId().equals("")){
			//标题是否在主页交易标记
			com.icbc.coolpad.util.CoolPadState.putParam("homeFlag", "1");
			// A non-empty session sets homeFlag to 1, then asks the interface for first menu 01
			// with empty second and third ids.
			menuBar.androidInterface.CI00006Handler("{'firstMenuId':'01','secondMenuId':'','thirdMenuId':''}");
		}
		else
		{
			//跳转登录页面
			menuBar.androidInterface.CI00022Handler(null);
			// Without a session, CI00022Handler is called with null before CI00011Handler gets
			// actType 1.
			menuBar.androidInterface.CI00011Handler("{\"actType\":\"1\"}");
		}	    
	 }
}
