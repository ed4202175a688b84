/*
 * Talks to an SD-card secure element by writing 512-byte blocks to a file on the card and reading
 * replies back through two native calls. Each block is a 32-byte command header followed by a
 * frame. A frame holds a 2-byte sequence counter, a 2-byte type, a 2-byte big-endian length, the
 * data, and an XOR LRC. initcard must succeed first: it finds the file, runs bind, disconnect and
 * connect, and syncs the counter that cardATR and sendApdu frames then carry.
 */
package com.icbc.mpay.seadpater.sd.impl;

import com.icbc.mpay.seadpater.sd.ISdCardAdapter;

import java.io.File;

public class EPSdCardAdapter implements ISdCardAdapter{

	private static final String adapterVersion = "20130929";
	private static final String adapterName = "EP";
	
	/**
	 * Prefixed to every frame by sendCmd before writing.
	 */
	private byte[] command = new byte[]{0x06,0x0F,0x19,0x16,0x1F,0x16,0x0C,
			0x0B,0x1F,0x1F,0x18,0x0E,0x1A,0x19,0x03,0x02,
			0x1F,0x0C,0x04,0x12,0x16,0x0F,0x05,0x0D,
			0x06,0x1B,0x0D,0x15,0x1A,0x03,0x1B,0x12};
	/**
	 * A read is accepted only when its first 31 bytes equal this array.
	 */
	private byte[] response = new byte[]{0x06,0x0F,0x19,0x16,0x1F,0x16,0x0C,
			0x0B,0x1F,0x1F,0x18,0x0E,0x1A,0x19,0x03,0x02,
			0x1F,0x0C,0x04,0x12,0x16,0x0F,0x05,0x0D,
			0x06,0x1B,(byte) 0xd0,0x51,(byte) 0xa1,0x30,(byte)0xb1,0x21};
	
	private static EPSdCardAdapter sdAdpter = null;
	/**
	 * Sequence counter written big-endian into bytes 0-1 of ATR and APDU frames. formDisconnect
	 * resets it to 0 and initcard loads it from the connect reply.
	 */
	private int ssc = 0;
	private String path = null;
	private Thread mThread = new Thread();
	private boolean isConnected = false;
	
	static {
		// A load failure is swallowed here; the native methods then throw UnsatisfiedLinkError
		// when called, which SdCardFactory catches as a LinkageError.
		try {
            System.loadLibrary("EPSDCard");
        } catch(UnsatisfiedLinkError e) {
          
        }
        sdAdpter = null;
	}
	
	
	/**
	 * Accepts 0-9, A-F and a-f. A letter's value is its low three bits plus 9, so 'B' (0x42) gives
	 * 2+9=11. An odd length or any other character returns null.
	 */
	private byte[] HexStringTobyteArray(String sourceStr)
	{
		if (sourceStr.length() % 2 != 0)
		{
			return null;
		}
		byte[] byteToHex = sourceStr.getBytes();
		byte[] byteFromHex = new byte[byteToHex.length / 2];
		byte singleByte = 0;
		for (int i = 0; i < byteToHex.length; i++)
		{
			if ((byteToHex[i] & 0xf0) == 0x60 || (byteToHex[i] & 0xf0) == 0x40)
			{
				if ((byteToHex[i] & 0x0f) > 0x06 || (byteToHex[i] & 0x0f) == 0)
				{
					return null;
				}
				singleByte = (byte) ((byteToHex[i] & 0x07) + 9);
			}
			else if ( (byteToHex[i] & 0xf0) == 0x30)
			{
				if ((byteToHex[i] & 0x0f) > 0x09)
				{
					return null;
				}
				singleByte = (byte) (byteToHex[i] & 0x0f);
			}else {
				return null;
			}
			// Even positions fill the high nibble and odd positions OR in the low nibble, so "9F"
			// becomes 0x9F.
			if (i % 2 == 0)
			{
				byteFromHex[i / 2] = (byte) ( (singleByte & 0x0f) << 4);
			}
			else {
				byteFromHex[i / 2] |= (singleByte & 0x0f);
			}
		}
		return byteFromHex;
	}
	
