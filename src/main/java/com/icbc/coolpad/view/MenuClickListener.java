/*
 * Handles a click on a menu entry. It selects the item and works out how far the item lies past
 * the left or right edge of the visible strip. It scrolls both the menu scroll view and the title
 * by that amount, then calls toggleMenu.
 */
package com.icbc.coolpad.view;

import android.view.View;

import com.icbc.coolpad.util.CoolPadState;

class MenuClickListener implements View.OnClickListener {

	final DropdownMenuView menu;

	MenuClickListener(DropdownMenuView menu) {
		this.menu = menu;
	}

	@Override
	public void onClick(View view) {

		this.menu.owner.selectMenu(this.menu.item.getIndex());

		CoolPadState.log("secondetemp id="+this.menu.item.getId(), "x = "+this.menu.owner.scrollOffset);

		// For example, a scrollOffset of 200 and a group index of 150 give 50, so both views
		// scroll by -50.
		this.menu.scrollLeft = this.menu.owner.scrollOffset-this.menu.item.getGroupIndex();
		// 菜单右侧超出可见区域的距离
		this.menu.scrollRight = this.menu.item.getGroupIndex() + this.menu.item.getChildIndex() -this.menu.owner.menusWidth - this.menu.owner.scrollOffset;

		CoolPadState.log("positionx="+this.menu.item.getGroupIndex()
				+","
				+ "x="+this.menu.owner.scrollOffset,
				"width="+this.menu.item.getChildIndex()+","
				+ "index="+this.menu.item.getIndex());
		CoolPadState.log("scrollflag_left="+this.menu.scrollLeft,"scrollflag_right="+this.menu.scrollRight);

		if (this.menu.scrollLeft > 0) {
			this.menu.owner.menuScrollView.smoothScrollBy(0 - this.menu.scrollLeft, 0);
			this.menu.owner.self.scrollTitle(0 - this.menu.scrollLeft, true, true);
		}

		if (this.menu.scrollRight > 0) {
			this.menu.owner.menuScrollView.smoothScrollBy(this.menu.scrollRight
					+ 0, 0);
			this.menu.owner.self.scrollTitle(this.menu.scrollRight, true, true);
		}

		// Toggles last, after selection and scrolling, so the popup opens against the scrolled
		// position.
		this.menu.toggleMenu(view);
	}

}
