package com.icbc.coolpad;

import android.view.View;

class HideIconTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    HideIconTask(MainActivity.AndroidInterface interface_) {
        this.androidInterface = interface_;
    }

    @Override
    public void run() {
        androidInterface.activity.setContent.setVisibility(View.INVISIBLE);
    }
}
