/*
 * Decides whether the panel ends shown or hidden and animates it there from its current offset.
 * After a fling, the sign of the velocity sets the outcome. After a drag, the panel snaps to
 * whichever end is nearer. In other states it uses contentVisible as it was recorded on touch
 * down. The panel's animationListener handles the end of the animation, and a zero duration skips
 * the animation and applies the same end steps at once.
 */
package com.icbc.coolpad.view;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 根据当前状态计算工具条的目标位置并启动位移动画
 */
class PanelSettleRunnable implements Runnable {
final ICBCPanelView panel;

PanelSettleRunnable(ICBCPanelView panel) {
	this.panel = panel;
}

@Override
public void run() {
  // direction 为0时向上，为2时向左；orientation 为1时为垂直方向
  if (panel.state == PanelState.FLYING) {
    // For direction 0, a velocity of -300 gives true and +300 gives false; other directions swap
    // the signs, and direction 2 behaves like 0.
    panel.contentVisible = ((panel.flingVelocity > 0) != (panel.direction == 0
                            || panel.direction == 2));
  }

  int tx2, ty2, tx1, ty1;
  int duration;

    tx1 = tx2 = ty1 = ty2 = 0;
  // tx1/ty1 are the animation start and tx2/ty2 its end; when contentVisible the panel moves from
  // 0 to the extent, negated for direction 0 or 2, and otherwise from the extent back to 0.
  if (panel.orientation == LinearLayout.VERTICAL) {
    int pos = panel.primaryExtent;
    if (panel.contentVisible) {
      //隐藏时
      if (panel.direction == 0) {
        pos = -pos;
      }
      ty2 = pos;
    } else {
      //显示时
      if (panel.direction == 0) {
        pos = -pos;
      }
      ty1 = pos;
    }

    if (panel.state == PanelState.TRACKING) {
      float upDist = Math.abs(panel.offsetY - ty1);
      float downDist = Math.abs(panel.offsetY - ty2);
      // With extent 200, contentVisible and direction 0, the move runs from 0 to -200; offsetY
      // -150 gives upDist 150 and downDist 50, so it keeps going to -200, while -30 would reverse
      // and flip contentVisible.
      if (upDist < downDist) {
        ty2 = ty1;
        panel.contentVisible = !panel.contentVisible;
      }
      // The animation then starts from the dragged offset rather than from the fixed end.
      ty1 = (int) panel.offsetY;
    } else if (panel.state == PanelState.FLYING) {
      ty1 = (int) panel.offsetY;
    }
    if (panel.state == PanelState.FLYING && panel.linearFling) {
      // A linear fling's time is distance over speed in milliseconds, at least 20; 150 px at 1500
      // px/s gives 100 ms.
      duration = Math.max((int) (1000 * Math.abs((ty2 - ty1) / panel.flingVelocity)), 20);
    } else {
      // Otherwise the time scales with distance in integer math: a full extent takes
      // animationDuration and half an extent takes half.
      duration = panel.animationDuration * Math.abs(ty2 - ty1) / panel.primaryExtent;
    }
  } else {
    int pos = panel.secondaryExtent;
    if (panel.contentVisible) {
      if (panel.direction == 2) {
        pos = -pos;
      }
      tx2 = pos;
    } else {
      if (panel.direction == 2) {
        pos = -pos;
      }
      tx1 = pos;
    }
    if (panel.state == PanelState.TRACKING) {
      float leftDist = Math.abs(panel.offsetX - tx1);
      float rightDist = Math.abs(panel.offsetX - tx2);
      if (leftDist < rightDist) {
        tx2 = tx1;
        panel.contentVisible = !panel.contentVisible;
      }
      tx1 = (int) panel.offsetX;
    } else if (panel.state == PanelState.FLYING) {
      tx1 = (int) panel.offsetX;
    }

    if (panel.state == PanelState.FLYING && panel.linearFling) {
      duration = Math.max((int) (1000 * Math.abs((tx2 - tx1) / panel.flingVelocity)), 20);
    } else {
    	 duration = panel.animationDuration * Math.abs(tx2 - tx1) / panel.secondaryExtent;
    }
  }

  // The drawn offsets are cleared as the move is handed to the animation, which starts at the same
  // point.
  panel.offsetX = 0;
  panel.offsetY = 0;
  //没有运动时间，则不用运动
  if (duration == 0) {
    panel.state = PanelState.READY;
    if (panel.contentVisible) {
      panel.contentView.setVisibility(View.GONE);
    }
    panel.resetState();
  } else {
    TranslateAnimation translate = new TranslateAnimation(tx1, tx2, ty1, ty2);
    translate.setDuration(duration);
    translate.setAnimationListener(panel.animationListener);
    // A linear fling uses a linear interpolator to keep the computed speed; otherwise the panel's
    // own interpolator is used if it is set.
    if (panel.state == PanelState.FLYING && panel.linearFling) {
      translate.setInterpolator(new LinearInterpolator());
    } else if (panel.interpolator != null) {
      translate.setInterpolator(panel.interpolator);
    }
    panel.startAnimation(translate);
  }
  }
}
