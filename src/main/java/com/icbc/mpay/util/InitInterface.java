/*
 * Callbacks for headset plug-in and removal and for the reader check result, with success carrying
 * the string sn.
 */
package com.icbc.mpay.util;

public interface InitInterface {
	// 插入听筒
	public abstract void onPlugOn();

	// 输出拔出
	public abstract void onPlugOff();

	// 初始化successfully
	public abstract void onCheckDovilaSuccess(String sn);

	// 初始化failure
	public abstract void onCheckDovilaFailed();

}
