/*
 * Activity with a username field and a password field, both safeEditText. onCreate configures the
 * fields, opens the password keyboard on focus and registers the activity as the password field's
 * transferInterface, so that field can call downLayout and upLayout to move the password layout.
 * Messages posted to the SafeInputHandler come back to dispatchMessage on the thread that created
 * it. The next button starts SafeInput1, and the catchInfo service is stopped on both pause and
 * destroy.
 */
package com.milerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quametor.safeEditText;
import com.utils.TransferData;
import com.utils.serviceUtils;
import com.utils.transferInterface;

import java.util.Timer;
import java.util.TimerTask;

public class SafeInput extends Activity implements transferInterface {
	private safeEditText nameEdit = null;
	/**
	 * Package-private because SafeInputFocusListener reads it to open the keyboard.
	 */
	safeEditText passEdit = null;
	private Handler handler = null;
	private final int KEY_DOWN = 1;
	/**
	 * Holds arg1 of the most recent KEY_DOWN message.
	 */
	private int lastArg = 0;
	private LinearLayout layout = null;
	private Button nextButton = null;

	public SafeInput() {
	}

	public SafeInput(Context context) {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		initViews();
		boolean[] ordereds = {false,true,false};
		nameEdit.setIsOrdered(ordereds);
		nameEdit.initMe(false,false,"");
		passEdit.initMe(false,true,"abcdef");
		// The listener opens the password keyboard each time the field gains focus.
		passEdit.setOnFocusChangeListener(new SafeInputFocusListener(this));
		
		// 设置服务回调
		passEdit.setInterface(this);
		// onCreate runs on the main thread, so the handler built here delivers its messages there.
		initHandler();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here and again in onDestroy is harmless, since stopService on a service that is
		// not running just returns false.
		this.stopService(new Intent(this, catchInfo.class));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		this.stopService(new Intent(this, catchInfo.class));
	}

	// 初始化 views
	private void initViews() {
		nameEdit = findViewById(R.id.usernameedit);
		passEdit = findViewById(R.id.passwordedit);
		layout = findViewById(R.id.passlayout);
		nextButton = findViewById(R.id.nextpage);
		// The click listener is attached only when the layout contains the nextpage button.
		if(nextButton!=null){
			if(nextButton!=null){
				nextButton.setOnClickListener(new StartSafeInput1Listener(this));
			}
		}
	}

	// 处理消息的分发
	void dispatchMessage(Message msg) {
		// Called by SafeInputHandler; message codes other than 1 and 0x0a are ignored.
		switch (msg.what) {
		case KEY_DOWN:
			lastArg = msg.arg1;
			this.handleContent((TransferData) msg.obj);
			break;
		case 0x0a:
			// The cast requires passlayout to sit in a RelativeLayout; each 0x0a message moves it
			// 50 pixels further down.
			RelativeLayout.LayoutParams oParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			oParams.topMargin += 50;

			layout.setLayoutParams(oParams);
			break;
		}
	}

	// 处理传输内容
	private boolean handleContent(TransferData oTransferData) {
		String sContent = oTransferData.m_sContent;
		// Null or empty content returns false; any other content returns true, and "退出" also hides
		// the keyboard.
		if (TextUtils.isEmpty(sContent)) {
			return false;
		}

		if (sContent.equals("退出")) {
			serviceUtils.hideSoftKeyBoard();
		}

		return true;
	}

	// 初始化 handler
	private boolean initHandler() {
		if (handler == null) {
			handler = new SafeInputHandler(this);
			if (handler == null)
				return false;
		}
		return true;
	}

	@Override
	public void downLayout(int style) {
		RelativeLayout.LayoutParams oParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
		// downLayout adds 350 while upLayout subtracts 50, so one pair does not cancel out: a
		// margin of 0 becomes 350, then 300.
		oParams.topMargin += 350;
		layout.setLayoutParams(oParams);
		if (style == 2) {
			// With style 2 the keyboard is toggled after 100 ms, on the timer thread.
			Timer timer = new Timer();
			TimerTask task = new ShowKeyboardTask(this);
			timer.schedule(task, 100);
		}
	}

	@Override
	public void upLayout() {
		if (layout != null) {
			RelativeLayout.LayoutParams oParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			oParams.topMargin -= 50;
			layout.setLayoutParams(oParams);	
		}	
	}
}
