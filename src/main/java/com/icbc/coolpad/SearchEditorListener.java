/*
 * Starts a keyword search when the keyboard's search action fires, or shows a prompt message if
 * the field is empty.
 */
package com.icbc.coolpad;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchEditorListener implements TextView.OnEditorActionListener {
	final ICBCMapActivity activity;

	SearchEditorListener(ICBCMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			String text = "";
			try {
				text = activity.keyWordEdit.getText().toString();
			} catch (Exception e) {
			}

			if (text != null && !"".equals(text)) {
				activity.searchNearby(text);
			} else {
				activity.showMessage("\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u8bcd\uff01");
			}
		}
		// Returning false leaves the action to the editor's default handling.
		return false;
	}
}
