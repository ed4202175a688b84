/*
 * Runnable posted with a delay by MenuCloseClickListener. It calls CI10002Handler with showflag
 * true and CI00035Handler with showflag 3, then sets statusFlag back to 0 so the close button
 * responds again.
 */
package com.icbc.coolpad;

class MenuResetTask implements Runnable {
    final MenuCloseClickListener menuCloseListener;
    MenuResetTask(MenuCloseClickListener listener) {
        this.menuCloseListener = listener;
    }

    @Override
    public void run() {
        try {
            menuCloseListener.activity.androidInterface.CI10002Handler("{\"showflag\":\"true\"}");
            menuCloseListener.activity.androidInterface.CI00035Handler("{\"showflag\":\"3\"}");
            menuCloseListener.activity.statusFlag = 0;
        }
        catch(Exception e){}
    }
}
