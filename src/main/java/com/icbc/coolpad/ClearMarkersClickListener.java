package com.icbc.coolpad;

import android.view.View;
import android.widget.ListView;

class ClearMarkersClickListener implements View.OnClickListener {
    final ICBCMapActivity activity;
    private final ListView listView;

    ClearMarkersClickListener(ICBCMapActivity paramICBCMapActivity, ListView paramListView) {
        this.activity = paramICBCMapActivity;
        listView = paramListView;
    }

    @Override
    public void onClick(View paramView) {
        if (activity.netCount != 0) {
            listView.setAdapter(null);
            activity.netCount = 0;
            activity.mapWebView.loadUrl("javascript:clearMarkers()");
        }
    }
}
