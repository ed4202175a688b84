/*
 * Sets the panel to ANIMATING while a slide animation runs and back to READY when it ends. At the
 * end it hides the content view if it was visible when the gesture began, then calls resetState.
 */
package com.icbc.coolpad.view;

import android.view.View;
import android.view.animation.Animation;

class PanelAnimationListener implements Animation.AnimationListener {
		final ICBCPanelView panel;
        
        PanelAnimationListener(ICBCPanelView panel) {
			this.panel = panel;
		}
        
		@Override
		public void onAnimationEnd(Animation animation) {
            panel.state = PanelState.READY;
            if (panel.contentVisible) {
              panel.contentView.setVisibility(View.GONE);
            }
            panel.resetState();
        }
        @Override
        public void onAnimationRepeat(Animation animation) { }
        @Override
        public void onAnimationStart(Animation animation) {
          panel.state = PanelState.ANIMATING;
        }
}
