/*
 * Runnable that loads its URL into the static mainWebView and discards any exception, including
 * the one thrown once HideZViewTask has set that field to null.
 */
package com.icbc.coolpad;

class LoadZUrlQuietTask implements Runnable {
    private final String url;
    final MainActivity.AndroidInterface androidInterface;
    LoadZUrlQuietTask(MainActivity.AndroidInterface androidInterface, String url) {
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
