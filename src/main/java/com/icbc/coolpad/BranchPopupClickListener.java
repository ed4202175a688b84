/*
 * Reacts to taps inside a branch popup, using the TerminalInfo and screen point captured when the
 * popup was built. Route buttons pass four coordinates to the map page's calcRoute, with the start
 * point first. The other buttons dismiss the popup and hand the branch to the activity.
 */
package com.icbc.coolpad;

import android.view.View;

import com.icbc.android.R;
import com.icbc.coolpad.terminal.TerminalInfo;

class BranchPopupClickListener implements View.OnClickListener {
	final ICBCMapActivity activity;
	private final TerminalInfo branch;
	private final int x;
	private final int y;

	BranchPopupClickListener(ICBCMapActivity activity, TerminalInfo branch, int x,
			int y) {
		this.activity = activity;
		this.branch = branch;
		this.x = x;
		this.y = y;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.branch_close:
			activity.branchPopup.dismiss();
			// Only the close button clears the field. The other cases dismiss the popup but keep
			// the reference.
			activity.branchPopup = null;
			break;
		case R.id.route_to_branch:
			activity.mapWebView.loadUrl("javascript:calcRoute("
					+ activity.curLat + "," + activity.curLong + ","
					+ branch.getLatitude() + ","
					+ branch.getLongitude() + ")");
			activity.branchPopup.dismiss();
			break;
		case R.id.route_from_branch:
			// Same call as the route-to case with the pairs swapped, so the branch is the start
			// and the current position is the end.
			activity.mapWebView.loadUrl("javascript:calcRoute("
					+ branch.getLatitude() + ","
					+ branch.getLongitude() + "," + activity.curLat
					+ "," + activity.curLong + ")");
			activity.branchPopup.dismiss();
			break;
		case R.id.addToContacts_b:
			activity.branchPopup.dismiss();
			activity.addToContacts(branch);
			break;
		case R.id.addToColl_b:
			activity.branchPopup.dismiss();
			// The stored tap point travels on to alias editing together with 0.
			activity.showAliasEdit(branch, 0, x, y);
			break;
		}

	}
}
