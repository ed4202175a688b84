/*
 * Runnable that hides the header pop view's menu through setMenuVisible(false), the counterpart of
 * ShowPanelTask.
 */
package com.icbc.coolpad;

class PanelHideTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    PanelHideTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        androidInterface.activity.headPopView.setMenuVisible(false);
    }
}
