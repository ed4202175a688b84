/*
 * When run, re-initialises the left panel with an empty search text and the argument 1, the same
 * call SearchRunnable makes with real text.
 */
package com.icbc.coolpad;

class ClearSearchRunnable implements Runnable {
	final MainActivity.AndroidInterface owner;

	ClearSearchRunnable(MainActivity.AndroidInterface androidInterface) {
		this.owner = androidInterface;
	}

	@Override
	public void run() {
		owner.activity.leftPanelView.init("", 1);
	}
}
