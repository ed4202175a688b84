/*
 * Reacts to taps inside an ATM popup, using the TerminalInfo and screen point captured when the
 * popup was built. Route buttons pass four coordinates to the map page's calcRoute, with the start
 * point first. The other buttons dismiss the popup and hand the ATM to the activity.
 */
package com.icbc.coolpad;

import android.view.View;

import com.icbc.android.R;
import com.icbc.coolpad.terminal.TerminalInfo;

class AtmPopupClickListener implements View.OnClickListener {
	final ICBCMapActivity activity;
	private final TerminalInfo atm;
	private final int x;
	private final int y;

	AtmPopupClickListener(ICBCMapActivity activity, TerminalInfo atm, int x,
			int y) {
		this.activity = activity;
		this.atm = atm;
		this.x = x;
		this.y = y;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.atm_close:
			activity.atmPopup.dismiss();
			// Only the close button clears the field. The other cases dismiss the popup but keep
			// the reference.
			activity.atmPopup = null;
			break;
		case R.id.route_to_atm:
			activity.mapWebView.loadUrl("javascript:calcRoute("
					+ activity.curLat + "," + activity.curLong + ","
					+ atm.getLatitude() + "," + atm.getLongitude()
					+ ")");
			activity.atmPopup.dismiss();
			break;
		case R.id.route_from_atm:
			// Same call as the route-to case with the pairs swapped, so the ATM is the start and
			// the current position is the end.
			activity.mapWebView.loadUrl("javascript:calcRoute("
					+ atm.getLatitude() + "," + atm.getLongitude()
					+ "," + activity.curLat + "," + activity.curLong
					+ ")");
			activity.atmPopup.dismiss();
			break;
		case R.id.addToContacts:
			activity.atmPopup.dismiss();
			activity.addToContacts(atm);
			break;
		case R.id.addToColl:
			activity.atmPopup.dismiss();
			// The stored tap point travels on to alias editing together with 0.
			activity.showAliasEdit(atm, 0, x, y);
			break;
		}

	}
}
