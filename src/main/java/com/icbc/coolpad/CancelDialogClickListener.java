package com.icbc.coolpad;

import android.content.DialogInterface;
import android.webkit.JsResult;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
    final CoolpadChromeClient chromeClient;
    private final JsResult result;

    CancelDialogClickListener(CoolpadChromeClient paramCoolpadChromeClient, JsResult paramJsResult) {
        this.chromeClient = paramCoolpadChromeClient;
        this.result = paramJsResult;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        result.cancel();
    }
}
