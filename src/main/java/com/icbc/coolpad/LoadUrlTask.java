/*
 * Runnable that loads its stored URL into the web view CoolPadState supplies, fetched each time
 * run is called.
 */
package com.icbc.coolpad;

import com.icbc.coolpad.util.CoolPadState;

class LoadUrlTask implements Runnable {
    private final String url;
    final MainActivity.AndroidInterface androidInterface;
    LoadUrlTask(MainActivity.AndroidInterface androidInterface, String url) {
        this.androidInterface = androidInterface;
        this.url = url;
    }

    @Override
    public void run() {
        CoolPadState.getWebView().loadUrl(url);
    }
}
