package com.icbc.coolpad;

class LoadZUrlSafeTask implements Runnable {
    private final String url;
    final MainActivity.AndroidInterface androidInterface;
    LoadZUrlSafeTask(MainActivity.AndroidInterface interface_, String url) {
        this.androidInterface = interface_;
        this.url = url;
    }

    @Override
    public void run() {
        try {
            MainActivity.mainWebView.loadUrl(url);
        }
        catch(Exception e) {}
    }
}
