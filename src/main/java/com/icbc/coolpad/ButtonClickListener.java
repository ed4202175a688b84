/*
 * Routes taps on the map screen's controls to the activity, always hiding the soft keyboard for
 * the keyword field first. The search button dismisses popups and runs a keyword search only when
 * the field holds text; with no text it shows a prompt message instead.
 */
package com.icbc.coolpad;

import android.view.View;

import com.icbc.android.R;

class ButtonClickListener implements View.OnClickListener {
	final ICBCMapActivity activity;

	ButtonClickListener(ICBCMapActivity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		activity.inputMethodManager.hideSoftInputFromWindow(
				activity.keyWordEdit.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.imageButton1:
			activity.getCurLocation();
			break;
		case R.id.bt_setrange:
			activity.showRangeList();
			break;
		case R.id.startSearch:
			activity.dismissPopups(false);
			// Starts empty so that a failure reading the field falls through to the prompt branch.
			String text = "";
			try {
				text = activity.keyWordEdit.getText().toString();
			} catch (Exception e) {
			}
			if (text != null && !"".equals(text)) {
				activity.searchNearby(text);
			} else {
				activity.showMessage("\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u8bcd\uff01");
			}
			break;
		case R.id.map_mainlinear:
			activity.dismissPopups(false);
			break;
		case R.id.back_to_bankpage:
			activity.finish();
			break;
		case R.id.resultList:
			activity.showNetList();
			break;
		case R.id.bookmark:
			activity.showCollectionList();
			break;
		default:
			break;
		}
	}
}
