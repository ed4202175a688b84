package com.milerex;

import android.view.View;

import com.microsoft.Encrypt;

class DecryptClickListener implements View.OnClickListener {
	final SafeInput1 activity;
	DecryptClickListener(SafeInput1 activity){
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		// The encoded value comes from passEdit.getEncryptStr(); the visible text length is passed as the
		// third argument to safe_Decrypt.
		String encodePass = activity.passEdit.getEncryptStr();
		String pass = Encrypt.safe_Decrypt(encodePass,"abcdef", activity.passEdit.getText().toString().length());
		// The decrypt result replaces the button's label.
		activity.codeButton.setText(pass);
	}
}
