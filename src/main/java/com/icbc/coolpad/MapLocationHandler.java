/*
 * Handles messages for the map activity: code 0 asks it for the current location, and any other
 * code is ignored.
 */
package com.icbc.coolpad;

import android.os.Handler;
import android.os.Message;

class MapLocationHandler extends Handler {
    final ICBCMapActivity activity;

    MapLocationHandler(ICBCMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0)
            activity.getCurLocation();
    }
}
