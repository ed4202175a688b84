/*
 * Click listener that dismisses the activity's collectionPopup on any click, whichever view was
 * tapped.
 */
package com.icbc.coolpad;

import android.view.View;

class DismissDialogClickListener implements View.OnClickListener
{
    final ICBCMapActivity activity;

    DismissDialogClickListener(ICBCMapActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(View view)
    {
        activity.collectionPopup.dismiss();
    }
}
