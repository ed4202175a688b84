/*
 * Drives the animations of a RotaryMenuView, with the message code choosing one of four modes: an
 * opening rotation, a fling that slows down, a click rotation and a home rotation. Each mode posts
 * its own code again through the view's handler until its counter or velocity reaches its end, so
 * every mode runs as a loop that schedules itself. All state lives in the view's fields, which
 * this class reads and writes directly. rotateItems moves the items by a number of units, and
 * shiftItems runs once for each itemAngle units of travel.
 */
package com.icbc.coolpad.view;

import android.os.Handler;
import android.os.Message;

import com.icbc.coolpad.util.CoolPadState;

class AnimationHandler extends Handler {

    final RotaryMenuView view;

    AnimationHandler(RotaryMenuView v) {
        this.view = v;
    }

    @Override
    public void handleMessage(Message m) {
        double delta = System.currentTimeMillis() - this.view.flingTime; // time elapsed since flingTime

        switch (m.what) {
        case 0:
            // 最初渲染移动 0 -> 固定
            if (this.view.initSteps < this.view.currentIndex * this.view.itemAngle) {
                this.view.rotateItems(-1, 0);
                this.view.initSteps++;
                this.view.handler.sendEmptyMessageDelayed(0, 5);
            }
            break;
        case 1:
            // fling (滑动移动)
            this.view.pendingSteps += this.view.rotation;
            this.view.rotation = 0;
            // Velocity moves toward zero by 0.001 per elapsed millisecond, down when reverse is
            // set and up otherwise; reaching zero ends the fling with a snap to the grid and posts
            // no further frame.
            if (this.view.reverse) {
                this.view.velocity -= 0.001f * delta;
                if (this.view.velocity <= 0) {
                    this.view.touchMoved = false;
                    this.view.snapToGrid();
                    return;
                }
            } else {
                this.view.velocity += 0.001f * delta;
                if (this.view.velocity >= 0) {
                    this.view.touchMoved = false;
                    this.view.snapToGrid();
                    return;
                }
            }
            // Displacement for this frame from the elapsed time and the updated velocity, cut to
            // an int; with delta 16 and velocity 0.484 this is (int)(0.128 + 7.744) = 7 units.
            int v = (int) (delta * (0.001f * delta) / 2.0 + this.view.velocity * delta);
            this.view.pendingSteps += v;
            this.view.accumulatedMove += v;
            CoolPadState.log("aMoveChangeAngle", String.valueOf(this.view.pendingSteps));
            CoolPadState.log("aMoveChangeAngleTotal", String.valueOf(this.view.accumulatedMove));
            // Whole item widths held in pendingSteps become shiftItems calls and the remainder
            // stays; with itemAngle 30, pendingSteps 65 gives two forward shifts and leaves 5, and
            // -65 gives two backward shifts and leaves -5.
            if (Math.abs(this.view.pendingSteps) >= this.view.itemAngle) {
                int steps = Math.abs(this.view.pendingSteps) / this.view.itemAngle;
                CoolPadState.log("aMoveChangeAnglenum", String.valueOf(steps));
                if (this.view.pendingSteps > 0) {
                    for (int i = 0; i < steps; i++) {
                        this.view.shiftItems(true);
                        this.view.pendingSteps -= this.view.itemAngle;
                    }
                } else {
                    for (int i = 0; i < steps; i++) {
                        this.view.shiftItems(false);
                        this.view.pendingSteps += this.view.itemAngle;
                    }
                }
            }
            this.view.rotateItems(v, 1);
            // Resets the reference time so the next frame's delta covers only the gap since this
            // frame.
            this.view.flingTime = System.currentTimeMillis();
            // frameDelay is the delay between frames in milliseconds.
            this.view.handler.sendEmptyMessageDelayed(1, this.view.frameDelay);
            break;
        case 2:
            // smooth rotate when user click
            if (this.view.clickTarget != 0) {
                if (this.view.clickTarget > 0) {
                    this.view.clickTarget--;
                    this.view.rotateItems(1, 0);
                } else {
                    this.view.clickTarget++;
                    this.view.rotateItems(-1, 0);
                }
                this.view.clickProgress++;
                if (this.view.clickProgress == this.view.itemAngle) {
                    this.view.shiftItems(this.view.reverse);
                    this.view.clickProgress = 0;
                }
                this.view.handler.sendEmptyMessageDelayed(2, 5);
            }
            break;
        case 3:
            // step towards homeTarget, one unit per message
            if (this.view.homeTarget != 0) {
                if (this.view.homeTarget > 0) {
                    this.view.homeTarget--;
                    this.view.rotateItems(1, 0);
                } else {
                    this.view.homeTarget++;
                    this.view.rotateItems(-1, 0);
                }
                this.view.homeProgress++;
                if (this.view.homeProgress == this.view.itemAngle) {
                    this.view.shiftItems(this.view.reverse);
                    this.view.homeProgress = 0;
                }
                this.view.handler.sendEmptyMessageDelayed(3, 1);
            }
            break;
        }
        super.handleMessage(m);
    }
}
