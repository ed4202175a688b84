package com.milerex;

import android.view.View;

/**
 * Opens the keyboard of the password field each time it gains focus.
 */
class SafeInput1FocusListener implements View.OnFocusChangeListener {
	final SafeInput1 activity;
	SafeInput1FocusListener(SafeInput1 activity){
		this.activity = activity;
	}
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.passEdit.openKeyBoard();
		}
	}
}
