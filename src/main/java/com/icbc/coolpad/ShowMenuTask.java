/*
 * Runnable that shows the panel handle, resets the left panel view with init("", 0), and opens the
 * menu through openMenu(true). It then sets setContent's visibility from the session id.
 */
package com.icbc.coolpad;

import android.view.View;

import com.icbc.coolpad.util.CoolPadState;

class ShowMenuTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    ShowMenuTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        androidInterface.activity.panelHandle.setVisibility(View.VISIBLE);
        androidInterface.activity.leftPanelView.init("", 0);
        androidInterface.openMenu(true);
        // An empty session id hides setContent; any other value shows it.
        if (CoolPadState.getSessionId().equals("")) {
            androidInterface.activity.setContent.setVisibility(View.INVISIBLE);
        }
        else {
            androidInterface.activity.setContent.setVisibility(View.VISIBLE);
        }
    }
}
