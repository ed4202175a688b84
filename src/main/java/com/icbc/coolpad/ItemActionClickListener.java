/*
 * Routes taps in a collection edit row by view id. Delete removes the database row by sequence and
 * redraws the list. The alias label closes the edit popup and opens alias editing with 1 and a
 * zero point.
 */
package com.icbc.coolpad;

import android.view.View;

import com.icbc.android.R;

class ItemActionClickListener implements View.OnClickListener {
	final CollectionEditAdapter adapter;
	private final int position;

	ItemActionClickListener(CollectionEditAdapter adapter, int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.delete) {
			adapter.activity.collectionDbHelper.deleteItem(adapter.activity.database,
					adapter.activity.collectionList[position].getSequence());
			adapter.activity.showCollectionEdit();
		} else
		if (v.getId()==R.id.col_edit_alias) {
			adapter.activity.collectionEditPopup.dismiss();
			adapter.activity.showAliasEdit(adapter.activity.collectionList[position], 1, 0,
					0);
		}
	}
}
