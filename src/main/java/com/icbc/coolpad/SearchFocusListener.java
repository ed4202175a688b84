/*
 * Manages the keyword field's hint by focus. On losing focus with no text it restores a hint and
 * hides the keyboard. In every other case it clears the hint.
 */
package com.icbc.coolpad;

import android.view.View;

import com.icbc.coolpad.util.CoolPadState;

class SearchFocusListener implements View.OnFocusChangeListener {
	final ICBCMapActivity activity;

	SearchFocusListener(ICBCMapActivity activity) {
		this.activity = activity;
	}

	public void onFocusChange(View v, boolean hasFocus) {
		String text = "";
		if (!hasFocus) {
			try {
				text = activity.keyWordEdit.getText().toString();
			} catch (Exception e) {
			}
			if (text == null || "".equals(text)) {
				activity.keyWordEdit.setHint("\u793a\u4f8b\u673a\u6784");
				activity.inputMethodManager.hideSoftInputFromWindow(
						activity.keyWordEdit.getWindowToken(), 0);
				try {
					// Blocks the calling thread for 100 ms after hiding the keyboard, and an
					// interrupt is only logged.
					Thread.sleep(100);
				} catch (InterruptedException e) {
					CoolPadState.log("Exception", e.toString());
				}
			} else {
				activity.keyWordEdit.setHint(null);
			}
		} else {
			activity.keyWordEdit.setHint(null);
		}
	}
}
