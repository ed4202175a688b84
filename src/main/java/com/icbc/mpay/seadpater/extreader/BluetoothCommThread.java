/*
 * Runs request/response exchanges with a card reader over a Bluetooth socket. The constructor
 * takes the socket streams and starts a ReceiveThread and a ReadThread. readRawData drains byte
 * chunks from rawQueue, readResponse assembles them into one frame and strips its header, and
 * ReceiveThread puts each result on frameQueue. sendCommand writes a framed command, then
 * waitForFrame polls frameQueue for the reply. The queues are static, so every instance shares
 * them; close clears running, which ends the receive loop.
 */
package com.icbc.mpay.seadpater.extreader;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.concurrent.LinkedBlockingQueue;

public class BluetoothCommThread extends Thread {
	private static final String logTag = "CommThread";
	
	/**
	 * These are the hex forms of the card-on and card-off notices; pollFrame drops frames equal to
	 * them so they are never taken for a command reply.
	 */
	private static final String cardOnCode  = "5002";
	private static final String cardOffCode = "5003";
	private InputStream inputStream;
	private OutputStream outputStream;
	private BluetoothSocket socket;
	
	public static Handler handler;
	static LinkedList pendingList = new LinkedList();
	/**
	 * Raw byte chunks waiting to be assembled; readRawData removes them only while holding this
	 * queue's lock.
	 */
	static LinkedBlockingQueue rawQueue = new LinkedBlockingQueue();
	/**
	 * Complete frame payloads, added by ReceiveThread and taken by pollFrame.
	 */
	static LinkedBlockingQueue frameQueue = new LinkedBlockingQueue();
	
