/*
 * Callbacks for Bluetooth reader events (device found, connect success or failure, audio fallback,
 * close, disconnect), plus the inherited IBlueToothMsg codes.
 */
package com.icbc.mpay.util;

import android.bluetooth.BluetoothDevice;

public interface IBlueToothConn extends IBlueToothMsg {
	public void onBlueToothDevice_Found(BluetoothDevice Device);

	public void onBlueToothDevice_ConnectSuccess();
	public void onBlueToothDevice_ConnectFail();
	public void onBlueToothDevice_UseAudio();
	public void onBlueToothDevice_CloseBluetooth();
	public void onBlueToothDevice_Disconnect();
	
}