	/**
	 * A null side returns the other array itself rather than a copy.
	 */
	private byte[] appendArray(byte[] array1, byte[] array2)
	{
		if (array1 == null && array2 == null)
		{
			return null;
		}
		else if (array1 == null)
		{
			return array2;
		}
		else if (array2 == null)
		{
			return array1;
		}
		byte[] resultArray = new byte[array1.length + array2.length];
		for (int i = 0; i < array1.length; i++)
		{
			resultArray[i] = array1[i];
		}
		for (int i = 0; i < array2.length; i++)
		{
			resultArray[array1.length + i] = array2[i];
		}
		
		return resultArray;
	}
	
	/**
	 * Two uppercase hex digits per byte, so 0x9F gives "9F". Masking after the shift drops sign
	 * bits. An empty array or one shorter than dataLen gives "".
	 */
	private String byteArrayToString(byte[] byteArray, int dataLen)
	{
		String stringResult = "";
		byte byteTmp;
		if (byteArray.length == 0 || byteArray.length < dataLen)
		{
			return stringResult;
		}
		for (int i = 0; i < dataLen; i++)
		{
			byteTmp = (byte) ((byteArray[i] >> 4) & 0x0f);
			stringResult += Integer.toHexString(byteTmp);
			byteTmp = (byte) (byteArray[i] & 0x0f);
			stringResult += Integer.toHexString(byteTmp);
		}
		return stringResult.toUpperCase();
	}
	
	/**
	 * XOR of the first dataLen bytes, e.g. 0x01 ^ 0x03 = 0x02.
	 */
	private byte calLRC(byte[] dataBuffer, int dataLen)
	{
		byte retLRC = 0;
		for (int i = 0; i < dataLen; i++)
		{
			retLRC ^= dataBuffer[i];
		}
		return retLRC;
	}
	
	// form the ATR request
	private byte[] formATR()
	{
		// Type 01 03 with zero length, so the LRC sits at byte 6. The counter is incremented here
		// without the wrap applied in formApdu.
		byte[] atr = new byte[512];
		
		atr[0] = (byte) (ssc >> 8);
		atr[1] = (byte) ssc;
		atr[2] = 0x01;
		atr[3] = 0x03;
		atr[4] = 0x00;
		atr[5] = 0x00;
		atr[6] = calLRC(atr, 6);
		
		ssc ++;
		return atr;
	}
	
	/**
	 * Null or empty input, including a failed hex parse, gives null.
	 */
	private byte[] formApdu(byte[] apduBuffer)
	{
		if (apduBuffer == null || apduBuffer.length == 0)
		{
			return null;
		}
		int apduLen = apduBuffer.length;
		byte[] apdu = new byte[512];
		apdu[0] = (byte) (ssc >> 8);
		apdu[1] = (byte) ssc;
		apdu[2] = 0x01;
		apdu[3] = 0x04;
		// Length is big-endian, e.g. a 5-byte APDU gives 00 05, data at bytes 6-10 and the LRC at
		// byte 11. Data is limited to 505 bytes so the LRC still fits in 512.
		apdu[4] = (byte) (apduLen >> 8);
		apdu[5] = (byte) apduLen;
		for (int i = 0; i < apduLen; i++)
		{
			apdu[6 + i] = apduBuffer[i];
		}
		apdu[apduLen + 6] = calLRC(apdu, 6 + apduLen);
		
		ssc ++;
		// After 4095 the counter restarts at 1, not 0.
		if (ssc >= 4096)
		{
			ssc = 1;
		}
		return apdu;
	}
	
	/**
	 * Bind uses counter 0 and type 00 02 with no data.
	 */
	private byte[] formBind()
	{
		byte[] bind = new byte[512];
		
		bind[0] = 0x00;
		bind[1] = 0x00;
		bind[2] = 0x00;
		bind[3] = 0x02;
		bind[4] = 0x00;
		bind[5] = 0x00;
		bind[6] = calLRC(bind, 6);
		
		return bind;
	}
	
