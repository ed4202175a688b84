package com.cylalix.dovila.sdk;

import android.view.View;

class StartClickListener implements View.OnClickListener {
  final MainActivity2 activity;

  StartClickListener(MainActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {  
	  // Only starts audio once initSDK has succeeded.
	  DovilaApi.initAudio();

  } 
}
