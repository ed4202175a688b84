/*
 * Animation listener that waits each time the watched animation ends, then starts the stored
 * translate animation on sixMobileView through DelayedAnimationStarter. Start and repeat events
 * are ignored.
 */
package com.icbc.coolpad;

import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

class DelayedLoopAnimationListener implements Animation.AnimationListener
{
    final MainActivity activity;
    private final TranslateAnimation animation;

    DelayedLoopAnimationListener(MainActivity activity, TranslateAnimation animation)
    {
        this.activity = activity;
        this.animation = animation;
    }

    @Override
    public void onAnimationEnd(Animation animation)
    {
        // The wait is 8000 ms. The animation passed in is ignored and the stored one is restarted
        // instead.
        new Handler().postDelayed(new DelayedAnimationStarter(this, this.animation), 8000L);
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
