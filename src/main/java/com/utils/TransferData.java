package com.utils;

/**
 * One key of the secure keyboard: the text it sends and where it was touched. For backspace and
 * the other labels, m_iX carries the code length when the library is loaded.
 */
public class TransferData
{
	public String m_sContent = null;
	/**
	 * Declared float, so a code length stored here is held as a float.
	 */
	public float m_iX = 0;
	public float m_iY = 0;
}
