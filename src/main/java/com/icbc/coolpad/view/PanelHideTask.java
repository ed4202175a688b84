/*
 * Sends the JSON {"showflag":"2"} through the panel's androidInterface when run.
 */
package com.icbc.coolpad.view;

/**
 * 弹出二三级导航菜单后延迟1秒执行的任务，调用CI00035Handler
 */
class PanelHideTask implements Runnable {
final PanelTouchListener listener;
	
	PanelHideTask(PanelTouchListener listener){
		this.listener = listener;
	}

	@Override
	public void run() {
		listener.panel.androidInterface.CI00035Handler("{\"showflag\":\"2\"}");
	}
    
}
