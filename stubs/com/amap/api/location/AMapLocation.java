package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK 1.x (outside code): a location fix as the SDK hands it on.
 */
public class AMapLocation extends Location {

	public AMapLocation(Location location) {
		super(location);
	}
}
