package com.icbc.coolpad;

import android.content.DialogInterface;
import android.webkit.JsResult;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {

    final CoolpadChromeClient chromeClient;
    private final JsResult result;

    ConfirmDialogClickListener(CoolpadChromeClient coolpadChromeClient, JsResult paramJsResult) {
        this.chromeClient = coolpadChromeClient;
        this.result = paramJsResult;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        result.confirm();
    }
}
