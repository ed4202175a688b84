package com.icbc.coolpad;

import android.view.View;

class HideZViewTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    HideZViewTask(MainActivity.AndroidInterface interface_) {
        this.androidInterface = interface_;
    }

    @Override
    public void run() {
        MainActivity.mainWebView.setVisibility(View.INVISIBLE);
        MainActivity.mainWebView = null;
    }
}
