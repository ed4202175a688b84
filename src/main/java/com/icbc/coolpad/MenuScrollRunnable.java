package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

/**
 * Posted runnable that auto-scrolls the head pop view title to index i.
 */
class MenuScrollRunnable implements Runnable {
	final MainActivity.AndroidInterface owner;
	private final int i;

	MenuScrollRunnable(MainActivity.AndroidInterface androidInterface, int i) {
		this.owner = androidInterface;
		this.i = i;
	}

	@Override
	public void run() {
		// Any exception is logged and swallowed, so a bad index never propagates to the posting
		// looper.
		try {
			owner.activity.headPopView.scrollMenus(i);
		} catch (Exception e) {
			CoolPadState.log("menuTitleAutoScroll error", e.toString());
		}
	}
}
