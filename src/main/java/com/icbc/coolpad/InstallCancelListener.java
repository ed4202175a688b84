/*
 * Negative-button listener for the install dialog that LaunchAppTask builds; its onClick does
 * nothing, so the click just closes the dialog.
 */
package com.icbc.coolpad;

import android.content.DialogInterface;

class InstallCancelListener implements DialogInterface.OnClickListener {
    final LaunchAppTask launchTask;
    InstallCancelListener(LaunchAppTask task) {
        this.launchTask = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancellation handler -- empty
    }
}
