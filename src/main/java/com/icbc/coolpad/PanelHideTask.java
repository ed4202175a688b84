package com.icbc.coolpad;

class PanelHideTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    PanelHideTask(MainActivity.AndroidInterface interface_) {
        this.androidInterface = interface_;
    }

    @Override
    public void run() {
        androidInterface.activity.headPopView.setMenuVisible(false);
    }
}
