/*
 * Sets the shared homeFlag parameter to 1, then re-initialises the left panel with the stored text
 * and the argument 0, where SearchRunnable passes 1.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

class SetHomeFlagRunnable implements Runnable {
	final MainActivity.AndroidInterface owner;
	private final String textToSearch;

	SetHomeFlagRunnable(MainActivity.AndroidInterface androidInterface, String textToSearch) {
		this.owner = androidInterface;
		this.textToSearch = textToSearch;
	}

	@Override
	public void run() {
		CoolPadState.putParam("homeFlag", "1");// 设置homeFlag参数 置1

		owner.activity.leftPanelView.init(textToSearch, 0);
	}
}
