package com.utils;

/**
 * Tells the screen that the secure keyboard opened (upLayout) or closed (downLayout: 1 exit,
 * 2 switch to the system input method).
 */
public interface transferInterface
{
	public void downLayout(int style);

	public void upLayout();
}
