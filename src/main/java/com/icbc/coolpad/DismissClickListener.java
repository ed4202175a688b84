/*
 * Closes the activity's network list popup when the attached view is clicked.
 */
package com.icbc.coolpad;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final ICBCMapActivity activity;

    DismissClickListener(ICBCMapActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.netListPopup.dismiss();
    }
}
