package com.milerex;

import android.view.View;

/**
 * Opens the keyboard of the password field each time it gains focus.
 */
class SafeInputFocusListener implements View.OnFocusChangeListener {
	final SafeInput activity;
	SafeInputFocusListener(SafeInput activity){
		this.activity = activity;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.passEdit.openKeyBoard();
		}
	}
}
