/*
 * Runnable that asks the header pop view to load menus for first-level id "01" with an empty
 * second argument, using the activity's base context.
 */
package com.icbc.coolpad;

class LaunchFirstTask implements Runnable {
    final MainActivity.AndroidInterface androidInterface;
    LaunchFirstTask(MainActivity.AndroidInterface androidInterface) {
        this.androidInterface = androidInterface;
    }

    @Override
    public void run() {
        androidInterface.activity.headPopView.loadMenus(
                androidInterface.activity.getBaseContext(),
                "01",
                "");
    }
}