	boolean ready = true;
	/**
	 * If getting a stream throws, neither helper thread is started and this flag stays false.
	 */
	boolean running = false;
	public BluetoothCommThread(BluetoothSocket socket) {
		this.socket = socket;
		try {
			inputStream = this.socket.getInputStream();
			outputStream = this.socket.getOutputStream();
			running = true;
			
			new ReceiveThread(this).start();
			
			new ReadThread(this).start();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void run() {
	}
	
	/**
	 * Polls frameQueue repeatedly, with no pause, for up to 3000 ms. It returns the frame length,
	 * or -3 when nothing arrived in time.
	 */
	private int waitForFrame(byte[] out){
		long st = SystemClock.elapsedRealtime();
		long timeout = 3000;
		int size = 0;
		while (SystemClock.elapsedRealtime() - st <= timeout) {
			size = this.pollFrame(out);
			if (size > 0) {
				break;
			}
		}
		if (size <= 0) {
			return -3;
		}
		return size;
	}

	/**
	 * Returns a new array of length to - from; when the source holds fewer bytes past from, the
	 * tail stays zero. For example, a 5-byte source with from 3 and to 6 gives 3 bytes, the last
	 * of them 0. It throws when to < from or when from lies outside 0..length.
	 */
	static byte[] copyRange(byte[] original,int from,int to) {
	    int newLength = to - from;
	    if (newLength <0)
	        throw new IllegalArgumentException();
	    int lengthTemp = original.length;
	    if(from <0 || from > lengthTemp){
	    	throw new ArrayIndexOutOfBoundsException();
	    }
	    byte[] copy = new byte[newLength];
	    int copyLength =  lengthTemp - from;
	    int copyAreaLenght = newLength>copyLength?copyLength:newLength;
	    System.arraycopy(original, from, copy, 0,
	             			copyAreaLenght);
	    return copy;
	}
	
	// 从帧队列取出一帧，卡片上电/断电通知帧额外记录日志
	private int pollFrame(byte[] out){
		byte[] inByte;
		int ret = -3;
		// An empty queue gives -3, which waitForFrame treats as no frame yet.
		if(frameQueue.size() > 0){
			inByte = (byte[])frameQueue.poll();
			if(ByteUtils.toHexString(inByte, inByte.length).equals(cardOnCode)){
				Log.d(logTag, "card on");
				// A card on or card off notice is no reply: the frame after it is returned instead.
				return this.pollFrame(out);
			}
			if(ByteUtils.toHexString(inByte, inByte.length).equals(cardOffCode)){
				Log.d(logTag, "card off");
				return this.pollFrame(out);
			}
			// out must be at least as long as the frame, or System.arraycopy throws.
			if(inByte != null){
				ret = inByte.length;
				System.arraycopy(inByte, 0, out, 0, ret);
			}
		}
		
		return ret;
	}
	
	/**
	 * Returns the count read, or 0 when read yields zero or -1 at end of stream; it blocks as
	 * InputStream.read does.
	 */
	public int readBytes(byte[] buffer) throws IOException{
		// Read from the InputStream
		int bytes = 0;
		if ((bytes = inputStream.read(buffer)) > 0) {
			Log.d(logTag, "receive:"+ByteUtils.toHexString(buffer,bytes));
		}else{
			bytes = 0;
		}
		return bytes;
	}
	
	/**
	 * An IOException is only printed, and 0 is returned in every case.
	 */
	public int writeBytes(byte[] buffer, int begin, int length){
		try {
			this.outputStream.write(buffer, begin, length);
			this.outputStream.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}
	/**
	 * Drains chunks into out until the next one would not fit. That chunk stays queued for the next
	 * call.
	 */
	public int readRawData(byte[] out) {
		// The lock makes the peek-then-poll pair atomic against other callers, so the chunk
		// checked for fit is the one removed.
		synchronized (rawQueue) {
			int size = 0;
			while (rawQueue.size() > 0) {
				byte[] inByte = (byte[]) rawQueue.peek();
				if ((inByte == null) || (inByte.length + size > out.length)) {
					break;
				}
				rawQueue.poll();
				System.arraycopy(inByte, 0, out, size, inByte.length);
				size = inByte.length + size;
			}
			// The result is 0 when the queue is empty or when its first chunk alone is longer than
			// out.
			return size;
		}
	}
	// 读取一帧完整响应，去掉10字节帧头后写回out，返回数据长度
	final int readResponse(byte[] out){
		byte[] buf = new byte[1024];
		int dl = 0;
		int index = 0;
		int dataRemain = 0;
		long st = SystemClock.elapsedRealtime();
		long timeout = 3000;
		// Chunks are gathered for up to 3000 ms; if more than a header's worth never arrives, -3
		// is returned.
		while (SystemClock.elapsedRealtime() - st <= timeout) {
			int size = readRawData(buf);
			if (index + size > out.length) {
				Log.e(logTag, "Response exceeds buffer length!");
				return -1;
			}
			System.arraycopy(buf, 0, out, index, size);
			index += size;
			if ((index > CcidFrame.HEADER_LENGTH) && (dl == 0)) {
				// dl is the payload length, and dataRemain is the payload still missing. With a
				// 10-byte header, 30 bytes buffered and a dl of 50, 20 payload bytes are held and
				// 30 remain.
				dl = CcidFrame.parseResponse(index, buf, out);
				dataRemain = dl - (index - CcidFrame.HEADER_LENGTH);
				Log.d(logTag, "responseDL:" + dl + "   dataRemain:" + dataRemain);

				if (dl > out.length - CcidFrame.HEADER_LENGTH) {
					Log.e(logTag, "Response length exceeds buffer length!");
					return -1;
				}

				// The loop exits once the chunks read hold the whole frame (bytes past its end are
				// dropped), on a timeout or an overflow.
				while (dataRemain > 0) {
					if (SystemClock.elapsedRealtime() - st > timeout) {
						return -3;
					}
					size = readRawData(buf);
					if (index + size > out.length) {
						Log.e(logTag, "Response exceeds buffer length!");
						return -1;
					}
					System.arraycopy(buf, 0, out, index, size);
					index += size;
					if (dl <= index - CcidFrame.HEADER_LENGTH) {
						if (index + size <= out.length) {
							System.arraycopy(buf, 0, out, index, size);
						}
						break;
					}
				}

				// A negative dl also makes dataRemain negative, so the inner loop is skipped and
				// -1 is returned here. A dl of 0 passes both checks and returns 0, which
				// ReceiveThread discards.
				if (dl < 0) {
					Log.e(logTag, "Calculate dataRemain error!");
					return -1;
				}

				Log.d(logTag, "comeData:" + ByteUtils.toHexString(out, index));
				// System.arraycopy copies overlapping ranges as if through a temporary array, so
				// shifting the payload down over the header keeps every byte intact.
				System.arraycopy(out, CcidFrame.HEADER_LENGTH, out, 0, dl);
				Log.d(logTag, "RecvData3: " + ByteUtils.toHexString(out, dl) + " Len: " + dl);
				return dl;
			}

		}
		return -3;
	}
	public int sendCommand(byte[] cmd,int adu,byte[] out){
		// The frame holds a HEADER_LENGTH header followed by adu payload bytes. The header is
		// written first, then the payload after a 100 ms pause, and the reply is awaited from
		// frameQueue.
		byte[] data = CcidFrame.buildFrame(cmd, adu);
        Log.d(logTag, "sendData:"+ByteUtils.toHexString(data, adu+CcidFrame.HEADER_LENGTH));
        this.writeBytes(data, 0, CcidFrame.HEADER_LENGTH);
        try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        this.writeBytes(data, CcidFrame.HEADER_LENGTH, adu);
        return waitForFrame(out);
	}
	
	/**
	 * ReceiveThread stops only after its current readResponse returns, which can take up to 3000
	 * ms. An IOException from closing the socket is only printed.
	 */
	public void close(){
		running = false;
		if(this.socket != null){
			try {
				this.socket.close();
				Log.d(logTag, "bluetooth socket closed!");
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
