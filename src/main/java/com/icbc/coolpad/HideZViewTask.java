/*
 * Runnable that hides the shared static mainWebView and then sets that field to null, so any code
 * that reads it afterwards gets null.
 */
package com.icbc.coolpad;

import android.view.View;

class HideZViewTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    HideZViewTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        MainActivity.mainWebView.setVisibility(View.INVISIBLE);
        MainActivity.mainWebView = null;
    }
}
