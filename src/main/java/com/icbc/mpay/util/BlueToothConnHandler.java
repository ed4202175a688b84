/*
 * Bluetooth status codes posted by BlueToothUtil's discovery receiver, dialog and connect thread
 * end up here, and a subclass supplies the callbacks. Nothing here keeps state between messages.
 */
package com.icbc.mpay.util;

import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.os.Message;

/**
 * Turns the MSG_BLUETOOTH_* messages into the IBlueToothConn callbacks on the main thread.
 */
public abstract class BlueToothConnHandler extends android.os.Handler implements IBlueToothConn {

	/**
	 * Binding to the main looper, whatever thread builds the handler, lets the connect thread post
	 * results that are then handled on the UI thread.
	 */
	public BlueToothConnHandler() {
		super(Looper.getMainLooper());
	}

	/**
	 * Overriding dispatchMessage instead of handleMessage means a message's own Runnable or a
	 * Handler.Callback is never run, and codes not listed are dropped. Only MSG_BLUETOOTH_FOUND
	 * carries an object, the device.
	 */
	@Override
	public void dispatchMessage(Message msg) {
		switch (msg.what) {
		case MSG_BLUETOOTH_FOUND:
			onBlueToothDevice_Found((BluetoothDevice) msg.obj);
			break;
		case MSG_BLUETOOTH_CONNECT_SUCCESS:
			onBlueToothDevice_ConnectSuccess();
			break;
		case MSG_BLUETOOTH_CONNECT_FAILED:
			onBlueToothDevice_ConnectFail();
			break;
		case MSG_BLUETOOTH_DISCONNECT:
			onBlueToothDevice_Disconnect();
			break;
		case MSG_BLUETOOTH_CLOSE:
			onBlueToothDevice_CloseBluetooth();
			break;
		case MSG_BLUETOOTH_USEAUDIO:
			onBlueToothDevice_UseAudio();
			break;
		}
	}
}
