package com.icbc.coolpad;

import android.os.Handler;

import com.icbc.coolpad.util.CoolPadState;

class TimeoutThread extends Thread {
    final MainActivity.AndroidInterface androidInterface;
    private final Handler mainHandler;

    TimeoutThread(MainActivity.AndroidInterface interface_, Handler h) {
        this.androidInterface = interface_;
        this.mainHandler = h;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(20000);
        }
        catch(InterruptedException e) {
            CoolPadState.log("Exception", e.toString());
            return;
        }
        mainHandler.sendEmptyMessage(0);
    }
}
