/*
 * Click listener that forwards every click to the map activity's showCollectionEdit, whichever
 * view was clicked.
 */
package com.icbc.coolpad;

import android.view.View;

class MapButtonClickListener implements View.OnClickListener {
    final ICBCMapActivity activity;
    MapButtonClickListener(ICBCMapActivity activity) { this.activity = activity; }

    @Override
    public void onClick(View v) {
        activity.showCollectionEdit();
    }
}
