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
    private final JsonConfig requestParams;
    private final LocationManagerProxy locationClient;
    private final JsonConfig callbackParams;
    private final Thread waitThread;

    LocationCallback(MainActivity.AndroidInterface interface_, JsonConfig req, LocationManagerProxy client,
                     JsonConfig callback, Thread thr) {
        this.androidInterface = interface_;
        this.requestParams = req;
        this.locationClient = client;
        this.callbackParams = callback;
        this.waitThread = thr;
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            requestParams.put("openFlag", "1");
            requestParams.put("lat", amapLocation.getLatitude());
            requestParams.put("lng", amapLocation.getLongitude());
            locationClient.removeUpdates(androidInterface.activity.locationListener);
        }
        else {
            requestParams.put("openFlag", "2");
            requestParams.put("lat", "");
            requestParams.put("lng", "");
        }
        String respCallback = null;
        if (callbackParams.has("responseCallBack")) {
            respCallback = "javascript:" + callbackParams.getString("responseCallBack") + "(";
        }
        if (respCallback != null) {
            String corrected = respCallback + requestParams.toString() + ")";
            CoolPadState.getWebView().loadUrl(corrected);
        }
        waitThread.interrupt();
    }

    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderDisabled(String provider) {}

    @Override
    public void onProviderEnabled(String provider) {}
}
