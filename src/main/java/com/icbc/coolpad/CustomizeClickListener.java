/*
 * Click listener that hides the static menu view. Unless firstId is "01", it also closes the left
 * panel and slides the web view in. It then builds a customized-page URL that carries the current
 * session id and passes it to CI00015Handler, wrapped in a JSON action with actType 1 and target
 * customize.
 */
package com.icbc.coolpad;

import android.view.View;

import com.icbc.coolpad.util.CoolPadState;

class CustomizeClickListener implements View.OnClickListener {
    final MainActivity activity;
    CustomizeClickListener(MainActivity act) { this.activity = act; }

    @Override
    public void onClick(View v) {
        MainActivity.menuView.setVisibility(View.INVISIBLE);
        // With the literal first, a null firstId counts as not equal instead of throwing.
        if (!"01".equals(CoolPadState.getParam("firstId"))) {
            activity.leftPanel.setOpen(false, true);
            activity.androidInterface.CI00035Handler("{\"showflag\":\"3\"}");
            CoolPadState.getWebView().startAnimation(activity.slideInAnimation);
        }
        CoolPadState.log("firstid", CoolPadState.getParam("firstId"));
        activity.customizeUrl = new StringBuilder(String.valueOf(CoolPadState.getServerUrl()))
            .append("/icbc/coolpad/main/customized.jsp?")
            .append("dse_sessionId=")
            .append(CoolPadState.getSessionId()).toString();
        // The URL is inserted without escaping, so a quote in it would break the JSON.
        activity.injectUrl = new StringBuilder()
            .append("{\"actType\":\"1\",\"url\":\"")
            .append(activity.customizeUrl)
            .append("\",\"target\":\"customize\"}").toString();
        activity.androidInterface.CI00015Handler(activity.injectUrl);
    }
}
