package com.icbc.coolpad;

import android.view.View;
import android.widget.ListView;

class ClearMarkersClickListener implements View.OnClickListener {
    final ICBCMapActivity activity;
    private final ListView listView;

    ClearMarkersClickListener(ICBCMapActivity activity, ListView listView) {
        this.activity = activity;
        this.listView = listView;
    }

    @Override
    public void onClick(View v) {
        // A zero count means nothing is shown, so the click then does nothing.
        if (activity.netCount != 0) {
            listView.setAdapter(null);
            activity.netCount = 0;
            activity.mapWebView.loadUrl("javascript:clearMarkers()");
        }
    }
}
