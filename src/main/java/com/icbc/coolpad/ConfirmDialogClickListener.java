/*
 * Confirms a pending JavaScript dialog result when its positive button is clicked, so the page's
 * confirm call gets a true answer.
 */
package com.icbc.coolpad;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    final CoolpadChromeClient chromeClient;
    private final JsResult result;

    ConfirmDialogClickListener(CoolpadChromeClient coolpadChromeClient, JsResult result) {
        this.chromeClient = coolpadChromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
