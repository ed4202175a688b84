/*
 * Receives location updates from the location client, and only the AMapLocation overload acts on
 * them. The plain Location callback and the provider events do nothing. A non-null fix is stored
 * on the activity, drawn in the web view with showPosition and used for a nearby search with no
 * keyword.
 */
package com.icbc.coolpad;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

class MapLocationCallback implements AMapLocationListener {
	final ICBCMapActivity activity;

	private final LocationManagerProxy locationClient;

	private final Thread thread;

	MapLocationCallback(ICBCMapActivity activity, LocationManagerProxy locationClient, Thread thread) {
		this.activity = activity;
		this.locationClient = locationClient;
		this.thread = thread;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}

	public void onLocationChanged(Location location) {
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		if (location != null) {
			activity.currentLocation = location;
			activity.curLat = location.getLatitude();
			activity.curLong = location.getLongitude();
			activity.mapWebView.loadUrl("javascript:showPosition(" + activity.curLat + ","
					+ activity.curLong + ")");
			activity.searchNearby("");
			// Unregisters the activity's listener and interrupts the timeout thread, which then
			// returns without posting its fallback message.
			locationClient.removeUpdates(activity.amapLocationListener);
			thread.interrupt();
		}
	}
}
