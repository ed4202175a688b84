package com.icbc.coolpad;

/**
 * Posted runnable that scrolls the left panel to item i, run on whichever thread the post targets.
 */
class ScrollItemRunnable implements Runnable {
	final MainActivity.AndroidInterface owner;
	private final int i;

	ScrollItemRunnable(MainActivity.AndroidInterface androidInterface, int i) {
		this.owner = androidInterface;
		this.i = i;
	}

	@Override
	public void run() {
		owner.activity.leftPanelView.loadIcons(i);
	}
}
