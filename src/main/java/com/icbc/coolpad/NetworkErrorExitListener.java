/*
 * Kills the app's own process when its dialog button is pressed. PreloadHandler attaches it to the
 * server stop-message dialog.
 */
package com.icbc.coolpad;

import android.content.DialogInterface;

class NetworkErrorExitListener implements android.content.DialogInterface.OnClickListener {
	final PreloadHandler handler;

	NetworkErrorExitListener(PreloadHandler handler) {
		this.handler = handler;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
