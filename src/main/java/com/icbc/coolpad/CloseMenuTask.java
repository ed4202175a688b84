/*
 * Runnable that calls CI00035Handler with showflag 3 and then closes the left panel with
 * setOpen(false, true). Any exception is logged under the tag Exception; if the first call throws,
 * the panel is not touched.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

class CloseMenuTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    CloseMenuTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        try {
            androidInterface.activity.androidInterface.CI00035Handler("{\"showflag\":\"3\"}");
            androidInterface.activity.leftPanel.setOpen(false, true);
        }
        catch(Exception e) {
            CoolPadState.log("Exception", e.toString());
        }
    }
}
