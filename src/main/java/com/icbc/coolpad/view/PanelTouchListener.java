/*
 * Handles raw touches on the panel. On a press with the content hidden, it shows the menu view
 * with its show animation, notifies androidInterface and schedules PanelHideTask one second later;
 * with the content visible, it sends showflag 3 instead. Either way it starts fadeAnimation on the
 * web view. Later events of the same touch are shifted by the panel's extent. Every event then
 * goes to the panel's gestureDetector, and an ACTION_UP that the detector does not handle posts
 * settleRunnable.
 */
package com.icbc.coolpad.view;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.icbc.android.R;
import com.icbc.coolpad.MainActivity;
import com.icbc.coolpad.util.CoolPadState;

/**
 * 工具条触屏监听器
 */
class PanelTouchListener implements View.OnTouchListener {

  final ICBCPanelView panel;
  boolean touchStarted;
  int offsetX;
  int offsetY;

  PanelTouchListener(ICBCPanelView panel) {
    this.panel = panel;
  }

  @Override
  public boolean onTouch(View view, MotionEvent me) {
	  CoolPadState.log("hahahahaha", "touchtouch");
    int action = me.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      // On a press the offsets hold only a sign, -1, 0 or 1, which is scaled to pixels on the next
      // event.
      offsetX = 0;
      offsetY = 0;
      if (panel.contentView.getVisibility() == View.GONE) {
        // orientation 为1时为垂直方向；direction 为0时向上，为2时向左
        if (panel.orientation == LinearLayout.VERTICAL) {
          offsetY = panel.direction == 0 ? -1 : 1;
        } else {
          offsetX = panel.direction == 2 ? -1 : 1;
        }

        //二三级菜单
        panel.currentMenu = MainActivity.menuView;
        panel.showAnimation = AnimationUtils.loadAnimation(panel.getContext(), R.anim.menu_show);
        panel.currentMenu.setAnimation(panel.showAnimation);
        panel.currentMenu.setVisibility(View.VISIBLE);
        
        //通知动画弹出为二三级菜单
        try{
			panel.androidInterface.CI10002Handler("{\"showflag\":\"false\"}");
		}catch(Exception e){
		}
		// The Handler is bound to the thread that delivers touches, and PanelHideTask runs on it
		// 1000 ms later.
		Handler handler = new Handler();
	    handler.postDelayed(new PanelHideTask(this), 1000);
        
      } else {
        //工具条
    	panel.androidInterface.CI00035Handler("{\"showflag\":\"3\"}");
      }
      touchStarted = true;
      CoolPadState.getWebView().startAnimation(panel.fadeAnimation);
    } else {
      if (touchStarted) {
        // For a vertical panel with direction 0 and primaryExtent 200, offsetY goes from -1 to
        // -200 and is passed to setOffsets, then is negated to 200 and added to each later event.
        offsetX *= panel.secondaryExtent;
        offsetY *= panel.primaryExtent;

        panel.gestureListener.setOffsets(offsetX, offsetY);
        touchStarted = false;
        offsetX = -offsetX;
        offsetY = -offsetY;
      }
      // Every event after the press is shifted, including the first one.
      me.offsetLocation(offsetX, offsetY);
    }

    if (!panel.gestureDetector.onTouchEvent(me)) {
      if (action == MotionEvent.ACTION_UP) {
        panel.post(panel.settleRunnable);
      }
    }

    // Returning false lets the view's own touch handling run as well.
    return false;
  }
}
