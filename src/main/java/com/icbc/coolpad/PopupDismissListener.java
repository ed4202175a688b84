/*
 * Whenever a popup closes, hides the soft keyboard tied to the keyword edit box's window.
 */
package com.icbc.coolpad;

import android.widget.PopupWindow;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	final ICBCMapActivity activity;

	PopupDismissListener(ICBCMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onDismiss() {
		activity.inputMethodManager.hideSoftInputFromWindow(
				activity.keyWordEdit.getWindowToken(), 0);
	}
}
