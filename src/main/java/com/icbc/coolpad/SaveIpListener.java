/*
 * On the dialog's confirm button, makes the typed address the server URL. It stores the address
 * under TestIp only when it differs from the old value, then starts the resource preload.
 */
package com.icbc.coolpad;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.icbc.coolpad.util.CoolPadState;

class SaveIpListener implements android.content.DialogInterface.OnClickListener {
	final PreloadActivity activity;
	private final EditText ipInput;
	private final String oldIp;
	private final SharedPreferences prefs;

	SaveIpListener(PreloadActivity activity, EditText ipInput, String oldIp,
			SharedPreferences prefs) {
		this.activity = activity;
		this.ipInput = ipInput;
		this.oldIp = oldIp;
		this.prefs = prefs;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		CoolPadState.setServerUrl(ipInput.getText().toString());
		// A failure while saving the preference is logged and swallowed, so preloading still
		// starts with the new server URL already set.
		try {
			if (!oldIp.equals(ipInput.getText().toString())) {
				SharedPreferences.Editor ed = prefs.edit();
				ed.putString("TestIp", ipInput.getText().toString());
				ed.commit();
			}
		} catch (Exception e) {
			CoolPadState.log("setIP error", e.toString());
		}
		activity.startResourcePreload();
	}
}
