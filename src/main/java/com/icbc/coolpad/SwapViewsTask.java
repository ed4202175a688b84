/*
 * Runnable that stops the login logo's animation, shows the main logo, and removes the login logo
 * from the layout with GONE. Any exception is ignored.
 */
package com.icbc.coolpad;

import android.view.View;

class SwapViewsTask implements Runnable {
    final MainActivity activity;
    SwapViewsTask(MainActivity act) { this.activity = act; }

    @Override
    public void run() {
        try {
            activity.loginLogoView.clearAnimation();
            activity.icbcLogoView.setVisibility(View.VISIBLE);
            activity.loginLogoView.setVisibility(View.GONE);
        }
        catch(Exception e){}
    }
}
