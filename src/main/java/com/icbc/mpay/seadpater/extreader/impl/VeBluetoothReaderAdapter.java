/*
 * Implements the Bluetooth reader interface by sending fixed hex command strings through
 * VeReaderAPI's single shared link. Most responses are checked for a trailing "9000" status word.
 * The status word is stripped before a value is returned, or it turns the result into a boolean.
 * Any exception is printed and turned into null or false. Connection setup and audio or receiver
 * methods are fixed-result stubs.
 */
package com.icbc.mpay.seadpater.extreader.impl;

import android.content.Context;
import android.os.Handler;

import com.icbc.mpay.driver.ProtocolUtils;
import com.icbc.mpay.seadpater.extreader.IBlueToothReaderAdpter;

public class VeBluetoothReaderAdapter implements IBlueToothReaderAdpter {
	
	private static IBlueToothReaderAdpter instance = null;
	
	/**
	 * Created on the first call and reused afterwards.
	 */
	public static IBlueToothReaderAdpter getInstance(){
		if(instance==null){
			instance = new VeBluetoothReaderAdapter();
		}
		return instance;
	}
	
	@Override
	public String cardATR() {
		String rsp = null;
		try {
			rsp = VeReaderAPI.sendCommand("FE62000200");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	@Override
	public boolean closeCard() {
		String rsp;
		try {
			rsp = VeReaderAPI.sendCommand("FE63000200");
			// Succeeds only when a response arrives and ends with the status word 9000.
			if(rsp!=null&&rsp.endsWith("9000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean connectDevice() {
		// Opens nothing and reports false; the link is opened only by VeReaderAPI.connectDevice.
		return false;
	}

	@Override
	public boolean disconnectDeviece() {
		VeReaderAPI.disconnectDevice();
		return true;
	}

	@Override
	public String getAdapterName() {
		String rspName = null;
		try {
			String rsp = VeReaderAPI.sendCommand("FE10010300");
			rspName = rsp;
			if(rsp!=null&&rsp.endsWith("9000")){
				// Drops the last six hex digits, the status word plus one byte before it, then
				// turns the remaining hex into bytes and builds a String in the default charset.
				// Without 9000 the raw response, or null, is returned.
				rspName = rsp.substring(0, rsp.length()-6);
				byte[] data = ProtocolUtils.parseHexBytes(rspName);
				rspName = new String(data);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rspName;
	}

	@Override
	public String getAdapterVersion() {
		String rsp = null;
		try {
			rsp = VeReaderAPI.sendCommand("FE10010600");
			if(rsp!=null&&rsp.endsWith("9000")){
				// Removes only the four hex digits of the 9000 status word.
				rsp = rsp.substring(0, rsp.length() - 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	@Override
	public String getDeviceVersion() {
		String rsp = null;
		try {
			rsp = VeReaderAPI.sendCommand("FE10010500");
			if(rsp!=null&&rsp.endsWith("9000")){
				rsp = rsp.substring(0, rsp.length() - 4);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	@Override
	public boolean initAudio(Context context) {
		return false;
	}

	@Override
	public boolean initBluetooth(Context context) {
		return true;
	}

	@Override
	public boolean initReader() {
		String rsp;
		try {
			// Sends the same command as cardATR and reports only whether it ended in 9000.
			rsp = VeReaderAPI.sendCommand("FE62000200");
			if(rsp!=null&&rsp.endsWith("9000"))
				return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	public boolean isCardConnected() {
		String rsp;
		try {
			rsp = VeReaderAPI.sendCommand("FE01000200");
			if(rsp!=null&&rsp.endsWith("9000")){
				// replace removes every "9000" in the string, not just the trailing one; the card
				// counts as connected only if exactly "02" remains.
				rsp = rsp.replace("9000", "");
				if(rsp.equals("02"))
					return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return false;
	}

	@Override
	public String sendApdu(String apdu) {
		String rsp = null;
		try {
			// The APDU hex is passed through unchanged; the result is null when no link is open or
			// the exchange throws.
			rsp = VeReaderAPI.sendCommand(apdu);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rsp;
	}

	@Override
	public boolean uninitAudio() {
		return false;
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
}
