/*
 * Applies the skin chosen by a button. The button's zero-based "index" entry selects a key from
 * CoolPadState.sortOrder, and that key feeds the style script URL, the container background, the
 * stored skin type and the interface image skin before the rotary menu is redrawn.
 */
package com.icbc.coolpad.view;

import android.view.View;

import com.icbc.coolpad.MainActivity;
import com.icbc.coolpad.util.CoolPadState;

import java.util.Map;

class BottomButtonClickListener implements View.OnClickListener {
	private final Map buttonData;
	final ICBCBottomView view;

	BottomButtonClickListener(ICBCBottomView bottomView, Map map) {
		super();
		view = bottomView;
		buttonData = map;
	}

	public void onClick(View view) {
		// view.index is kept one-based, hence the -1 in each read; e.g. index 0 stores 1 and uses
		// sortOrder[0].
		this.view.index = Integer.parseInt(buttonData.get("index").toString()) + 1;
		this.view.styleUrl="javascript:wbj_changeButtonStyle("+CoolPadState.sortOrder[this.view.index-1]+")";
		CoolPadState.log("url",this.view.styleUrl);
		// The style script runs on the main handler while the background and skin are
		// changed right away.
		MainActivity.mainHandler.post(new ChangeStyleTask(this, this.view.styleUrl));
		this.view.container.setBackgroundResource(CoolPadState.getSkinResId(CoolPadState.sortOrder[this.view.index-1]));
		CoolPadState.setSkinType(CoolPadState.sortOrder[this.view.index-1]);
		this.view.androidInterface.setImageSkin(CoolPadState.sortOrder[this.view.index-1]);				
	    this.view.rotaryMenu.postInvalidate();
	}
}
