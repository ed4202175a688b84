/*
 * Handles the save and back buttons of the alias dialog for a place being added to the collection.
 * Both paths hide the soft keyboard first. Save writes the typed alias onto the TerminalInfo and
 * inserts it into the database. Back reopens the branch or ATM popup at the recorded point.
 */
package com.icbc.coolpad;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.icbc.android.R;
import com.icbc.coolpad.terminal.TerminalInfo;

class EditDialogClickListener implements View.OnClickListener {
	final ICBCMapActivity activity;
	private final InputMethodManager inputManager;
	private final EditText editText;
	private final TerminalInfo item;
	private final int x;
	private final int y;

	EditDialogClickListener(ICBCMapActivity activity, InputMethodManager inputManager,
			EditText editText, TerminalInfo item, int x, int y) {
		this.activity = activity;
		this.inputManager = inputManager;
		this.editText = editText;
		this.item = item;
		this.x = x;
		this.y = y;

	}

	@Override
	public void onClick(View v) {
		inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		try {
			// Blocks the calling thread for half a second after the keyboard hide request, before
			// any dialog is dismissed. An interrupt ends the wait early and is ignored.
			Thread.sleep(500);
		} catch (InterruptedException e) {
		}
		switch (v.getId()) {
		case R.id.edit_save:
			item.setTerminalId(editText.getText().toString());
			activity.collectionDbHelper.insertItem(activity.database,
					editText.getText().toString(), item);
			activity.aliasPopup.dismiss();
			break;
		case R.id.edit_back:
			// Type 3 reopens the branch popup and type 4 the ATM popup. Any other type reopens
			// nothing, but the dialog is still dismissed.
			if (item.getType() == 3) {
				activity.positionBranchPopup(x, y, 0, 0);
			} else if (item.getType() == 4) {
				activity.positionAtmPopup(x, y, 0, 0);
			}
			activity.aliasPopup.dismiss();
			break;
		}
	}
}
