/*
 * Dismiss listener on the loading dialog from message 5. It clears the activity's progressDialog
 * on any dismissal, including a cancel by the user, while mode is left for message 6 to reset.
 */
package com.icbc.coolpad;

import android.content.DialogInterface;

import com.icbc.coolpad.util.CoolPadState;

class ProgressDismissListener implements DialogInterface.OnDismissListener
{
    final WebViewMessageHandler owner;

    ProgressDismissListener(WebViewMessageHandler owner)
    {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
        CoolPadState.mainActivity.progressDialog = null;
    }
}
