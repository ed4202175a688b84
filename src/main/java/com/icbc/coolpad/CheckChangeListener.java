/*
 * Shows a row's delete label while its check box is ticked and hides it when the box is unticked.
 */
package com.icbc.coolpad;

import android.view.View;
import android.widget.CompoundButton;

class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
	final CollectionEditAdapter adapter;
	private final CheckBoxItemHolder holder;

	CheckChangeListener(CollectionEditAdapter adapter, CheckBoxItemHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			holder.deleteView.setVisibility(View.VISIBLE);
		} else {
			// GONE rather than INVISIBLE, so the hidden label takes no space in the row.
			holder.deleteView.setVisibility(View.GONE);
		}
	}

}
