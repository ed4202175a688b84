package com.icbc.coolpad;

class LoadZUrlQuietTask implements Runnable {
    private final String url;
    final MainActivity.AndroidInterface androidInterface;
    LoadZUrlQuietTask(MainActivity.AndroidInterface interface_, String url) {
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
