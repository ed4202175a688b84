/*
 * Location listener that reports a single fix back to a page script. On a fix it writes openFlag 1
 * and the latitude and longitude into the shared response JsonConfig and stops updates. On a null
 * location it writes openFlag 2 with empty coordinates. It then calls the JavaScript function
 * named by responseCallBack, if one is given, and interrupts the waiting thread. A TimeoutThread
 * in that role returns without posting its timeout message.
 */
package com.icbc.coolpad;

import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.json.JsonConfig;

class LocationCallback implements AMapLocationListener {
    final MainActivity.AndroidInterface androidInterface;
    private final JsonConfig responseParams;
    private final LocationManagerProxy locationClient;
    private final JsonConfig requestParams;
    private final Thread waitThread;

    LocationCallback(MainActivity.AndroidInterface androidInterface, JsonConfig responseParams, LocationManagerProxy locationClient,
                     JsonConfig requestParams, Thread waitThread) {
        this.androidInterface = androidInterface;
        this.responseParams = responseParams;
        this.locationClient = locationClient;
        this.requestParams = requestParams;
        this.waitThread = waitThread;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            responseParams.put("openFlag", "1");
            responseParams.put("lat", amapLocation.getLatitude());
            responseParams.put("lng", amapLocation.getLongitude());
            // Updates are removed only after a real fix; a null location leaves updates running.
            locationClient.removeUpdates(androidInterface.activity.locationListener);
        }
        else {
            responseParams.put("openFlag", "2");
            responseParams.put("lat", "");
            responseParams.put("lng", "");
        }
        String respCallback = null;
        if (requestParams.has("responseCallBack")) {
            // The call is built as javascript:name( and closed after the JSON: a callback named cb
            // gives javascript:cb({...}).
            respCallback = "javascript:" + requestParams.getString("responseCallBack") + "(";
        }
        if (respCallback != null) {
            CoolPadState.getWebView().loadUrl(respCallback + responseParams.toString() + ")");
        }
        // The interrupt happens on both branches, even when no callback name was given.
        waitThread.interrupt();
    }

    /**
     * This overload and the provider callbacks are left empty; only the AMapLocation overload does
     * any work.
     */
    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}
}
