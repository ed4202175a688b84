/*
 * Runnable that resets the activity's left panel view by calling init with an empty string and
 * zero.
 */
package com.icbc.coolpad;

class ClearSearchTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    ClearSearchTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        androidInterface.activity.leftPanelView.init("", 0);
    }
}
