package com.icbc.coolpad;

import android.view.View;

class MapCenterClickListener implements View.OnClickListener {
    final PlaceListAdapter adapter;
    private final int position;

    MapCenterClickListener(final PlaceListAdapter paramPlaceListAdapter, int paramInt) {
        this.adapter = paramPlaceListAdapter;
        this.position = paramInt;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.mapWebView.loadUrl("javascript:setMapCenter(nets[" + this.position + "].lat, nets[" + this.position + "].long)");
    }
}
