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

    PlaceListAdapter(ICBCMapActivity activity, Context paramContext, int paramInt1, int paramInt2, TerminalInfo[] paramArrayOfTerminalInfo, LayoutInflater paramLayoutInflater) {
        super(paramContext, paramInt1, paramInt2, paramArrayOfTerminalInfo);
        this.activity = activity;

		inflater = paramLayoutInflater;
    }

    @Override
    public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        ListItemHolder viewHolder;
        if (paramView == null) {
            paramView = inflater.inflate(R.layout.listitem, paramViewGroup, false);
            ListItemHolder localListItemHolder = new ListItemHolder();
            localListItemHolder.container = ((LinearLayout) paramView.findViewById(R.id.list_one_item));
            localListItemHolder.nameView = ((TextView) paramView.findViewById(R.id.item_name));
			localListItemHolder.addressView = ((TextView) paramView.findViewById(R.id.item_address));
            paramView.setTag(localListItemHolder);
            viewHolder = localListItemHolder;
        } else {
            viewHolder = (ListItemHolder) paramView.getTag();
        }
        TerminalInfo netInfo = activity.netList[paramInt];
        viewHolder.nameView.setText(netInfo.getName());
        viewHolder.addressView.setText(netInfo.getAddress());
        viewHolder.container.setOnClickListener(new MapCenterClickListener(this, paramInt));
        return paramView;
    }
}
