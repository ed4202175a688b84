/*
 * Runnable that closes the activity's left panel when run, passing true as the second argument of
 * setOpen.
 */
package com.icbc.coolpad;

class ClosePanelRunnable implements Runnable
{
    final MainActivity activity;

    ClosePanelRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.leftPanel.setOpen(false, true);
    }
}