	/**
	 * Connect carries one data byte (00), so its length is 1 and the LRC moves to byte 7.
	 */
	private byte[] formConnect()
	{
		byte[] connect = new byte[512];
		
		connect[0] = 0x00;
		connect[1] = 0x00;
		connect[2] = 0x01;
		connect[3] = 0x02;
		connect[4] = 0x00;
		connect[5] = 0x01;
		connect[6] = 0x00;
		connect[7] = calLRC(connect, 7);
		
		return connect;
	}
	
	private byte[] formDisconnect()
	{
		// Disconnect resets the sequence counter before building the frame.
		ssc = 0;
		byte[] disconnect = new byte[512];
		
		disconnect[0] = 0x00;
		disconnect[1] = 0x00;
		disconnect[2] = 0x01;
		disconnect[3] = 0x01;
		disconnect[4] = 0x00;
		disconnect[5] = 0x00;
		disconnect[6] = calLRC(disconnect, 6);
		
		return disconnect;
	}
	
	private byte[] formUnbind()
	{
		byte[] unbind = new byte[512];
		
		unbind[0] = 0x00;
		unbind[1] = 0x00;
		unbind[2] = 0x00;
		unbind[3] = 0x03;
		unbind[4] = 0x00;
		unbind[5] = 0x00;
		unbind[6] = calLRC(unbind, 6);
		
		return unbind;
	}
	
	/**
	 * Single shared instance, created on first use.
	 */
	public static EPSdCardAdapter getInstance(){
		if(sdAdpter==null){
			sdAdpter = new EPSdCardAdapter();
		}
		return sdAdpter;
	}
	
	/**
	 * Reads one 512-byte block and checks its header. It then returns the 480 bytes after the
	 * 32-byte header (32+480=512), and returns null if frame bytes 2 or 3 are non-zero.
	 */
	private byte[] getRes()
	{
		byte[] tmp = new byte[512];
		
		sdInterfaceRead(path, tmp);
		
		for (int i = 0; i < 31; i++)
		{
			if (this.response[i] != tmp[i])
			{
				return null;
			}
		}
		byte[] resultTmp = new byte[480];
		
		for (int i = 0; i < resultTmp.length; i++)
		{
			//去掉响应头
			resultTmp[i] = tmp[32 + i];
		}
		if (resultTmp[2] != 0x00 || resultTmp[3] != 0x00)
		{
			return null;
		}
		return resultTmp;
	}
	
	native private int sdInterfaceWrite(String path, int dataLen, byte[] dataBuffer);
	
	native private int sdInterfaceRead(String path, byte[] dataBuffer);
	
	/**
	 * Copies the half-open range [startLen, endLen); a negative start, a non-positive end or an
	 * empty range gives null.
	 */
	private byte[] subByteArray(byte[] tmp, int startLen, int endLen)
	{
		if (tmp == null || tmp.length == 0 || startLen < 0 || endLen <= 0 || startLen >= endLen)
		{
			return null;
		}
		else {
			byte[] resultArray = new byte[endLen - startLen];
			for (int i = startLen, j = 0; i < endLen; i++, j++)
			{
				resultArray[j] = tmp[i];
			}
			return resultArray;
		}
	}
	
	/**
	 * Reads the reply once with no retry; sendApdu polls instead.
	 */
	private byte[] sendAndRes(byte[] dataBuffer)
	{
		byte[] responseIn = null;
		//write to driver
		if(dataBuffer==null)
			return null;
		boolean res = sendCmd(dataBuffer);
		if (res == true)
		{
			//read from driver
			responseIn = getRes();
		}
		return responseIn;
	}
	/**
	 * Returns true whenever path and data are set.
	 */
	private boolean sendCmd(byte[] dataBuffer)
	{		
		int i = 0;
		if (path == null || path.length() == 0 || dataBuffer == null)
		{
			return false;
		}
		//write to driver
		byte[] cmdFile = appendArray(command, dataBuffer);
		byte[] block = new byte[512];
		// Header plus frame is cut to 512 bytes, so only the first 480 bytes of a frame are sent.
		for (i = 0; i < (block.length < cmdFile.length ? block.length:cmdFile.length); i++)
		{
			block[i] = cmdFile[i];
		}
		sdInterfaceWrite(path, block.length, block);
		return true;
	}
	@Override
	public String getAdapterName() {
		return adapterName;
	}

