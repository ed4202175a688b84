package com.icbc.coolpad;

class ShowPanelTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    ShowPanelTask(MainActivity.AndroidInterface interface_) {
        this.androidInterface = interface_;
    }

    @Override
    public void run() {
        androidInterface.activity.headPopView.setMenuVisible(true);
    }
}
