package com.icbc.coolpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.icbc.android.R;
import com.icbc.coolpad.terminal.TerminalInfo;

// ArrayAdapter that displays saved collection (marked place) names and
// forwards alias clicks to the map page via JavaScript.
class CollectionAdapter extends ArrayAdapter<TerminalInfo> {
	/**
	 * Used only in getView to inflate a row when there is no recycled view.
	 */
	private final LayoutInflater inflater;

	final ICBCMapActivity activity;

	// Builds the adapter around the already-queried collection rows.
	// @param context context for the adapter
	// @param resource list row layout resource
	// @param textViewResourceId TextView id inside the row layout
	// @param objects collection snapshot to display
	// @param inflater inflater used to render rows
	CollectionAdapter(ICBCMapActivity activity, Context context, int resource,
					  int textViewResourceId, TerminalInfo[] objects,
					  LayoutInflater inflater) {
		super(context, resource, textViewResourceId, objects);
		this.activity = activity;
		this.inflater = inflater;
	}

	// Recycles row views and wires the alias click listener for every row.
	// @param position row index in the adapter's data set
	// @param convertView recycled row view, or null to inflate a new one
	// @param parent parent view group used when inflating a new row
	// @return the populated row view
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView alias = null;
		// Row views are inflated once and reused; the TextView is kept as the tag to avoid
		// repeated lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.colleciton_item, parent,
					false);
			alias = (TextView) convertView.findViewById(R.id.collection_alias);
			convertView.setTag(alias);
		} else {
			alias = (TextView) convertView.getTag();
		}
		// Text comes from activity.collectionList by position, not the adapter's array, so both
		// must hold the same rows.
		alias.setText(activity.collectionList[position].getTerminalId());
		// A new listener is set on every bind, so a recycled row never keeps the position it had
		// before.
		CollectionItemClickListener listener = new CollectionItemClickListener(
				this, position);
		alias.setOnClickListener(listener);
		return convertView;
	}
}
