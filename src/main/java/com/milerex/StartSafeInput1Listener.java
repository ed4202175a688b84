/*
 * Click handler for SafeInput's next button. Each click starts SafeInput1 with an explicit intent,
 * without finishing SafeInput.
 */
package com.milerex;

import android.content.Intent;
import android.view.View;

class StartSafeInput1Listener implements View.OnClickListener {
	final SafeInput activity;
	StartSafeInput1Listener(SafeInput activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, SafeInput1.class);
		activity.startActivity(intent);
	}
}
