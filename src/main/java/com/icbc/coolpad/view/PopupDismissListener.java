/*
 * Runs whenever the dropdown closes, by any route, and resets expanded and the down arrow so the
 * next click opens it again.
 */
package com.icbc.coolpad.view;

import android.widget.PopupWindow;

import com.icbc.android.R;

class PopupDismissListener implements PopupWindow.OnDismissListener {
	final DropdownMenuView menu;

	PopupDismissListener(DropdownMenuView menu) {
		this.menu = menu;
	}

	@Override
	public void onDismiss() {
		this.menu.expanded = false;
		this.menu.arrow
				.setBackgroundResource(R.drawable.head_arrow_white_down);

	}

}
