package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

/**
 * Posted runnable passing the three tag names to the left panel's selectItem in the same order
 * they were given.
 */
class SelectMenuRunnable implements Runnable {
	final MainActivity.AndroidInterface owner;
	private final String leftScreenTagName;

	private final String mainMenuTagName;

	private final String secondMenuTagName;

	/**
	 * Arguments are stored as given, including null. selectItem gets them unchanged when the
	 * runnable runs later.
	 */
	SelectMenuRunnable(MainActivity.AndroidInterface androidInterface, String leftScreenTagName,
			String mainMenuTagName, String secondMenuTagName) {
		this.owner = androidInterface;
		this.leftScreenTagName = leftScreenTagName;
		this.mainMenuTagName = mainMenuTagName;
		this.secondMenuTagName = secondMenuTagName;
	}

	@Override
	public void run() {
		// Exceptions from selectItem are logged under a generic tag and dropped; the caller
		// never learns of a failure.
		try {
			owner.activity.leftPanelView.selectItem(leftScreenTagName, mainMenuTagName,
					secondMenuTagName);
		} catch (Exception e) {
			CoolPadState.log("Exception", e.toString());
		}

	}
}
