/*
 * Runnable that selects the header menu item from the activity's first, second and third menu ids
 * as they stand at run time. Exceptions are logged instead of thrown; ConditionalPanelTask does
 * the same selection behind its extra checks.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

class PanelTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    PanelTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        try {
            androidInterface.activity.headPopView.selectItem(
                androidInterface.activity.firstMenuId,
                androidInterface.activity.secondMenuId,
                androidInterface.activity.thirdMenuId);
        }
        catch(Exception e) {
            CoolPadState.log("Exception", e.toString());
        }
    }
}
