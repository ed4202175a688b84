package com.icbc.coolpad;

/**
 * Posted runnable that scrolls the left panel to item skinId, run on whichever thread the post targets.
 */
class ScrollItemRunnable implements Runnable {
	final MainActivity.AndroidInterface owner;
	private final int skinId;

	ScrollItemRunnable(MainActivity.AndroidInterface androidInterface, int skinId) {
		this.owner = androidInterface;
		this.skinId = skinId;
	}

	@Override
	public void run() {
		owner.activity.leftPanelView.loadIcons(skinId);
	}
}
