/*
 * Turns gesture callbacks into panel motion. onDown claims the gesture only when the panel is
 * READY, and it shows hidden content so that content can be dragged. onScroll adds up drag
 * offsets, clamps them to the panel's extent and redraws. onFling and onSingleTapUp hand off to
 * the panel's settleRunnable, which picks the final position.
 */
package com.icbc.coolpad.view;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 工具条手势监听器
 */
class PanelGestureListener implements GestureDetector.OnGestureListener {
final ICBCPanelView panel;
float offsetX;
float offsetY;

/**
 * 触发滚动或者滑动手势的地址偏移.
 * @param offsetX 水平方向像素的偏移.
 * @param offsetY 垂直方向像素的偏移.
 */
public void setOffsets(int offsetX, int offsetY) {
  // The touch listener calls this on the event after the press, once onDown has zeroed the
  // offsets, so the drag starts from the hidden-position shift.
  this.offsetX = offsetX;
  this.offsetY = offsetY;
}

PanelGestureListener(ICBCPanelView panel)
{
	this.panel = panel;
}

@Override
public boolean onDown(MotionEvent e) {
  offsetX = 0;
  offsetY = 0;
  // Only a READY panel starts a new gesture; otherwise state and visibility are left as they are
  // and false is returned.
  if (panel.state == PanelState.READY) {
  	//准备动画
    panel.state = PanelState.ABOUT_TO_ANIMATE; 
    //记录工具条是否可见
    panel.contentVisible = (panel.contentView.getVisibility() == View.VISIBLE);
    // contentVisible records the state before the drag, and hidden content is made visible so it
    // can be dragged into view.
    if (!panel.contentVisible) {
    	//显示工具条内容
      panel.contentView.setVisibility(View.VISIBLE);
    }
    return true;
  }
  return false;
}

@Override
public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
	//抛掷状态
  panel.state = PanelState.FLYING;
  if (panel.orientation == LinearLayout.VERTICAL) {//垂直模式
    panel.flingVelocity = velocityY;
  } else {//水平模式
    panel.flingVelocity = velocityX;
  }
  panel.post(panel.settleRunnable);//继续后继操作
  return true;
}

@Override
public void onLongPress(MotionEvent e) {
  //此处忽略.
}

@Override
public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	//追踪状态
  panel.state = PanelState.TRACKING;

  float newOffsetX = 0;
  float newOffsetY = 0;
  // direction 为0时向上，为2时向左
  if (panel.orientation == LinearLayout.VERTICAL) {//垂直模式
    // distanceY is the scroll since the last event, so subtracting builds a running total; two
    // events of 10 give -20, which is clamped to the range -primaryExtent to 0 when direction is
    // 0.
    offsetY -= distanceY;
    if (panel.direction == 0) {
    	newOffsetY = panel.clampOffset(offsetY, -panel.primaryExtent, 0);//防止越界
    } else {
    	newOffsetY = panel.clampOffset(offsetY, 0, panel.primaryExtent);
    }
  } else {//水平模式
    offsetX -= distanceX;
    if (panel.direction == 2) {
      newOffsetX = panel.clampOffset(offsetX, -panel.secondaryExtent, 0);
    } else {
    	newOffsetX = panel.clampOffset(offsetX, 0, panel.secondaryExtent);
    }
  }

  // The panel redraws only when the clamped offset actually changed.
  if ((newOffsetX != panel.offsetX) || (newOffsetY != panel.offsetY)) {
    panel.offsetX = newOffsetX;
    panel.offsetY = newOffsetY;
    panel.invalidate();//重画
  }

  return true;
}

@Override
public void onShowPress(MotionEvent e) {
  //此处忽略.
}

@Override
public boolean onSingleTapUp(MotionEvent e) {
  // A tap with no drag also goes to settleRunnable, which finishes the move from the current
  // state.
  panel.post(panel.settleRunnable);//继续后继操作
  return true;
}
}
