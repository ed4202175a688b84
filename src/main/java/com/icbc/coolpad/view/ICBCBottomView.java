/*
 * Horizontal strip of buttons built from a SkinAdapter. setup stores the background container,
 * rotary menu and AndroidInterface. populateItems adds one view per adapter position, each with a
 * click listener holding this strip and that item's data map.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.icbc.coolpad.MainActivity;

import java.util.Map;

public class ICBCBottomView extends LinearLayout {

	String styleUrl = "";
	int index = 0;	
	MainActivity.AndroidInterface androidInterface;
	RotaryMenuView rotaryMenu;
	LinearLayout container;

	public ICBCBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setup(LinearLayout background,RotaryMenuView menu,MainActivity.AndroidInterface ai){
		container = background;
		this.androidInterface = ai;
		rotaryMenu = menu;
	}
		
	
	public void populateItems(SkinAdapter adapter){
		for (int i = 0; i < adapter.getCount(); i++) {

			final Map<String, Object> data = adapter.getItemData(i);
			View view = adapter.getView(i, null, null);
			view.setPadding(10, 0, 10, 0);
			view.setOnClickListener(new BottomButtonClickListener(this,data));
			// Orientation is set inside the loop, so an empty adapter leaves it unchanged.
			this.setOrientation(HORIZONTAL);
			this.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	
}
