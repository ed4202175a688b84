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
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.microsoft.Encrypt;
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

/**
 * Second screen; it runs the environment checks, copies data.ini into place and decrypts the
 * password when Get Code is pressed.
 */
public class SafeInput1 extends Activity implements transferInterface
{
	
	private safeEditText 	m_oNameEdit					= null;

	private safeEditText 	m_oPassEdit					= null;
	
	private Handler 		m_oHandler					= null;
	private final int 		KEY_DOWN					= 1;
	
	private int 			m_iSendId					= 0;
	
	private LinearLayout 	m_oLayout					= null;
	private Button 			m_btGetCode					= null;
	
	public SafeInput1()
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main1);
		
		long ret = 0;
		// Every result of these safeUtils checks is thrown away apart from the CRC, which is
		// logged, and the debug flag, which picks the dialog text.
		ret = safeUtils.getCRC(this);
		Log.d("CRC", String.valueOf(ret));
		
		safeUtils.getLoadLibrarys();
		safeUtils.isRoot();
		safeUtils.getDexCount(this);
		safeUtils.isEmulator(this);
		boolean bIsDebug = safeUtils.isDebug();
		if(bIsDebug)
		{
			new AlertDialog.Builder(SafeInput1.this).setTitle("调试状态").setMessage("调试运行").show();
		}
		else
		{
			new AlertDialog.Builder(SafeInput1.this).setTitle("调试状态").setMessage("非调试运行").show();
		}
		
		int aa = 0;
		int res = aa * 2;
		
		safeUtils.getDebugState(this);
		
		try 
		{
	    	String fileDir = getFilesDir().getAbsolutePath();
	    	fileDir = fileDir + "/data.ini";
	    	File file = new File(fileDir);
	    	InputStream is = null;
	    	// copy the bundled data.ini into the files dir on first run
	    	if(!file.exists())
	    	{
	    		is = getAssets().open("data.ini");
	        	// available() and a single read() are trusted to return the whole asset; any IO
	        	// failure is swallowed by the catch below and data.ini may be left partly written.
	        	byte[] buffer = new byte[is.available()];
	        	is.read(buffer);
	        	is.close();
   	    	
	    		FileOutputStream fos = new FileOutputStream(file);
	    		fos.write(buffer);
	    		fos.flush();
	    		fos.close();
	    	}
	    	fileDir = null;
	    	is = null;
	    	file = null;
		} 
		catch (Exception e) 
		{
			String aat = e.getMessage();
		}
		
		
    	
		Log.d("SafeInput1","11111111111111");
		findView();
		Log.d("SafeInput1","22222222222222");
		// Calls getKeyBoardHeight after findView; it throws NullPointerException if either field
		// is missing from main1.
		int keyBHeight = m_oNameEdit.getKeyBoardHeight();
		keyBHeight = m_oPassEdit.getKeyBoardHeight();
		Log.d("SafeInput1","33333333333333");
		boolean[] aInputOrder = {false,true,false};
		m_oNameEdit.setIsOrdered(aInputOrder);
		m_oNameEdit.initMe(false, false, "");
		Log.d("SafeInput1","44444444444444");
		m_oPassEdit.initMe(false, true, "abcdef");
		m_oPassEdit.setOnFocusChangeListener(new View.OnFocusChangeListener()
		{

			public void onFocusChange(View oView, boolean bFocus)
			{
				if(bFocus)
				{
					//show the keyboard
					m_oPassEdit.openKeyBoard();
				}
			}
		});
		
		m_oPassEdit.setInterface(this);
		
		createHandler();
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		Intent oIntent = new Intent(this,catchInfo.class);
		stopService(oIntent);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();
		Intent oIntent = new Intent(this,catchInfo.class);
		stopService(oIntent);
	}
	
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
	}
	
	private void findView()
	{
		m_oNameEdit = (safeEditText) findViewById(R.id.usernameedit);
		if (null == m_oNameEdit)
		{
			Log.d("SafeInput1","m_oNameEdit is null");
		}
		m_oPassEdit = (safeEditText) findViewById(R.id.passwordedit);
		if (null == m_oPassEdit)
		{
			Log.d("SafeInput1","m_oPassEdit is null");
		}
		m_oLayout   = (LinearLayout) findViewById(R.id.passlayout);
		if (null == m_oLayout)
		{
			Log.d("SafeInput1","m_oLayout is null");
		}
		m_btGetCode   = (Button) findViewById(R.id.getcode);
		if (null == m_btGetCode)
		{
			Log.d("SafeInput1","m_btGetCode is null");
		}
		if(null != m_btGetCode)
		{
			m_btGetCode.setOnClickListener(new View.OnClickListener() 
			{
				public void onClick(View arg0) 
				{
					// decrypt the entered password and show the result on the button
					String strPassword = m_oPassEdit.getEncryptStr();
					// The third argument is the visible text length of the field, and "abcdef"
					// must match the name given to initMe.
					String strOut = Encrypt.safe_Decrypt(strPassword, "abcdef", m_oPassEdit.getText().toString().length());
					m_btGetCode.setText(strOut);
					strOut = null;
					strPassword = null;
				}
			});
		}
	}
	
	private boolean createHandler()
	{
		boolean bResult = true;
		do
		{
			if(null == m_oHandler)
			{
				class handlerBack extends Handler
				{
					@Override
					public void handleMessage(Message msg)
					{
						super.handleMessage(msg);
						onMessage(msg);
					}
				}
				m_oHandler = new handlerBack();
				if (null == m_oHandler)
				{
					bResult = false;
					break;
				}
			}
		}
		while (false);
		return bResult;
	}
	
	private void onMessage(Message msg)
	{
		switch (msg.what)
		{
			case KEY_DOWN:
				m_iSendId = msg.arg1;
				processKeyDown((TransferData) msg.obj);
				break;
			case 10:
				// m_oLayout is cast to RelativeLayout.LayoutParams, so passlayout must sit inside
				// a RelativeLayout.
				RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) m_oLayout.getLayoutParams();
				params.topMargin +=50;
				m_oLayout.setLayoutParams(params);
				break;
			default:
				break;
		}
	}
	
	private boolean processKeyDown(TransferData oTransferData)
	{
		boolean bKeyDown = true;
		
		String value = oTransferData.m_sContent;
		do
		{
			if (TextUtils.isEmpty(value))
			{
				bKeyDown = false;
				break;
			}

			// Compares against the exit-key label sent by safeEditText; only that text hides the
			// keyboard.
			if (value.equals("退出"))
			{
				serviceUtils.hideSoftKeyBoard();
			}

		} while (false);
		return bKeyDown;
	}

	public void downLayout(int style) 
	{
		if(2 == style)
		{
			Timer timer=new Timer();
			// Unlike SafeInput, the layout is not moved here, and the keyboard is toggled after a
			// 500 ms delay.
			timer.schedule(new TimerTask()
			{
				public void run()
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 500);
		}
	}
	
	/**
	 * Kept empty because transferInterface requires it; this screen does not move the layout back.
	 */
	public void upLayout()
	{
		
	}
}
