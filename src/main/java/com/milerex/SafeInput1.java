/*
 * Second input screen. Before showing its fields, onCreate runs the safeUtils environment checks
 * (CRC, loaded libraries, root, dex count, emulator, debug state) and shows a dialog saying
 * whether the app runs under a debugger. It then copies data.ini from the assets into the app's
 * files directory if no copy is there yet. The field setup matches SafeInput. The getcode button
 * decrypts the password field's encoded value through DecryptClickListener and shows the result as
 * its own label. Messages posted to SafeInput1Handler reach dispatchMessage.
 */
package com.milerex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quametor.safeEditText;
import com.utils.TransferData;
import com.utils.safeUtils;
import com.utils.serviceUtils;
import com.utils.transferInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class SafeInput1 extends Activity implements transferInterface {
	private safeEditText nameEdit = null;
	/**
	 * Package-private, like codeButton, because SafeInput1FocusListener and DecryptClickListener
	 * read them.
	 */
	safeEditText passEdit = null;
	private Handler handler = null;
	private final int KEY_DOWN = 1;
	private int lastArg = 0;
	private LinearLayout layout = null;
	Button codeButton = null;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);

		 long crc = safeUtils.getCRC(this);
		 // The CRC value is only written to the log.
		 Log.d("CRC", crc+"");

		safeUtils.getLoadLibrarys();

		 safeUtils.isRoot();
		 safeUtils.getDexCount(this);
		 safeUtils.isEmulator(this);
		 // Both branches show a dialog with the same title; only the message depends on
		 // safeUtils.isDebug().
		 if(safeUtils.isDebug()){
			new AlertDialog.Builder(this).setTitle("调试状态").setMessage("调试运行").show();
		}else{
			new AlertDialog.Builder(this).setTitle("调试状态").setMessage("非调试运行").show();
		}
		 safeUtils.getDebugState(this);
		 
		try {
			String home = this.getFilesDir().getAbsolutePath();
			String file = home + "/data.ini";
			File f = new File(file);
			// The copy happens only on the first run; an existing data.ini is never overwritten.
			if (!f.exists()) {
				InputStream is = this.getAssets().open("data.ini");
				int length = is.available();
				byte[] buffer = new byte[length];
				is.read(buffer);
				is.close();

				FileOutputStream fos = new FileOutputStream(f);
				fos.write(buffer);
				fos.flush();
				fos.close();
			}
		} catch (Exception e) {
			// The message is discarded, so a failed copy is silent and onCreate goes on.
			e.getMessage();
		}
		 
		Log.d("SafeInput1", "11111111111111");

		// initViews only logs missing views, so main1 must contain usernameedit and passwordedit,
		// or the calls below throw NullPointerException.
		initViews();
		Log.d("SafeInput1", "22222222222222");
		nameEdit.getKeyBoardHeight();
		passEdit.getKeyBoardHeight();
		Log.d("SafeInput1", "33333333333333");
		boolean[] ordereds = { false, true, false };
		nameEdit.setIsOrdered(ordereds);
		nameEdit.initMe(false,false,"");
		Log.d("SafeInput1", "44444444444444");
		// "abcdef" is the same string DecryptClickListener passes as the second argument to
		// safe_Decrypt.
		passEdit.initMe(false,true,"abcdef");
		passEdit.setOnFocusChangeListener(new SafeInput1FocusListener(this));

		// 设置服务回调
		passEdit.setInterface(this);
		initHandler();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onPause() {
		super.onPause();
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
		if (nameEdit == null) {
			Log.d("SafeInput1", "m_oNameEdit is null");
		}
		passEdit = findViewById(R.id.passwordedit);
		if (passEdit == null) {
			Log.d("SafeInput1", "m_oPassEdit is null");
		}
		layout = findViewById(R.id.passlayout);
		if (layout == null) {
			Log.d("SafeInput1", "m_oLayout is null");
		}
		codeButton = findViewById(R.id.getcode);
		if (codeButton == null) {
			Log.d("SafeInput1", "m_btGetCode is null");
		}
		// The decrypt listener is attached only when the getcode button exists.
		if (codeButton != null) {
			codeButton
					.setOnClickListener(new DecryptClickListener(this));
		}
	}

	// 处理消息的分发
	void dispatchMessage(Message msg) {
		// Called by SafeInput1Handler; codes other than 1 and 0x0a are ignored.
		switch (msg.what) {
		case KEY_DOWN:
			lastArg = msg.arg1;
			this.handleContent((TransferData) msg.obj);
			break;
		case 0x0a:
			// Each 0x0a message moves passlayout down by 50 pixels; the cast requires a
			// RelativeLayout parent.
			RelativeLayout.LayoutParams oParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
			oParams.topMargin += 50;

			layout.setLayoutParams(oParams);
			break;
		}
	}

	// 处理传输内容
	private boolean handleContent(TransferData oTransferData) {
		String sContent = oTransferData.m_sContent;
		// Null or empty content returns false; "退出" also hides the soft keyboard.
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
			handler = new SafeInput1Handler(this);
			if (handler == null)
				return false;
		}
		return true;
	}

	@Override
	public void downLayout(int style) {
		// Unlike SafeInput, no margin change; only style 2 toggles the keyboard, after 500 ms.
		if (style == 2) {
			Timer oTimer = new Timer();
			TimerTask oTask = new ShowKeyboard1Task(this);
			// The task runs on the Timer's own thread, not the UI thread.
			oTimer.schedule(oTask, 500);
		}
	}

	@Override
	public void upLayout() {
		
	}
}
