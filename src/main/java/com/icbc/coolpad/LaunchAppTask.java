/*
 * Runnable that starts another installed app by package name. If the package is missing and a
 * fallback URL is given, it shows an install dialog the user cannot cancel. The dialog's confirm
 * button, InstallConfirmListener, opens the fallback URL; its cancel button,
 * InstallCancelListener, does nothing. The app name appears only in the dialog message.
 */
package com.icbc.coolpad;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.icbc.android.R;

class LaunchAppTask implements Runnable {
    private final String packageName;
    private final String fallbackUrl;
    private final String appName;
    final MainActivity.AndroidInterface androidInterface;

    LaunchAppTask(MainActivity.AndroidInterface androidInterface, String pkg, String uri, String name) {
        this.androidInterface = androidInterface;
        this.packageName = pkg;
        this.fallbackUrl = uri;
        this.appName = name;
    }

    @Override
    public void run() {
        try {
            // getPackageInfo serves only as an existence test: for a missing package it throws
            // NameNotFoundException, which jumps to the catch.
            androidInterface.activity.getBaseContext().getPackageManager().getPackageInfo(packageName, 0);
            Intent launchIntent = androidInterface.activity.getBaseContext().getPackageManager()
                    .getLaunchIntentForPackage(packageName);
            // an installed package without a launcher activity has nothing to start
            if (launchIntent != null) {
                // NEW_TASK is set because the intent is started from the base context rather than
                // from the activity itself.
                launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                androidInterface.activity.getBaseContext().startActivity(launchIntent);
            }
        }
        catch (PackageManager.NameNotFoundException e) {
            // A null or empty fallback URL means a missing app is silently ignored.
            if (fallbackUrl != null && !"".equals(fallbackUrl)) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(androidInterface.activity);
                // The title and message are fixed Chinese text asking the user to confirm
                // downloading and installing the named app.
                dialogBuilder.setTitle("安装");
                String dialogMsg = "请确认下载安装\"" + appName + "\"软件";
                dialogBuilder.setMessage(dialogMsg);
                dialogBuilder.setPositiveButton(R.string.icbc_alert_ok,
                        new InstallConfirmListener(this, fallbackUrl));
                dialogBuilder.setNegativeButton(R.string.icbc_alert_cancel,
                        new InstallCancelListener(this));
                // Without cancel, the back key cannot dismiss the dialog, so one of the two
                // buttons must be chosen.
                dialogBuilder.setCancelable(false);
                dialogBuilder.create();
                dialogBuilder.show();
            }
        }
    }
}
