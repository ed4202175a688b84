/*
 * When run, re-initialises the left panel with the stored search text and the argument 1.
 */
package com.icbc.coolpad;

class SearchRunnable implements Runnable {
	final MainActivity.AndroidInterface owner;
	private final String textToSearch;

	SearchRunnable(MainActivity.AndroidInterface androidInterface, String textToSearch) {
		this.owner = androidInterface;
		this.textToSearch = textToSearch;
	}

	@Override
	public void run() {

		owner.activity.leftPanelView.init(textToSearch, 1);
	}
}
