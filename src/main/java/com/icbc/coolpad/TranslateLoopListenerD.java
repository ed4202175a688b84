/*
 * Animation listener that starts its stored translate animation on sixMobileView the moment the
 * watched animation ends, with no delay. Start and repeat events are ignored.
 */
package com.icbc.coolpad;

import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class TranslateLoopListenerD implements Animation.AnimationListener
{
    final MainActivity activity;
    private final TranslateAnimation animation;

    TranslateLoopListenerD(MainActivity activity, TranslateAnimation animation)
    {
        this.activity = activity;
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // Chaining listeners hands one animation over to the next. If the stored animation carries
        // this same listener, the cycle repeats forever.
        activity.sixMobileView.startAnimation(this.animation);
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    @Override
    public void onAnimationStart(Animation animation)
    {
    }
}
