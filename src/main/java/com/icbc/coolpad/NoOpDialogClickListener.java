/*
 * Dialog button listener whose onClick does nothing. It serves as the positive button of the alert
 * for message 7, and pressing that button still closes the dialog.
 */
package com.icbc.coolpad;

import android.content.DialogInterface;

class NoOpDialogClickListener implements DialogInterface.OnClickListener
{
    final WebViewMessageHandler owner;

    NoOpDialogClickListener(WebViewMessageHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
