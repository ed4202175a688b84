/*
 * Runnable that reselects the header menu item from the activity's first, second and third menu
 * ids. If the TitleMenuBar popup is showing, or menuFlag is "1", it only resets menuFlag to "0".
 * Exceptions are logged instead of thrown.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.view.TitleMenuBar;

class ConditionalPanelTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    ConditionalPanelTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        try {
            // While no popup window has been created, the selection always goes ahead.
            if (TitleMenuBar.popupWindow == null) {
                androidInterface.activity.headPopView.selectItem(
                    androidInterface.activity.firstMenuId,
                    androidInterface.activity.secondMenuId,
                    androidInterface.activity.thirdMenuId);
            }
            else {
                // Both conditions must hold to select: a hidden popup with menuFlag "1" still
                // takes the else branch.
                if (!TitleMenuBar.popupWindow.isShowing() &&
                    !CoolPadState.getParam("menuFlag").equals("1")) {
                    androidInterface.activity.headPopView.selectItem(
                        androidInterface.activity.firstMenuId,
                        androidInterface.activity.secondMenuId,
                        androidInterface.activity.thirdMenuId);
                }
                else {
                    // With the flag cleared, the next run selects the item if the popup is still
                    // hidden.
                    CoolPadState.putParam("menuFlag", "0");
                }
            }
        }
        catch(Exception e) {
            CoolPadState.log("Exception", e.toString());
        }
    }
}
