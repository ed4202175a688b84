/*
 * Runnable that loads its URL into the static mainWebView with no catch, so a nulled field makes
 * run throw.
 */
package com.icbc.coolpad;

class LoadZUrlTask implements Runnable {
    private final String url;
    final MainActivity.AndroidInterface androidInterface;
    LoadZUrlTask(MainActivity.AndroidInterface androidInterface, String url) {
        this.androidInterface = androidInterface;
        this.url = url;
    }

    @Override
    public void run() {
        MainActivity.mainWebView.loadUrl(url);
    }
}
