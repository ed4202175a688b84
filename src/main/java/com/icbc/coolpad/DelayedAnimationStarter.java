/*
 * Runnable posted by DelayedLoopAnimationListener that starts the stored translate animation again
 * on the activity's sixMobileView. It reaches the activity through the listener that created it.
 */
package com.icbc.coolpad;

import android.view.animation.TranslateAnimation;

class DelayedAnimationStarter implements Runnable
{
    final DelayedLoopAnimationListener listener;
    private final TranslateAnimation animation;

    DelayedAnimationStarter(DelayedLoopAnimationListener listener, TranslateAnimation animation)
    {
        this.listener = listener;
        this.animation = animation;
    }

    @Override
    public void run()
    {
        listener.activity.sixMobileView.startAnimation(animation);
    }
}
