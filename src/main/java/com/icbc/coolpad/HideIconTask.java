/*
 * Runnable that makes the activity's setContent view invisible; INVISIBLE keeps the space it takes
 * up in the layout, unlike GONE.
 */
package com.icbc.coolpad;

import android.view.View;

class HideIconTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    HideIconTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        androidInterface.activity.setContent.setVisibility(View.INVISIBLE);
    }
}
