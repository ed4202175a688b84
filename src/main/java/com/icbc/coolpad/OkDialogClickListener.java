/*
 * Confirms the pending JavaScript alert result when OK is clicked, which lets the page's alert
 * call return.
 */
package com.icbc.coolpad;

import android.content.DialogInterface;
import android.webkit.JsResult;

class OkDialogClickListener implements DialogInterface.OnClickListener {
    final CoolpadChromeClient chromeClient;
    private final JsResult result;

    OkDialogClickListener(CoolpadChromeClient chromeClient, JsResult result) {
        this.chromeClient = chromeClient;
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }
}
