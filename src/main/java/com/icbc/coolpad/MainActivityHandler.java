/*
 * Handler that passes every message to MainActivity.handleMessage after the base Handler step, so
 * all dispatch logic lives in the activity.
 */
package com.icbc.coolpad;

import android.os.Handler;
import android.os.Message;

class MainActivityHandler extends Handler
{
    final MainActivity activity;

    MainActivityHandler(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        activity.handleMessage(msg);
    }
}
