/*
 * A LinearLayout with a handle child (panelHandle) and a content child (panelContent) that slides
 * in from one of four edges. The direction, fling style, duration and the two handle drawables
 * come from XML attributes. The touch, gesture, settle and animation helpers are each given this
 * view. setOpen either switches the content's visibility at once, or moves to ABOUT_TO_ANIMATE and
 * posts the settle runnable. dispatchDraw shifts the children by the drag offset while TRACKING or
 * FLYING. Before an opening animation, it shifts them by the content's full extent instead.
 */
package com.icbc.coolpad.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.icbc.android.R;
import com.icbc.coolpad.MainActivity;

/**
 * 可拖动、抛掷或点击其把手来打开和关闭的侧边工具条（把手 panelHandle，内容 panelContent）
 */
public class ICBCPanelView extends LinearLayout {

	PanelState state = PanelState.READY;
	// 为true时工具条正在关闭
	boolean contentVisible;
	View contentView;
	private View handle;
	// orientation 为1时为垂直方向；direction 为0时向上，1向下，2向左，3向右
	int orientation;
	int direction;
	float flingVelocity, offsetX, offsetY;
	int primaryExtent, secondaryExtent, animationDuration;
	boolean linearFling;
	Interpolator interpolator;
	Animation.AnimationListener animationListener;
	Runnable settleRunnable;
	PanelGestureListener gestureListener;
	GestureDetector gestureDetector;
	View currentMenu;
	Animation showAnimation, fadeAnimation;
	MainActivity.AndroidInterface androidInterface;
	private Drawable openedHandle, closedHandle;

	public ICBCPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ICBCPanelView);
		animationDuration = a.getInteger(R.styleable.ICBCPanelView_animationDuration, 750);
		direction = a.getInteger(R.styleable.ICBCPanelView_position, 1);
		linearFling = a.getBoolean(R.styleable.ICBCPanelView_linearFlying, false);
		openedHandle = a.getDrawable(R.styleable.ICBCPanelView_openedHandle);
		closedHandle = a.getDrawable(R.styleable.ICBCPanelView_closedHandle);
		a.recycle();
		// Directions 0 and 1 (up, down) give a vertical layout, and 2 and 3 give a horizontal one.
		// The attribute defaults to 1.
		orientation = (direction == 0 || direction == 1) ? VERTICAL : HORIZONTAL;
		setOrientation(orientation);
		gestureListener = new PanelGestureListener(this);
		gestureDetector = new GestureDetector(context, gestureListener);
		// With long press disabled, holding the handle before a drag does not trigger a long-press
		// event.
		gestureDetector.setIsLongpressEnabled(false);
		settleRunnable = new PanelSettleRunnable(this);
		animationListener = new PanelAnimationListener(this);
		fadeAnimation = new AlphaAnimation(0.3f, 1.0f);
		fadeAnimation.setDuration(animationDuration);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		handle = findViewById(R.id.panelHandle);
		handle.setOnTouchListener(new PanelTouchListener(this));
		contentView = findViewById(R.id.panelContent);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The extents are read again on every layout: primaryExtent is the content's height, used
		// for vertical panels, and secondaryExtent its width, used for horizontal ones.
		primaryExtent = contentView.getHeight();
		secondaryExtent = contentView.getWidth();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		if (state == PanelState.TRACKING || state == PanelState.FLYING) {
			canvas.translate(offsetX, offsetY);
		} else if (state == PanelState.ABOUT_TO_ANIMATE && !contentVisible) {
			// 打开前内容先画在隐藏的位置
			int delta = orientation == VERTICAL ? primaryExtent : secondaryExtent;
			// setOpen has already made the content visible, so this shift keeps it drawn outside
			// its final place until the animation starts. For a vertical panel 120 px high,
			// direction 0 shifts it by -120 and direction 1 by +120.
			if (direction == 0 || direction == 2) {
				delta = -delta;
			}
			if (orientation == VERTICAL) {
				canvas.translate(0, delta);
			} else {
				canvas.translate(delta, 0);
			}
		}
		super.dispatchDraw(canvas);
	}

	/**
	 * Limits v to the range from min to max, so 150 with the range 0 to 120 gives 120. If min is
	 * greater than max, the result is always min.
	 */
	float clampOffset(float v, int min, int max) {
		return Math.max(min, Math.min(max, v));
	}

	void resetState() {
		// A null drawable leaves the handle's current background in place.
		Drawable d = contentVisible ? closedHandle : openedHandle;
		if (d != null) {
			handle.setBackgroundDrawable(d);
		}
	}

	public boolean isPanelOpen() {
		return contentView.getVisibility() == VISIBLE;
	}

	// 打开或关闭工具条，animate为true时以动画方式
	public boolean setOpen(boolean open, boolean animate) {
		// Acts only from READY, and only when the request differs from the current visibility;
		// otherwise it returns false. A repeated call, or one made during a drag or animation,
		// therefore changes nothing.
		if (state == PanelState.READY && isPanelOpen() != open) {
			contentVisible = !open;
			if (animate) {
				state = PanelState.ABOUT_TO_ANIMATE;
				if (open) {
					// For an opening animation, the content becomes visible before the post so
					// that it is laid out and drawn. For a close, it stays visible here.
					contentView.setVisibility(VISIBLE);
				}
				post(settleRunnable);
			} else {
				contentView.setVisibility(open ? VISIBLE : GONE);
				resetState();
			}
			return true;
		}
		return false;
	}

	public void bindViews(View bubbleView, LinearLayout innerContent, MainActivity.AndroidInterface androidInterface) {
		this.androidInterface = androidInterface;
	}
}
