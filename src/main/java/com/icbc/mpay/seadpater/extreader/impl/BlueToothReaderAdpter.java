/*
 * Implements the Bluetooth reader interface on top of the static BluetoothReader library. Hex
 * command strings become bytes, go through BluetoothReader.transmit, and the reply comes back as
 * lowercase hex. sendApdu is the path every device command takes; cardATR, initReader,
 * getAdapterName and getDeviceVersion each send a fixed command through it. The connection, card
 * and audio methods return fixed values, except disconnectDeviece.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.icbc.mpay.seadpater.extreader.IBlueToothReaderAdpter;
import com.cylalix.bluetooth.BluetoothReader;

public class BlueToothReaderAdpter implements IBlueToothReaderAdpter {

	private static IBlueToothReaderAdpter instance = null;
	
	private static final String TAG = "Norvik ExtReader";
	
	private BlueToothReaderAdpter() {
	}
	
	/**
	 * Gives the same output as ByteUtils.toHexString: null for empty input, and two lowercase
	 * digits per byte, with the int 0 appended as "0" for padding.
	 */
	private String bytesToHexString(byte[] src, int length) {  
		StringBuilder builder = new StringBuilder("");
		if (src == null || src.length <= 0 || length <= 0) {
			return null;
		}
		for (int i = 0; i < length; i++) {
			String tmp = Integer.toHexString(src[i] & 0xFF);
			if (tmp.length() < 2) {
				builder.append(0x00);
			}
			builder.append(tmp);
		}

		return builder.toString();
	}
	
	public static void main(String[] args) {
		
	}

	private byte[] hexStringToBytes(String hexstr) {//hexStr要转换成字节码的字符串
		byte[] bytes= null;
		
		// Returns null for null, empty or odd-length input. Otherwise each pair is parsed in base
		// 16, so text that is not hex throws NumberFormatException.
		if(null != hexstr && 0 != hexstr.length() && 0 == hexstr.length() % 2){
			bytes= new byte[hexstr.length()/2];
			StringBuffer buffer = new StringBuffer(hexstr);
            for(int i=0;i<buffer.length()-1;i+=2){
                    String sub = hexstr.substring(i,i+2);
                    bytes[i/2] = (byte)Integer.parseInt(sub, 16);
            }
		}
		return bytes;			
   }
	
	public static IBlueToothReaderAdpter getInstance() {
		// Creates the single instance on the first call.
		if (instance == null) {
			instance = new BlueToothReaderAdpter();
		}

		return instance;
	}

	@Override
	public boolean initBluetooth(Context context) {
		return true;
	}

	@Override
	public boolean connectDevice() {
		return true;
	}

	@Override
	public boolean disconnectDeviece() {
		BluetoothReader.disconnect();
		// The library disconnect runs, but false is always reported.
		return false;
	}

	@Override
	public String cardATR() {
		String s = "fefefefe00";
		String sAtr = sendApdu(s);
		// A reply that starts with 3b6000 counts as no ATR and gives null. Any other reply is
		// returned with its status bytes.
		if (sAtr == null || sAtr.startsWith("3b6000")) {
			return null;
		}
		return sAtr;
	}

	@Override
	public boolean initReader() {
		String s = "fefefefe00";
		String sAtr = sendApdu(s);
		// Unlike cardATR, success here also needs the reply to end in status 9000.
		if (sAtr == null || sAtr.startsWith("3b6000") || !sAtr.endsWith("9000")) {
			return false;
		}
		return true;
	}

	@Override
	public boolean closeCard() {
		return true;
	}

	/**
	 * Sends a hex APDU. If SW1 is 61, GET RESPONSE (00 C0 00 00 xx) is sent. If it is 6C, the
	 * original header is resent with Le = xx. Returns the hex response, or null
	 * when fewer than two bytes come back or the follow-up does not end in 9000.
	 */
	@Override
	public String sendApdu(String sApdu)
	{
		boolean bNeedGetResp = false;
		String CMDRES = "";
		String resData = "";

		Log.d(TAG, "sendapdu:" + sApdu);

		byte getResCmd[] = new byte[5];

		byte cmdres[] = new byte[300];
		int veclen = 0;
		byte cmd[] = hexStringToBytes(sApdu);
		int len = cmd.length;
		Integer iM = BluetoothReader.transmit(cmd, len,
				cmdres);
		// transmit's return value is taken as the number of reply bytes written into cmdres.
		veclen = iM.intValue();

		Log.d(TAG, "retLen:" + iM.intValue());

		// Only SW1, the second-last response byte, is kept as two hex digits; it picks the follow-up.
		CMDRES = veclen < 2 ? "" : bytesToHexString(cmdres, veclen).substring(2 * veclen - 4, 2 * veclen - 2);

		Log.d(TAG, "resCode:" + CMDRES);

		if (iM.intValue() < 2) {
			Log.d(TAG, "sendCmdRes fail");
			return null;
		} else {
			Log.d(TAG, "resCode:" + CMDRES);
			if (CMDRES.equals("61")) {
				bNeedGetResp = true;
				getResCmd[0] = 0;
				getResCmd[1] = (byte) 0xc0;
				getResCmd[2] = 0;
				getResCmd[3] = 0;
				// The second status byte carries the length for the follow-up.
				getResCmd[4] = cmdres[veclen - 1];
			} else if (CMDRES.equalsIgnoreCase("6c")) {
				bNeedGetResp = true;
				// Example: 00 B0 00 00 00 answered with 6C 20 is resent as 00 B0 00 00 20.
				getResCmd[0] = cmd[0];
				getResCmd[1] = cmd[1];
				getResCmd[2] = cmd[2];
				getResCmd[3] = cmd[3];
				getResCmd[4] = cmdres[veclen - 1];
			}
			Log.d(TAG, "resCode"
					+ CMDRES + " does not match!");
			if (bNeedGetResp) {
				byte[] rescmdres = new byte[300];
				Integer iM1 = BluetoothReader.transmit(
						getResCmd, getResCmd.length, rescmdres);
				if (iM1.intValue() < 2) {
					Log.d(TAG, "getRes fail");
					return null;
				}
				// -112 is 0x90 as a signed byte. The accepted follow-up is returned in full,
				// status included.
				if ((rescmdres[iM1.intValue() - 2] != -112)
						|| (rescmdres[(iM1.intValue() - 1)] != 0)) {
					return null;
				}
				Log.d(TAG, "getRes success");
				resData = bytesToHexString(rescmdres, iM1.intValue());

				return resData;
			}
			// Any other status, success or error, is returned unchanged, with its status bytes.
			resData = bytesToHexString(cmdres, veclen);

			return resData;
		}
	}
	
	@Override
	public boolean isCardConnected() {
		return true;
	}

	@Override
	public String getAdapterVersion() {
		return "V1.00.00.R512";
	}

	@Override
	public String getAdapterName() {
		String s = "fe01010300";
		return sendApdu(s);
	}

	@Override
	public String getDeviceVersion() {
		String s = "fe01010400";
		return sendApdu(s);
	}

	@Override
	public void registerReceiver(Context context, Handler handler) {
	}

	@Override
	public void unRegisterReceiver() {
	}

	@Override
	public boolean releaseResource() {
		return true;
	}

	@Override
	public boolean initAudio(Context context) {
		return false;
	}

	@Override
	public boolean uninitAudio() {
		return false;
	}
}
