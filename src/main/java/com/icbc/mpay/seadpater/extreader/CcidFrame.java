/*
 * buildFrame puts a 10-byte header in front of the payload in a fixed 1024-byte buffer.
 * parseResponse reads a little-endian value from a response that must start with 0x80.
 */
package com.icbc.mpay.seadpater.extreader;

import android.util.Log;

public class CcidFrame {
	private static final String TAG = "CCID";
	public static final int HEADER_LENGTH = 10;
	
	public static int parseResponse(int slot, byte[] usbResponse,
			byte[] responsePurged) {
		final int oneByte = 256;		
		int returnValue = 0;
		int[] value = new int[4];
		
		Log.d(TAG, "calc :" + ByteUtils.toHexString(responsePurged, responsePurged.length));
		
		if(responsePurged[0] != (byte)0x80 )
		{
			Log.e(TAG, "Response Data Head is not 0x80!");
			return -1;
		}
		// Bytes 1 to 4 are read unsigned, little endian: 80 10 00 00 00 gives 16. A top byte of
		// 0x80 or more overflows int and gives a negative value.
		for(int i=0;i<4;i++)
		{
			value[i] = (responsePurged[i + 1] < 0) ? responsePurged[i + 1]
					+ oneByte : responsePurged[i + 1];
			value[i] =value[i] * (1 << (i*8));
		}
		returnValue = value[0] + value[1] + value[2] + value[3];
		
		return returnValue;
	}


	public static byte[] buildFrame(byte[] frameBuffer,int length) {
		int mFrameSize = 1024;
		byte[] sendBuf = new byte[mFrameSize];
		
		//Header为10个字节
		sendBuf[0] = (byte)0x6F;
		sendBuf[1] = (byte)(length & 0x000000FF);
		sendBuf[2] = (byte)((length >> 8) & 0x000000FF);
		for(int i=0; i<7;i++)
		{
			sendBuf[i+3]=(byte)0x00;
		}
		
		// length can be at most 1014 to fit. The returned buffer is always 1024 bytes, with bytes
		// 3 to 9 zero.
		System.arraycopy(frameBuffer, 0, sendBuf, CcidFrame.HEADER_LENGTH, length);
		
		return sendBuf;
	}
}
