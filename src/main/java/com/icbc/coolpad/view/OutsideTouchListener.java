/*
 * Closes the open dropdown when the popup frame gets a touch, then reselects the item. Returns
 * false so the touch is not consumed.
 */
package com.icbc.coolpad.view;

import android.view.MotionEvent;
import android.view.View;

class OutsideTouchListener implements View.OnTouchListener {

	final DropdownMenuView menu;

	OutsideTouchListener(DropdownMenuView menu) {
		this.menu = menu;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// popupWindow is non-null here because this listener is attached only after showPopup
		// creates it.
		if (this.menu.popupWindow.isShowing()) {
			this.menu.popupWindow.dismiss();
			this.menu.owner.selectMenu(this.menu.item.getIndex());
		}

		return false;
	}

}
