/*
 * Click listener whose onClick does nothing, so a click on its view has no effect.
 */
package com.icbc.coolpad;

import android.view.View;

class EmptyClickListener implements View.OnClickListener {
    final MainActivity activity;
    EmptyClickListener(MainActivity act) { this.activity = act; }

    @Override
    public void onClick(View v) {
        // Empty handler
    }
}
