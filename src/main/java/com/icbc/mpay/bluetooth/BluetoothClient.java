/*
 * Sends a hex command over a Bluetooth socket and waits for the reply, working with a
 * BluetoothReader thread that owns the socket streams. exchange frames the command, writes it
 * through the reader and sets awaitingReply. The reader thread polls that flag, parses the reply
 * frame and publishes it through received and receiveState. These volatile fields are the only
 * link between the caller and the reader. state and reader are guarded by this object's lock.
 */
package com.icbc.mpay.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import com.icbc.mpay.driver.ProtocolUtils;
import com.icbc.mpay.util.CommonMethods;
import com.icbc.mpay.util.UtilsService;

public class BluetoothClient {
	
	private BluetoothReader reader;
	private int state = 0;
	
	volatile boolean awaitingReply = false;			// 已经发送命令，但是尚未收到回复则为true
	volatile byte[] received = null;
	volatile ReceiveState receiveState = ReceiveState.DATA_NONE;

	public BluetoothClient(BluetoothSocket socket) {
		// reader is always null on a new instance, so every constructor call starts the reader
		// thread and marks the client as connected (state 2).
		if (reader == null) {
			reader = new BluetoothReader(this, socket);
			reader.start();
			setState(2);
		}
	}

	private synchronized void setState(int state) {
		this.state = state;
	}

	public final String exchange(String tx) {
		byte[] head = {0x55, (byte) 0xAA};
		byte[] bodyLenBytes;
		byte[] crc16Bytes;
		byte[] txB = ProtocolUtils.parseHexBytes(tx);

		byte[] bodyBytes;
		// Commands that start with byte FE get a five-byte prefix: four fixed bytes, then a
		// one-byte length of the command, so a 3-byte command gives 03.
		if (UtilsService.byteHexString(txB[0]).equals("FE")) {
			bodyBytes = new byte[txB.length + 5];
			bodyBytes[0] = (byte) 0xff;
			bodyBytes[1] = (byte) 0x70;
			bodyBytes[2] = (byte) 0x25;
			bodyBytes[3] = (byte) 0x7b;
			bodyBytes[4] = ProtocolUtils
					.parseHexBytes(ProtocolUtils.padLeft(ProtocolUtils.toHex(txB.length), 2))[0];

			for (int i = 5; i < bodyBytes.length; i++) {
				bodyBytes[i] = txB[i - 5];
			}
		} else {
			bodyBytes = txB;
		}

		// body length
		bodyLenBytes = ProtocolUtils
				.parseHexBytes(ProtocolUtils.padLeft(ProtocolUtils.toHex(bodyBytes.length), 4));
		// body crc16
		int crc = 0xFFFF;
		// Reflected CRC-16 with polynomial 0x8408, start 0xFFFF and a final complement. Only the
		// low eight bits of each sign-extended byte are used, so negative bytes give the same
		// result as unsigned ones.
		for (int j = 0; j < bodyBytes.length; j++) {
			int i = bodyBytes[j];
			for (int n = 0; n < 8; ++n) {
				if (((crc ^ i) & 1) != 0) {
					crc = 0x8408 ^ (crc >> 1);
				} else {
					crc = crc >> 1;
				}
				i = i >> 1;
			}
		}
		crc = ~crc & 0xFFFF;

		crc16Bytes = new byte[] { (byte) (crc % 0x100),
				(byte) (crc / 256 % 256) };

		byte[] allBytes = new byte[head.length
				+ bodyLenBytes.length + bodyBytes.length
				+ crc16Bytes.length];

		allBytes[0] = head[0];
		allBytes[1] = head[1];

		// Length and CRC go out low byte first: a 261-byte body has length 0105, which is sent as
		// 05 01.
		allBytes[2] = bodyLenBytes[1];
		allBytes[3] = bodyLenBytes[0];

		for (int j = 0; j < bodyBytes.length; j++) {
			allBytes[j + 4] = bodyBytes[j];
		}
		allBytes[head.length + bodyLenBytes.length + bodyBytes.length] = crc16Bytes[0];
		allBytes[head.length + bodyLenBytes.length + bodyBytes.length + 1] = crc16Bytes[1];

		// send
		String hex = null;
		boolean connected;
		BluetoothReader current;
		synchronized (this) {
			connected = state == 2;
			current = reader;
		}
		// The last reply is cleared before the command goes out, so a quick reply is kept.
		receiveState = ReceiveState.DATA_NONE;
		received = null;
		// After close, nothing is written, yet the wait below still runs its full 5 s and the
		// method returns null.
		if (connected) {
			current.write(allBytes);
			awaitingReply = true;
		}

		// receive
		// 通信超时时间
		int timeoutMs = 1000*5;
		long start = SystemClock.elapsedRealtime();
		// Busy-waits up to 5 s for the reader to report success; any other outcome leaves hex
		// null.
		while (SystemClock.elapsedRealtime() - start < timeoutMs
				&& receiveState != ReceiveState.DATA_SUCCESS) {
			// 中间不需要做什么
		}
		switch (receiveState) {
		case DATA_SUCCESS:
			if (received != null) {
				hex = CommonMethods.bytesToHexString(received);
			}
			break;
		default:
		}
		return hex;
	}

	/**
	 * Stops the reader loop, closes the socket and sets state to 0 under the same lock that
	 * exchange reads.
	 */
	public final synchronized void close() {
		if (reader != null) {
			reader.running = false;
			reader.close();
			reader = null;
		}
		setState(0);
	}

}
