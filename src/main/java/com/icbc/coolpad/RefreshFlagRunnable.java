package com.icbc.coolpad;

/**
 * Closes the left panel; the second argument is passed as true.
 */
class RefreshFlagRunnable implements Runnable
{
    final MainActivity activity;

    RefreshFlagRunnable(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void run()
    {
        activity.leftPanel.setOpen(false, true);
    }
}