	@Override
	public String getAdapterVersion() {
		return adapterVersion;
	}

	/**
	 * Tries three locations in turn: MPAYSSD0.SYS under the path, then MPAY_SSD.sys, then the path
	 * itself. Each try runs bind, disconnect and connect, and only the connect reply decides.
	 */
	@Override
	public boolean initcard(String path) {
		if(path==null||path.length()==0){
			return false;
		}
		byte[] rsp = null;
		this.path = path + File.separator + "MPAYSSD0.SYS";
		rsp = sendAndRes(formBind());
		rsp = sendAndRes(formDisconnect());
		rsp = sendAndRes(formConnect());
		if (rsp == null)
		{
			this.path = path + File.separator + "MPAY_SSD.sys";
			rsp = sendAndRes(formBind());
			rsp = sendAndRes(formDisconnect());
			rsp = sendAndRes(formConnect());
			if (rsp == null)
			{
				this.path = path;
				rsp = sendAndRes(formBind());
				rsp = sendAndRes(formDisconnect());
				rsp = sendAndRes(formConnect());
				if(rsp==null){
					return false;
				}
			}
		}
		//check ssc
		ssc = (rsp[6] << 8) & 0x0000ff00 | rsp[7];
		if (ssc != 2)
		{
			System.out.println("Connect SSC Error");
			return false;
		}
		// Moves to 3 so the next ATR or APDU frame carries the value the card expects after
		// connect.
		ssc ++;
		
		byte[] rspDataTmp = null;
		rspDataTmp = subByteArray(rsp, 6, 6 + (rsp[5] & 0xff));
		isConnected = true;
		return true;
	}

	/**
	 * Set only by a successful initcard and cleared only by a successful closeCard.
	 */
	@Override
	public boolean isCardConnected() {
		return isConnected;
	}

	@Override
	public String cardATR() {
		String rspATRString = null;
		byte[] senddata = formATR();
		byte[] rsp = sendAndRes(senddata);
		if (rsp == null)
		{
			return rspATRString;
		}
		
		byte[] rspDataTmp = null;
		// The ATR length is read from byte 5 alone, so at most 255 bytes are returned.
		rspDataTmp = subByteArray(rsp, 6, 6 + (rsp[5] & 0xff));
		
		rspATRString = byteArrayToString(rspDataTmp, rspDataTmp.length);
		return rspATRString;
	}

	/**
	 * The disconnect frame also resets the counter to 0, even when no reply arrives and the
	 * connected flag stays set.
	 */
	@Override
	public boolean closeCard() {
		boolean res = false;
		byte[] rsp = sendAndRes(formDisconnect());
		if(rsp!=null){
			res = true;
			isConnected = false;
		}
		return res;
	}

	@Override
	public String sendApdu(String apdu) {
		String rspApduString = null;
		if (apdu == null || apdu.length() == 0)
		{
			return rspApduString;
		}
		// Invalid hex makes formApdu return null, which makes sendCmd return false and the method
		// return null.
		byte[] senddata = formApdu(HexStringTobyteArray(apdu));
		// 注意响应超时
		boolean res = sendCmd(senddata);
		if(res){
			byte[] rsp = getRes();
			int count = 0;
			// Polls up to 10 more times at 200 ms, about 2 s, before giving up with null.
			while(rsp == null&&count<10){
				try {
					Thread.sleep(200);
					count ++;
					rsp = getRes();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (rsp == null)
			{
				return rspApduString;
			}
			System.out.println(byteArrayToString(rsp, rsp.length));
			
			byte[] rspDataTmp = null;
			// The reply length is the 16-bit value in bytes 4-5, e.g. 00 02 followed by 90 00
			// yields "9000".
			rspDataTmp = subByteArray(rsp, 6, 6 + ((rsp[4] & 0xff) << 8 | rsp[5] & 0xff));
			System.out.println("执行结果" + byteArrayToString(rspDataTmp, rspDataTmp.length));
			rspApduString = byteArrayToString(rspDataTmp, rspDataTmp.length); 
		}
		return rspApduString;
	}
	
}
