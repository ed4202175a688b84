/*
 * Dialog button listener that ends the app's own process by killing its pid, whichever button
 * index is passed in.
 */
package com.icbc.coolpad;

import android.content.DialogInterface;

class ExitAppListener implements DialogInterface.OnClickListener {
    final MainActivity.AndroidInterface androidInterface;
    ExitAppListener(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
