/*
 * Click listener that hides the menu view with the menu_hide animation, calls CI00035Handler,
 * closes the left panel and slides the web view in. One second later it runs MenuResetTask to
 * restore state.
 */
package com.icbc.coolpad;

import android.os.Handler;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.icbc.android.R;
import com.icbc.coolpad.util.CoolPadState;

class MenuCloseClickListener implements View.OnClickListener {
    final MainActivity activity;
    MenuCloseClickListener(MainActivity act) { this.activity = act; }

    @Override
    public void onClick(View v) {
        // statusFlag is a guard: it is set to 1 here and cleared by MenuResetTask, so clicks
        // during that second are ignored.
        if (activity.statusFlag == 0) {
            activity.statusFlag = 1;
            activity.menuHideAnimation = AnimationUtils.loadAnimation(activity, R.anim.menu_hide);
            MainActivity.menuView.setAnimation(activity.menuHideAnimation);
            activity.androidInterface.CI00035Handler("{\"showflag\":\"3\"}");
            MainActivity.menuView.setVisibility(View.INVISIBLE);
            activity.leftPanel.setOpen(false, true);
            CoolPadState.getWebView().startAnimation(activity.slideInAnimation);
            // The Handler is bound to the calling thread's looper, so the reset runs on the UI
            // thread after 1000 ms.
            new Handler().postDelayed(new MenuResetTask(this), 1000);
        }
    }
}
