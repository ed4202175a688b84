/*
 * An animation listener that keeps a reference to the main activity but does nothing when the
 * animation it is attached to starts, ends or repeats.
 */
package com.icbc.coolpad;

import android.view.animation.Animation;

/**
 * Listener of the page's slide-in animation.
 */
class IntroAnimationListener implements Animation.AnimationListener {
	final MainActivity activity;

	IntroAnimationListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
