/*
 * Runnable that sends showflag 1 through CI00035Handler. It does this only while useLoginUrl in
 * the shared state is false.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

class HideFlagRunnable implements Runnable
{
    final MainActivity activity;

    HideFlagRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        if(!CoolPadState.useLoginUrl)
            activity.androidInterface.CI00035Handler("{\"showflag\":\"1\"}");
    }
}
