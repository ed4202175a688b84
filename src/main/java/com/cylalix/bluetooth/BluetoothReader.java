package com.cylalix.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.icbc.mpay.seadpater.extreader.BluetoothCommThread;
import com.icbc.mpay.seadpater.extreader.ConnectCallable;

/**
 * The generic (CCID over SPP) Bluetooth reader link, one at a time, over ConnectCallable and
 * BluetoothCommThread.
 */
public class BluetoothReader {
	private static BluetoothCommThread link = null;

	public static boolean connect(BluetoothDevice device) {
		disconnect();
		BluetoothSocket socket = new ConnectCallable(device).connect();
		if (socket == null || !socket.isConnected())
			return false;
		link = new BluetoothCommThread(socket);
		return true;
	}

	/** Returns the reply length, or -1 when no reader is connected. */
	public static int transmit(byte[] cmd, int len, byte[] out) {
		BluetoothCommThread l = link;
		return l == null ? -1 : l.sendCommand(cmd, len, out);
	}

	public static void disconnect() {
		if (link != null)
			link.close();
		link = null;
	}
}
