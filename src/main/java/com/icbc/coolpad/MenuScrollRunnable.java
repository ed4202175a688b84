package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

/**
 * Posted runnable that auto-scrolls the head pop view title to index position.
 */
class MenuScrollRunnable implements Runnable {
	final MainActivity.AndroidInterface owner;
	private final int position;

	MenuScrollRunnable(MainActivity.AndroidInterface androidInterface, int position) {
		this.owner = androidInterface;
		this.position = position;
	}

	@Override
	public void run() {
		// Any exception is logged and swallowed, so a bad index never propagates to the posting
		// looper.
		try {
			owner.activity.headPopView.scrollMenus(position);
		} catch (Exception e) {
			CoolPadState.log("menuTitleAutoScroll error", e.toString());
		}
	}
}
