package com.icbc.coolpad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.icbc.coolpad.MainActivity;

import java.util.Map;

/**
 * Horizontal strip with one button per skin adapter item.
 */
public class ICBCBottomView extends LinearLayout {

	String label = "";
	int index = 0;	
	MainActivity.AndroidInterface androidInterface;
	RotaryMenuView callback;
	LinearLayout container;

	public ICBCBottomView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Must be called before the buttons are clicked, since the click listener reaches these
	 * fields.
	 */
	public void setup(LinearLayout ll,RotaryMenuView rmv,MainActivity.AndroidInterface ai){
		container = ll;
		this.androidInterface = ai;
		callback = rmv;
	}
		
	
	public void populateItems(SkinAdapter mAdapter){
		for (int i = 0; i < mAdapter.getCount(); i++) {

			final Map<String, Object> data = mAdapter.getItemData(i);
			View view = mAdapter.getView(i, null, null);
			// 10 px on each side keeps neighbouring buttons apart.
			view.setPadding(10, 0, 10, 0);
			view.setOnClickListener(new BottomButtonClickListener(this,data));
			this.setOrientation(HORIZONTAL);
			// Each item is wrapped to its own size, so the strip width is the sum of the item
			// widths.
			this.addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}
	}
	
	
}
