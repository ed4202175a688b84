/*
 * Runnable that loads its URL into the static mainWebView; any exception, such as from a field
 * already nulled, is swallowed.
 */
package com.icbc.coolpad;

class LoadZUrlSafeTask implements Runnable {
    private final String url;
    final MainActivity.AndroidInterface androidInterface;
    LoadZUrlSafeTask(MainActivity.AndroidInterface androidInterface, String url) {
        this.androidInterface = androidInterface;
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
