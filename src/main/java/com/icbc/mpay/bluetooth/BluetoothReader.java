/*
 * Background thread that reads reply frames for a BluetoothClient from the socket and also writes
 * commands to it. While the client expects no reply, it sleeps in 100 ms steps. Otherwise it reads
 * a 55 AA header, a little-endian length, then the body and two trailing bytes, and hands the body
 * to the client. A wrong header or an index error drops the frame and clears the waiting flag. An
 * I/O error closes the client and ends the thread.
 */
package com.icbc.mpay.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.os.SystemClock;

import com.icbc.mpay.util.CommonMethods;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class BluetoothReader extends Thread {

	private BluetoothClient client;
	private InputStream input;
	private OutputStream output;
	private BluetoothSocket socket;
	volatile boolean running;

	public BluetoothReader(BluetoothClient client, BluetoothSocket socket) {
		this.client = client;
		this.running = true;

		this.socket = socket;

		InputStream tmpIn = null;
		OutputStream tmpOut = null;

		// Get the BluetoothSocket input and output streams
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
		}

		input = tmpIn;
		output = tmpOut;
	}

	public final void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public final void write(byte[] buffer) {
		try {
			output.write(buffer);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Reads until length bytes arrive or 3 s pass; on a timeout the unread tail stays zero, and
	 * end of stream throws EOFException.
	 */
	private static byte[] readFully(InputStream in, int length)
			throws IOException {
		byte[] buff = new byte[length];

		int received = 0;
		long startTime = SystemClock.elapsedRealtime();
		while (received < length) {
			int count = in.read(buff, received, length - received);
			if (count < 0) {
				throw new EOFException();
			}
			received += count;
			if (SystemClock.elapsedRealtime() - startTime >  3000) {
        		break;
            }
		}
		return buff;
	}

	public final void run() {
		byte[] head;
		byte[] dataLength;
		while (running) {
			if (!client.awaitingReply) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			try {
				head = readFully(input, 2);
				if (!CommonMethods.bytesToHexString(head).equalsIgnoreCase("55AA")) {
					client.receiveState = ReceiveState.DATA_NONE;
					client.awaitingReply = false;
					continue;
				}
				dataLength = readFully(input, 2);
				// Little-Endian to Big-Endian
				byte tmp = dataLength[0];
				dataLength[0] = dataLength[1];
				dataLength[1] = tmp;
				// 计算数据长度
				int bodyLength = Integer.parseInt(CommonMethods
						.bytesToHexString(dataLength), 16);

				// Reads the body plus its two trailing CRC bytes so that the next frame starts at
				// its header.
				byte[] comData = readFully(input, bodyLength + 2);
				client.received = new byte[bodyLength];
				
				// 去掉末尾的两个字节
				System.arraycopy(comData, 0, client.received, 0, bodyLength);
				
				client.receiveState = ReceiveState.DATA_SUCCESS;
				client.awaitingReply = false;
			} catch (IOException e) {
				e.printStackTrace();
				client.close();
				break;
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
				client.receiveState = ReceiveState.DATA_NONE;
				client.awaitingReply = false;
			}
		}
	}
}
