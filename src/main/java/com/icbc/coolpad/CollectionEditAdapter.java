/*
 * Binds the collection entries held by the activity into editable rows, each with a check box, a
 * delete label and an alias label. Row views are inflated once and reused through a holder stored
 * as the view tag. On every bind, fresh listeners are attached so that clicks reach
 * CheckChangeListener and ItemActionClickListener with the current position.
 */
package com.icbc.coolpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.icbc.android.R;
import com.icbc.coolpad.terminal.TerminalInfo;

class CollectionEditAdapter extends ArrayAdapter<TerminalInfo> {

	private final LayoutInflater inflater;

	final ICBCMapActivity activity;

	CollectionEditAdapter(ICBCMapActivity activity, Context context,
			int resource, int textViewResourceId, TerminalInfo[] objects,
			LayoutInflater inflater) {
		super(context, resource, textViewResourceId, objects);
		this.activity = activity;
		this.inflater = inflater;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 如果不是第一次就不进入
		CheckBoxItemHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.col_item_edit, parent,
					false);
			holder = new CheckBoxItemHolder();
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.col_edit_check);
			holder.deleteView = (TextView) convertView.findViewById(R.id.delete);
			holder.aliasView = (TextView) convertView
					.findViewById(R.id.col_edit_alias);
			convertView.setTag(holder);
		} else {

			// A recycled view already carries its holder, so the findViewById lookups are not
			// repeated.
			holder = (CheckBoxItemHolder) convertView.getTag();
		}
		// Rows read from activity.collectionList, not from the array given to the superclass. Both
		// must hold the same entries in the same order, or labels and positions will disagree.
		final TerminalInfo terminalInfo = activity.collectionList[position];
		holder.aliasView.setText(terminalInfo.getTerminalId());

		// Listeners are replaced on every bind, so a recycled row never acts on its previous
		// position; the box starts unchecked, which hides the delete action.
		holder.checkBox.setOnCheckedChangeListener(new CheckChangeListener(
				this, holder));
		holder.checkBox.setChecked(false);
		ItemActionClickListener itemActionListener = new ItemActionClickListener(
				this, position);
		holder.deleteView.setOnClickListener(itemActionListener);
		holder.aliasView.setOnClickListener(itemActionListener);
		return convertView;
	}
}
