/*
 * Positive-button listener for LaunchAppTask's install dialog. It parses the stored fallback URL
 * and starts an ACTION_VIEW intent from the activity, so whichever app handles that URI opens it.
 */
package com.icbc.coolpad;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class InstallConfirmListener implements DialogInterface.OnClickListener {
    private final String url;
    final LaunchAppTask launchTask;
    InstallConfirmListener(LaunchAppTask task, String uri) {
        this.launchTask = task;
        this.url = uri;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // If no app handles the URI's scheme, startActivity throws ActivityNotFoundException.
        Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        launchTask.androidInterface.activity.startActivity(browseIntent);
    }
}
