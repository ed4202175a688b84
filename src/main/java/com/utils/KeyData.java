package com.utils;

import android.graphics.Rect;

import com.quametor.safeKey;

/**
 * One key of the secure keyboard: its label, its area on the keyboard and its view.
 */
public class KeyData
{
	public String m_sContent = null;
	/**
	 * Touches inside this rectangle count as presses of this key.
	 */
	public Rect m_oRange = null;
	public safeKey m_oSafeKey = null;
}
