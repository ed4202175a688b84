/*
 * Shows each message's obj, cast to String, in the given TextView, on the thread whose looper runs
 * this handler.
 */
package com.cylalix.dovila.sdk;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

class ResultHandler extends Handler {
  final MainActivity2 activity;
  private final TextView display;

  ResultHandler(MainActivity2 activity, TextView textView) {
    this.activity = activity;
    this.display = textView;
  }

  @Override
  public void handleMessage(Message msg) {
    display.setText((String) msg.obj);
  }
}
