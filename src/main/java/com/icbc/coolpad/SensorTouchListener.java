/*
 * Touch listener that checks whether a touch lands inside the sensor view's bitmap, which is
 * centered on centerX and centerY. If it does, it opens mobileLifeUrl through CI00015Handler as a
 * JSON action with target mobilelife, then sets clickFlag to "1".
 */
package com.icbc.coolpad;

import android.view.MotionEvent;
import android.view.View;

import com.icbc.coolpad.util.CoolPadState;

class SensorTouchListener implements View.OnTouchListener {
    final MainActivity activity;
    SensorTouchListener(MainActivity act) { this.activity = act; }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Bounds are strict: with centerX 100 and a width of 40, x must lie strictly between 80
        // and 120. Integer division rounds an odd width down. No action type is checked, so down,
        // move and up events inside the box all trigger.
        if (event.getX() < (activity.sensorView.centerX - activity.sensorView.bitmap.getWidth() / 2 + activity.sensorView.bitmap.getWidth()) &&
            event.getX() > (activity.sensorView.centerX - activity.sensorView.bitmap.getWidth() / 2) &&
            event.getY() < (activity.sensorView.centerY - activity.sensorView.bitmap.getHeight() / 2 + activity.sensorView.bitmap.getHeight()) &&
            event.getY() > (activity.sensorView.centerY - activity.sensorView.bitmap.getHeight() / 2)) {
            activity.injectUrl = new StringBuilder()
                .append("{\"actType\":\"1\",\"url\":\"")
                .append(activity.mobileLifeUrl)
                .append("\",\"backGroundColor\":\"currentTheme\",\"backGroundAlpha\":\"1\",\"target\":\"mobilelife\"}")
                .toString();
            activity.androidInterface.CI00015Handler(activity.injectUrl);
            CoolPadState.putParam("clickFlag", "1");
        }
        // Returning false leaves the event unconsumed, so the view's other handling still receives
        // it.
        return false;
    }
}
