/*
 * Dialog listener that compares two signature strings when its button is clicked. If they differ,
 * it logs both and kills the app's own process; if they match, it does nothing.
 */
package com.icbc.coolpad;

import android.content.DialogInterface;

import com.icbc.coolpad.util.CoolPadState;

class SignatureCheckListener implements DialogInterface.OnClickListener {
    private final String btSign;
    private final String appSign;
    final MainActivity.AndroidInterface androidInterface;

    SignatureCheckListener(MainActivity.AndroidInterface androidInterface, String btSign, String appSign) {
        this.androidInterface = androidInterface;
        this.btSign = btSign;
        this.appSign = appSign;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // btSign must be non-null or equals throws; a null appSign simply counts as a mismatch.
        if (!btSign.equals(appSign)) {
            CoolPadState.log("bttSign", btSign);
            CoolPadState.log("appSign", appSign);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }
}
