/*
 * Handles the timeout message on the main thread by falling back to the location client's last
 * known position when no live fix has arrived. It re-enables the keyword field, then either
 * reports failure or centres the web map and runs a nearby search with no keyword.
 */
package com.icbc.coolpad;

import android.os.Handler;
import android.os.Message;

import com.amap.api.location.LocationManagerProxy;

class LocationHandler extends Handler {
	final ICBCMapActivity activity;

	private final LocationManagerProxy locationClient;

	LocationHandler(ICBCMapActivity activity, LocationManagerProxy locationClient) {
		this.activity = activity;
		this.locationClient = locationClient;
	}

	@Override
	public void handleMessage(Message msg) {
		activity.keyWordEdit.setEnabled(true);
		if (msg.what == 0) {
			activity.currentLocation = locationClient
					.getLastKnownLocation("lbs");
			if ((activity.currentLocation == null)
					|| ((int) (activity.currentLocation.getLatitude()) == 0)) {
				activity.handler.sendEmptyMessage(2);
				activity.showMessage("\u65e0\u6cd5\u83b7\u53d6\u60a8\u7684\u4f4d\u7f6e");
			} else {
				activity.curLat = activity.currentLocation.getLatitude();
				activity.curLong = activity.currentLocation.getLongitude();
				activity.mapWebView.loadUrl("javascript:showPosition(" + activity.curLat + ","
						+ activity.curLong + ")");
				activity.searchNearby("");
			}
		}
	}
}
