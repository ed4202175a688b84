/*
 * Turns status codes from the startup check into UI actions on the preload activity. Code 0 opens
 * the main activity with the current server URL, 1 shows a connection error dialog, and 2 shows
 * the server's stop message. Both dialogs offer only an exit button, which kills the process.
 */
package com.icbc.coolpad;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.icbc.coolpad.util.CoolPadState;

class PreloadHandler extends Handler {
	final PreloadActivity activity;

	PreloadHandler(PreloadActivity activity) {
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		Thread currentThread = Thread.currentThread();
		// If the handler's thread has its interrupt flag set, the message is skipped entirely,
		// including the superclass call.
		if (!currentThread.isInterrupted()) {
			switch (msg.what) {
			case 0:
				// proceed to main Activity
				activity.launchMainActivity(CoolPadState.getServerUrl());
				break;
			case 1:
				// display network error dialog
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle("网络错误").setIcon(android.R.drawable.ic_dialog_info).setMessage(
						"网络连接失败，请确认网络连接").setPositiveButton("退出", new ErrorExitListener(this));
				builder.show();
				break;
			case 2:
				// display the server's stop message dialog
				AlertDialog.Builder b = new AlertDialog.Builder(activity);
				// stopMessage holds the server's stopMessage text here, not a URL.
				b.setTitle("工商银行").setIcon(android.R.drawable.ic_dialog_info).setMessage(
						activity.stopMessage).setPositiveButton("退出",
						new NetworkErrorExitListener(this));
				b.show();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}
}
