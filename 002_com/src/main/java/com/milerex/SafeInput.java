package com.milerex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quametor.safeEditText;
import com.utils.TransferData;
import com.utils.serviceUtils;
import com.utils.transferInterface;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Login screen with a name field and a password field that report keys back through
 * transferInterface; the Next button opens SafeInput1.
 */
public class SafeInput extends Activity implements transferInterface
{
	
	private safeEditText 	m_oNameEdit					= null;

	private safeEditText 	m_oPassEdit					= null;
	
	private Handler 			m_oHandler					= null;
	private final int 		KEY_DOWN					= 1;
	
	private int 				m_iSendId					= 0;
	
	private LinearLayout 	m_oLayout					= null;
	private Button 			m_btNextPage					= null;
	
	public SafeInput()
	{
		
	}
	
	public SafeInput(Context oContext)
	{
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		findView();
		
		// Three input-order flags handed to the name field's safeEditText; their meaning is set by
		// safeEditText.
		boolean[] aInputOrder = {false,true,false};
		m_oNameEdit.setIsOrdered(aInputOrder);
		m_oNameEdit.initMe(false, false, "");
		// "abcdef" must be the same string SafeInput1 passes as the name to Encrypt.safe_Decrypt.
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
		// catchInfo is stopped on both pause and destroy, so it never runs while this screen is in
		// the background.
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
		m_oPassEdit = (safeEditText) findViewById(R.id.passwordedit);
		m_oLayout   = (LinearLayout) findViewById(R.id.passlayout);
		m_btNextPage   = (Button) findViewById(R.id.nextpage);
		if(null != m_btNextPage && null != m_btNextPage)
		{
			m_btNextPage.setOnClickListener(new View.OnClickListener() 
			{
				
				public void onClick(View arg0) 
				{
					Intent intent	= new Intent();
					intent.setClass(SafeInput.this, SafeInput1.class);
					startActivity(intent);
				}
			});
		}
	}
	
	/**
	 * Creates the handler once; it is bound to the thread running onCreate, the UI thread, so
	 * onMessage may touch views.
	 */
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
				// new never yields null, so this method always returns true.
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
			// arg1 holds the sender id and obj must be a TransferData; any other obj type throws
			// ClassCastException here.
			case KEY_DOWN:
				m_iSendId = msg.arg1;
				processKeyDown((TransferData) msg.obj);
				break;
			// Each message with what == 10 moves the layout down 50 pixels with no upper bound,
			// and upLayout moves it back up 50.
			case 10:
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
			// Null or empty content counts as no key and returns false.
			if (TextUtils.isEmpty(value))
			{
				bKeyDown = false;
				break;
			}

			if (value.equals("\ufffd\u02f3\ufffd"))
			{
				serviceUtils.hideSoftKeyBoard();
			}

		} while (false);
		return bKeyDown;
	}

	public void downLayout(int style) 
	{
		RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) m_oLayout.getLayoutParams();
		// Each call adds 350 to the top margin while upLayout takes away only 50, so repeated
		// calls drift downwards.
		params.topMargin +=350;
		m_oLayout.setLayoutParams(params);
		if(2 == style)
		{
			// The keyboard is toggled 100 ms later on a timer thread; a new Timer is made on every
			// call.
			Timer timer=new Timer();
			timer.schedule(new TimerTask()
			{
				@SuppressWarnings("deprecation")
				public void run()
				{
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}, 100);
		}
	}
	
	public void upLayout()
	{
		if(null != m_oLayout)
		{
			RelativeLayout.LayoutParams params =(RelativeLayout.LayoutParams) m_oLayout.getLayoutParams();
			params.topMargin -=50;
			m_oLayout.setLayoutParams(params);
		}
	}
}
