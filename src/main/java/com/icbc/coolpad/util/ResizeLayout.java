/*
 * A FrameLayout that first measures itself and then measures several other views with the same
 * measure specs: the current web view when it is loaded, the login cover flow, the top view of
 * CoolPadState.viewStack, and the main activity's shared menu and web views. It also logs layout,
 * measure and size changes through CoolPadState.log.
 */
package com.icbc.coolpad.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ResizeLayout  extends FrameLayout{
	/**
	 * Shared by all instances and incremented on every logged callback, giving each log tag a
	 * running number.
	 */
	private static int layoutCount = 0;
	
	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		CoolPadState.log("onLayout "+layoutCount++,"=>OnLayout called! l="+l+", t="+t+",r="+r+",b="+b);
  }

	@Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	  // Each extra measure has its own try, so a null view or an empty viewStack skips only the
	  // views in that block.
	  try{
		  if(CoolPadState.getWebView().getLoadFlag()) CoolPadState.getWebView().measure(widthMeasureSpec, heightMeasureSpec);		
		}catch(Exception e){}
		try{
			CoolPadState.mainActivity.loginCoverFlow.measure(widthMeasureSpec, heightMeasureSpec);
		}catch(Exception e){}		
		
		try{
			 CoolPadState.viewStack.get(CoolPadState.viewStack.size()-1).measure(widthMeasureSpec, heightMeasureSpec);
		}catch(Exception e){}
		
		try{
			CoolPadState.mainActivity.menuViewShared.measure(widthMeasureSpec, heightMeasureSpec);
			if(CoolPadState.mainActivity.webViewShared.getLoadFlag()) CoolPadState.mainActivity.webViewShared.measure(widthMeasureSpec, heightMeasureSpec);
		}catch(Exception e){}
		
		CoolPadState.log("onMeasure "+layoutCount++,"=>onMeasure called! widthMeasureSpec="+widthMeasureSpec+", heightMeasureSpec="+heightMeasureSpec);
  }

	@Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	  super.onSizeChanged(w, h, oldw, oldh);
	  CoolPadState.log("onSizeChanged "+layoutCount++,"=>onResize called! w="+w+",h="+h+",oldw="+oldw+",oldh="+oldh);
  }
}
