/*
 * TimerTask scheduled by SafeInput1.downLayout. When it runs, it toggles the soft keyboard through
 * the activity's InputMethodManager, so the keyboard is shown when hidden and hidden when shown.
 */
package com.milerex;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboard1Task extends TimerTask {
	final SafeInput1 activity;
	ShowKeyboard1Task(SafeInput1 activity){
		this.activity = activity;
	}
	@Override
	public void run() {
		InputMethodManager oInputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		oInputMethodManager.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
	}
}
