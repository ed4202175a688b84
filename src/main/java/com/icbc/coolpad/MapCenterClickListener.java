/*
 * Centers the map on one list entry when clicked, by running page JavaScript. Position 3 runs
 * setMapCenter(nets[3].lat, nets[3].long).
 */
package com.icbc.coolpad;

import android.view.View;

class MapCenterClickListener implements View.OnClickListener {
    final PlaceListAdapter adapter;
    private final int position;

    MapCenterClickListener(final PlaceListAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        adapter.activity.mapWebView.loadUrl("javascript:setMapCenter(nets[" + this.position + "].lat, nets[" + this.position + "].long)");
    }
}
