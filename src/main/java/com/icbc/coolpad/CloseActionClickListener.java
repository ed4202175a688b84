/*
 * Click listener that stores a fixed JSON action with actType 2 in the activity's injectUrl field
 * and passes that same string to CI00016Handler.
 */
package com.icbc.coolpad;

import android.view.View;

class CloseActionClickListener implements View.OnClickListener {
    final MainActivity activity;
    CloseActionClickListener(MainActivity act) { this.activity = act; }

    @Override
    public void onClick(View v) {
        activity.injectUrl = "{\"actType\":\"2\"}";
        activity.androidInterface.CI00016Handler(activity.injectUrl);
    }
}
