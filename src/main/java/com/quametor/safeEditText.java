/*
 * An input field that, unless the system input method was chosen, opens the secure keyboard on
 * touch. It receives the keys through a Handler passed to serviceUtils.showSoftKeyBoard. initMe
 * must run first, because it creates that handler and loads the Encrypt library; until then
 * touches open nothing. Each key extends both the stored value and the shown text, backspace trims
 * both, and the exit keys hide the keyboard and tell the transferInterface.
 */
package com.quametor;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.utils.TransferData;
import com.utils.safeHandle;
import com.utils.serviceUtils;
import com.utils.transferInterface;

// 
// 安全输入框：按下时打开安全软键盘，保存输入的明文或映射后的密文，密码只显示*
// 
public class safeEditText extends EditText
{
	private final int KEY_DOWN = 1;
	//最大字符数
	private final int m_iMaxLen = 20;
	//各模式是否顺序：数字、字母、符号
	private boolean[] m_bsOrdereds = new boolean[3];
	//是否使用系统输入法
	private boolean m_bSystemInput = false;
	//是否密码
	private boolean m_bIsPassword = false;
	//软键盘密钥，有则按键映射为密文
	private String m_sKey = null;
	//输入内容（映射后的密文或明文）
	private String m_sEncryptStr = "";
	private transferInterface m_oInterface = null;
	private Handler m_oHandler = null;

	public safeEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setIsOrdered(boolean[] value)
	{
		m_bsOrdereds = value;
	}

	public void setInterface(transferInterface value)
	{
		m_oInterface = value;
	}

	public int getKeyBoardHeight()
	{
		return serviceUtils.getKeyBoardHeight(getContext());
	}

	public String getEncryptStr()
	{
		return m_sEncryptStr;
	}

	public void initMe(boolean bSystemInput, boolean bIsPassword, String sKey)
	{
		m_bSystemInput = bSystemInput;
		m_bIsPassword = bIsPassword;
		m_sKey = sKey;
		// With the system input method off, focusing the field doesn't raise the system keyboard.
		setShowSoftInputOnFocus(bSystemInput);
		safeHandle.loadLibrary(getContext());
		// The Handler uses the looper of the thread that calls initMe, normally the main thread,
		// so onKeyDown edits the view there.
		m_oHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what == KEY_DOWN)
					onKeyDown((TransferData) msg.obj);
			}
		};
	}

	/**
	 * Opens a new keyboard for this field; a password starts again, as the keyboard's codes do.
	 */
	public void openKeyBoard()
	{
		if (m_bIsPassword)
		{
			m_sEncryptStr = "";
			setText("");
		}
		// false sends the keys to this field's handler rather than to an activity's out handler;
		// see safeHandle.
		serviceUtils.setBindActivity(false);
		// Send id 0 and no sign list; the length limit passed is always 20.
		serviceUtils.showSoftKeyBoard(getContext(), m_oHandler, m_sKey, 0, m_iMaxLen, null, m_bsOrdereds);
		if (m_oInterface != null)
			m_oInterface.upLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!m_bSystemInput && m_oHandler != null && event.getAction() == MotionEvent.ACTION_DOWN)
			openKeyBoard();
		return super.onTouchEvent(event);
	}

	private void onKeyDown(TransferData oData)
	{
		String sContent = oData.m_sContent;
		Editable oText = getText();
		if (sContent.equals("退出") || sContent.equals("切换系统输入法"))
		{
			serviceUtils.hideSoftKeyBoard();
			if (m_oInterface != null)
				m_oInterface.downLayout(sContent.equals("退出") ? 1 : 2);
		}
		else if (sContent.equals("退格"))
		{
			if (oText.length() > 0)
			{
				oText.delete(oText.length() - 1, oText.length());
				//映射后的密文长度由软键盘给出
				int iLen = !TextUtils.isEmpty(m_sKey) && safeHandle.getLoadLibraryState() ? (int)oData.m_iX : 1;
				m_sEncryptStr = m_sEncryptStr.substring(0, Math.max(0, m_sEncryptStr.length() - iLen));
			}
		}
		else
		{
			// The stored value takes the keyboard's text, which is the mapped code when a key is
			// set, while a password shows one * per key.
			m_sEncryptStr += sContent;
			oText.append(m_bIsPassword ? "*" : sContent);
		}
	}
}
