/*
 * Fills each list row with the name and address of one terminal and makes a tap on the row center
 * the map on it. Rows are reused through the ListItemHolder kept in each view's tag.
 */
package com.icbc.coolpad;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.icbc.android.R;
import com.icbc.coolpad.terminal.TerminalInfo;

class PlaceListAdapter extends ArrayAdapter<TerminalInfo> {
    final ICBCMapActivity activity;
    private final LayoutInflater inflater;

    /**
     * objects gives ArrayAdapter its item count, while getView reads the activity's netList. Both
     * must therefore hold the same entries in the same order, or getView shows the wrong terminal
     * or goes past the array end.
     */
    PlaceListAdapter(ICBCMapActivity activity, Context context, int resource, int textViewResourceId, TerminalInfo[] objects, LayoutInflater inflater) {
        super(context, resource, textViewResourceId, objects);
        this.activity = activity;

		this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListItemHolder viewHolder;
        // A recycled row already has its holder in the tag, so the view lookups run only once per
        // inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem, parent, false);
            viewHolder = new ListItemHolder();
            viewHolder.container = (LinearLayout) convertView.findViewById(R.id.list_one_item);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
			viewHolder.addressView = (TextView) convertView.findViewById(R.id.item_address);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ListItemHolder) convertView.getTag();
        }
        TerminalInfo netInfo = activity.netList[position];
        viewHolder.nameView.setText(netInfo.getName());
        viewHolder.addressView.setText(netInfo.getAddress());
        // A new listener is set on each bind, so a reused row centers on its current position and
        // not on the one it first showed.
        viewHolder.container.setOnClickListener(new MapCenterClickListener(this, position));
        return convertView;
    }
}
