package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the AMap location SDK 1.x (outside code): serves the "lbs" provider from
 * Android's LocationManager (network provider) and hands each fix on as an AMapLocation.
 */
public class LocationManagerProxy {

	private final LocationManager manager;
	private final Map<AMapLocationListener, LocationListener> adapters = new HashMap<AMapLocationListener, LocationListener>();

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		LocationListener adapter = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		};
		adapters.put(listener, adapter);
		// This stub ignores the provider argument and always uses Android's network provider,
		// unlike the AMap SDK, which serves the provider it is given, such as GPS.
		manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, minDistance, adapter, Looper.getMainLooper());
	}

	public void removeUpdates(AMapLocationListener listener) {
		LocationListener adapter = adapters.remove(listener);
		if (adapter != null) {
			manager.removeUpdates(adapter);
		}
	}

	public AMapLocation getLastKnownLocation(String provider) {
		Location location = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		return location == null ? null : new AMapLocation(location);
	}
}
