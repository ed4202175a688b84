/*
 * Thread that waits 20 seconds and then sends an empty message with what 0 to its handler. If it
 * is interrupted during the wait, it logs and returns without sending.
 */
package com.icbc.coolpad;

import android.os.Handler;

import com.icbc.coolpad.util.CoolPadState;

class TimeoutThread extends Thread {
    final MainActivity.AndroidInterface androidInterface;
    private final Handler responseHandler;

    TimeoutThread(MainActivity.AndroidInterface androidInterface, Handler responseHandler) {
        this.androidInterface = androidInterface;
        this.responseHandler = responseHandler;
    }

    @Override
    public void run() {
        try {
            // The full wait is 20000 ms, and a single interrupt at any point in it cancels the
            // message.
            Thread.sleep(20000);
        }
        catch(InterruptedException e) {
            CoolPadState.log("Exception", e.toString());
            return;
        }
        responseHandler.sendEmptyMessage(0);
    }
}
