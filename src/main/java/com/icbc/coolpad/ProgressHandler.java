/*
 * Drives the activity's spinner dialog from messages. Message 0 builds a new non-cancelable dialog
 * showing the text in msg.obj, 1 changes the text of that dialog, and 2 dismisses it if it is
 * showing.
 */
package com.icbc.coolpad;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import com.icbc.android.R;

class ProgressHandler extends Handler {
	final ICBCMapActivity activity;

	ProgressHandler(ICBCMapActivity activity) {
		this.activity = activity;
	}

	public void handleMessage(Message msg) {
		if (msg.what == 0) {
			activity.progressDialog = new ProgressDialog(activity);
			activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			activity.progressDialog.setTitle(R.string.icbc_dia_title);
			activity.progressDialog.setIcon(R.drawable.logo_03);
			activity.progressDialog.setCancelable(false);
			activity.progressDialog.setMessage(msg.obj.toString());
			if (!activity.progressDialog.isShowing()) {
				activity.progressDialog.show();
			}
		} else if (msg.what == 1) {
			// Relies on message 0 having created activity.progressDialog first, and msg.obj must
			// be non-null here as in case 0.
			activity.progressDialog.setMessage(msg.obj.toString());
			if (!activity.progressDialog.isShowing()) {
				activity.progressDialog.show();
			}
		} else if (msg.what == 2) {
			if (activity.progressDialog.isShowing()) {
				activity.progressDialog.dismiss();
			}
		}
	}
}
