package com.icbc.coolpad;

class ClearSearchTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    ClearSearchTask(MainActivity.AndroidInterface interface_) {
        this.androidInterface = interface_;
    }

    @Override
    public void run() {
        androidInterface.activity.leftPanelView.init("", 0);
    }
}
