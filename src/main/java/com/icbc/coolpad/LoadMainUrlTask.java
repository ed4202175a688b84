/*
 * Runnable that loads its URL into the activity's popupWebView, unlike the sibling tasks that use
 * CoolPadState's web view.
 */
package com.icbc.coolpad;

class LoadMainUrlTask implements Runnable {
    private final String url;
    final MainActivity.AndroidInterface androidInterface;
    LoadMainUrlTask(MainActivity.AndroidInterface androidInterface, String url) {
        this.androidInterface = androidInterface;
        this.url = url;
    }

    @Override
    public void run() {
        androidInterface.activity.popupWebView.loadUrl(url);
    }
}
