package com.icbc.coolpad;

import android.os.Handler;
import android.os.Message;

class MapLocationHandler extends Handler {
    final ICBCMapActivity activity;

    MapLocationHandler(ICBCMapActivity paramICBCMapActivity) {
        this.activity = paramICBCMapActivity;
    }

    @Override
    public void handleMessage(Message paramMessage) {
        if (paramMessage.what == 0)
            activity.getCurLocation();
    }
}
