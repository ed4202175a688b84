/*
 * Runnable that makes the header pop view's menu visible via setMenuVisible(true), reversing
 * PanelHideTask.
 */
package com.icbc.coolpad;

class ShowPanelTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    ShowPanelTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        androidInterface.activity.headPopView.setMenuVisible(true);
    }
}
