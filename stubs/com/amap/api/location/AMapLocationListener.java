package com.amap.api.location;

import android.location.LocationListener;

/**
 * Stand-in for the AMap location SDK 1.x (outside code): the listener that gets the fixes.
 */
public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
