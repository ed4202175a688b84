package com.icbc.coolpad;

class LoadZUrlTask implements Runnable {
    private final String url;
    final MainActivity.AndroidInterface androidInterface;
    LoadZUrlTask(MainActivity.AndroidInterface interface_, String url) {
        this.androidInterface = interface_;
        this.url = url;
    }

    @Override
    public void run() {
        MainActivity.mainWebView.loadUrl(url);
    }
}
