/*
 * Alternates the sample rate on each click: an even count asks for 11025 Hz and an odd count for
 * 44100 Hz.
 */
package com.cylalix.dovila.sdk;

import android.view.View;

class RateToggleListener implements View.OnClickListener {
  final MainActivity2 activity;

  RateToggleListener(MainActivity2 activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {  
	  if(activity.clickCount%2==0){
		    DovilaApi.changeSampleRate(11025);
	  }else{
			   DovilaApi.changeSampleRate(44100);
	  }   
      ++activity.clickCount;
  } 
}
