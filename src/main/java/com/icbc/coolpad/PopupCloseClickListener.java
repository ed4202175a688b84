/*
 * Closes the collection edit popup and returns to the plain collection list.
 */
package com.icbc.coolpad;

import android.view.View;

class PopupCloseClickListener implements View.OnClickListener {
	final ICBCMapActivity activity;

	PopupCloseClickListener(ICBCMapActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.collectionEditPopup.dismiss();
		activity.showCollectionList();
	}
}
