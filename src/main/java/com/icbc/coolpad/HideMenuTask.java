/*
 * Runnable that hides the panel handle, calls CI00035Handler with showflag 3, then calls
 * leftPanel.setOpen(false, true). None of these steps catches exceptions.
 */
package com.icbc.coolpad;

import android.view.View;

class HideMenuTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    HideMenuTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        androidInterface.activity.panelHandle.setVisibility(View.INVISIBLE);
        androidInterface.activity.androidInterface.CI00035Handler("{\"showflag\":\"3\"}");
        androidInterface.activity.leftPanel.setOpen(false, true);
    }
}
