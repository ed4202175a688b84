/*
 * Click listener that creates the skin adapter and fills the bottom view with it on the first
 * click only. On every click it passes a JSON action with actType 1 to CI00016Handler.
 */
package com.icbc.coolpad;

import android.view.View;

import com.icbc.coolpad.view.SkinAdapter;

class OpenSkinClickListener implements View.OnClickListener {
    final MainActivity activity;
    OpenSkinClickListener(MainActivity act) { this.activity = act; }

    @Override
    public void onClick(View v) {
        // A flag of 0 means not yet populated; setting it to 1 keeps later clicks from building a
        // new adapter.
        if (activity.skinAdapterFlag == 0) {
            activity.skinAdapter = new SkinAdapter(activity);
            activity.bottomView.populateItems(activity.skinAdapter);
            activity.skinAdapterFlag = 1;
        }
        activity.injectUrl = "{\"actType\":\"1\"}";
        activity.androidInterface.CI00016Handler(activity.injectUrl);
    }
}
