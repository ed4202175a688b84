/*
 * Handler for the timeout message. On what 0 it reports a failed location lookup to the page's
 * responseCallBack function: openFlag 2, with lat and lng set to "0". It ignores every other
 * message code.
 */
package com.icbc.coolpad;

import android.os.Handler;
import android.os.Message;

import com.icbc.coolpad.util.CoolPadState;
import com.icbc.coolpad.util.json.JsonConfig;

class ResponseHandler extends Handler {
    final MainActivity.AndroidInterface androidInterface;
    private final JsonConfig requestParams;
    private final JsonConfig responseParams;

    ResponseHandler(MainActivity.AndroidInterface androidInterface, JsonConfig req, JsonConfig resp) {
        this.androidInterface = androidInterface;
        this.requestParams = req;
        this.responseParams = resp;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            String respCallback = null;
            if (requestParams.has("responseCallBack")) {
                respCallback = "javascript:" + requestParams.getString("responseCallBack") + "(";
            }
            // Without a callback name, nothing is written and no script runs. Here lat and lng are
            // the string "0", whereas LocationCallback's null branch writes empty strings.
            if (respCallback != null) {
                responseParams.put("openFlag", "2");
                responseParams.put("lat", "0");
                responseParams.put("lng", "0");
                CoolPadState.getWebView().loadUrl(respCallback + responseParams.toString() + ")");
            }
        }
    }
}
