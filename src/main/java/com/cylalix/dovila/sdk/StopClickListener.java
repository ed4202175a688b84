/*
 * Calls DovilaApi.uninitAudio, which sets state to -4 so that later sends are refused.
 */
package com.cylalix.dovila.sdk;

import android.view.View;

class StopClickListener implements View.OnClickListener {
  final MainActivity2 activity;

  StopClickListener(MainActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
	  DovilaApi.uninitAudio();	 
  } 
}
