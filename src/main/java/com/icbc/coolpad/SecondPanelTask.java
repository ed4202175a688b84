/*
 * Runnable that selects the item for the activity's first, second and third menu ids in the left
 * panel view rather than the header, logging any exception instead of throwing.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

class SecondPanelTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    SecondPanelTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        try {
            androidInterface.activity.leftPanelView.selectItem(
                androidInterface.activity.firstMenuId,
                androidInterface.activity.secondMenuId,
                androidInterface.activity.thirdMenuId);
        }
        catch(Exception e) {
            CoolPadState.log("Exception", e.toString());
        }
    }
}
