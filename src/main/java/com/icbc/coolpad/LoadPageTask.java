package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

class LoadPageTask implements Runnable {
    private final String url;
    final MainActivity.AndroidInterface androidInterface;
    LoadPageTask(MainActivity.AndroidInterface interface_, String url) {
        this.androidInterface = interface_;
        this.url = url;
    }

    @Override
    public void run() {
        CoolPadState.getWebView().loadUrl(url);
    }
}
