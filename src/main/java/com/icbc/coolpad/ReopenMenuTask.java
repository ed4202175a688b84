/*
 * Runnable that opens the left panel only while it is closed, first calling CI00035Handler with
 * showflag 2. An open panel is left as it is, and exceptions are logged.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

class ReopenMenuTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    ReopenMenuTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        try {
            if (!androidInterface.activity.leftPanel.isPanelOpen()) {
                androidInterface.activity.androidInterface.CI00035Handler("{\"showflag\":\"2\"}");
                androidInterface.activity.leftPanel.setOpen(true, true);
            }
        }
        catch(Exception e) {
            CoolPadState.log("Exception", e.toString());
        }
    }
}
