/*
 * Sends the tapped collection entry to the map page's showCollection, passing index, type,
 * longitude and latitude in that order. The values are read from activity.collectionList at click
 * time.
 */
package com.icbc.coolpad;

import android.view.View;

class CollectionItemClickListener implements View.OnClickListener {
	final CollectionAdapter adapter;
	private final int index;

	CollectionItemClickListener(CollectionAdapter adapter, int index) {
		this.adapter = adapter;
		this.index = index;
	}

	@Override
	public void onClick(View v) {
		adapter.activity.mapWebView.loadUrl("javascript:showCollection("
				+ index + "," + adapter.activity.collectionList[index].getType() + ","
				+ adapter.activity.collectionList[index].getLongitude() + ","
				+ adapter.activity.collectionList[index].getLatitude() + ")");

	}
}
