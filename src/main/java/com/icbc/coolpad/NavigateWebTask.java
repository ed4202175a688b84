/*
 * Runnable that loads its stored URL into the web view returned by CoolPadState.getWebView, looked
 * up when run executes.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

class NavigateWebTask implements Runnable {
    private final String url;
    final MainActivity.AndroidInterface androidInterface;
    NavigateWebTask(MainActivity.AndroidInterface androidInterface, String url) {
        this.androidInterface = androidInterface;
        this.url = url;
    }

    @Override
    public void run() {
        CoolPadState.getWebView().loadUrl(url);
    }
}
