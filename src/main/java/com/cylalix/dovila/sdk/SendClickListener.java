/*
 * Starts a new SendThread on each click, so transceive, which is given a 3000 ms timeout, runs off
 * the UI thread.
 */
package com.cylalix.dovila.sdk;

import android.view.View;
import android.widget.EditText;

class SendClickListener implements View.OnClickListener {
  final MainActivity2 activity;
  private final EditText input;

  SendClickListener(MainActivity2 activity, EditText input) {
    this.activity = activity;
    this.input = input;
  }

  @Override
  public void onClick(View v) {   
    new SendThread(this,input).start();    
  } 
}
