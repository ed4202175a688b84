/*
 * Saves a new alias for an existing collection entry. It hides the keyboard, sets the text on the
 * TerminalInfo, updates the database row keyed by its sequence rather than inserting, then
 * rebuilds the edit list to show the new name.
 */
package com.icbc.coolpad;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.icbc.coolpad.terminal.TerminalInfo;

class EditSaveClickListener implements View.OnClickListener {
	final ICBCMapActivity activity;
	private final InputMethodManager inputManager;
	private final EditText editText;
	private final TerminalInfo item;

	EditSaveClickListener(ICBCMapActivity activity, InputMethodManager inputManager, EditText editText,
			TerminalInfo item) {
		this.activity = activity;
		this.inputManager = inputManager;
		this.editText = editText;
		this.item = item;
	}

	@Override
	public void onClick(View v) {
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		item.setTerminalId(editText.getText().toString());
		activity.collectionDbHelper.updateAlias(activity.database, item.getSequence(),
				editText.getText().toString());
		activity.showCollectionEdit();
	}
}
