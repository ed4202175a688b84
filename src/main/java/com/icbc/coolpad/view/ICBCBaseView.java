/*
 * Plain View that runs with no offscreen layer from either constructor and keeps a table of ten
 * skin drawable IDs plus a starting selection index. Its onSizeChanged override has an empty body,
 * so a size change triggers no work here.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.icbc.android.R;

public class ICBCBaseView extends View {
	/**
	 * 启动时Bottom按钮区选中项
	 */
	private int selectedSkin = 0;
	/**
	 * 待加载Skin图片资源
	 */
	final int[] skinDrawables = { R.drawable.skin_big_1, R.drawable.skin_big_2,
			R.drawable.skin_big_3, R.drawable.skin_big_4, R.drawable.skin_big_5,
			R.drawable.skin_big_6, R.drawable.skin_big_7, R.drawable.skin_big_8,
			R.drawable.skin_big_9, R.drawable.skin_big_10

	};

	public ICBCBaseView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setLayerType(View.LAYER_TYPE_NONE, null);
	}

	public ICBCBaseView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.setLayerType(View.LAYER_TYPE_NONE, null);
	}
	
	@Override
	protected void onSizeChanged (int w, int h, int oldw, int oldh)
	{

	}	

}
