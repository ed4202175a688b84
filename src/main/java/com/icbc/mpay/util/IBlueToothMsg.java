/*
 * Message codes 1 to 6 for Bluetooth events, one for each callback in IBlueToothConn.
 */
package com.icbc.mpay.util;

public interface IBlueToothMsg {
	public final int MSG_BLUETOOTH_FOUND = 1;
	public final int MSG_BLUETOOTH_CONNECT_SUCCESS  = 2;
	public final int MSG_BLUETOOTH_CONNECT_FAILED   = 3;
	public final int MSG_BLUETOOTH_DISCONNECT       = 4;
	public final int MSG_BLUETOOTH_CLOSE            = 5;
	public final int MSG_BLUETOOTH_USEAUDIO         = 6;
}
