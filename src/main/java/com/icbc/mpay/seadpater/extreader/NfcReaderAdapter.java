/*
 * Exposes an NFC tag through ISeAdapter using IsoDep. The constructor only takes IsoDep from the
 * Tag; cardATR is the method here that connects, closing any earlier connection first, so it has
 * to run before sendApdu. IsoDep gives historical bytes rather than an ATR, so cardATR builds an
 * ATR-style hex string from them. sendApdu converts its hex argument with CommonMethods.str2Bcd,
 * transceives, and returns the reply as hex; closeCard closes the connection.
 */
package com.icbc.mpay.seadpater.extreader;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.util.CommonMethods;

import java.io.IOException;

public class NfcReaderAdapter implements ISeAdapter{

	private IsoDep isoDep = null;
	private Tag tag = null;


	public NfcReaderAdapter(Tag t){
		tag = t;
		isoDep = IsoDep.get(t);
	}

	
	public String cardATR(){
		byte[] his;
		byte[] hisLeng = new byte[1];
		String hisStr = "";
		String hisLengStr = "";
		String ATR = "";
		try {			
			if (isoDep.isConnected()) {
				isoDep.close();
			}
			isoDep.connect();
			his = isoDep.getHistoricalBytes();
			// The length is cast to one byte, and only the part after the first character of its
			// hex form is kept. For example, 5 historical bytes with length form "05" give "3B85"
			// + "8001" + the bytes + "7D".
			hisLeng[0] = (byte) his.length;
			hisLengStr = CommonMethods.bytesToHexString(hisLeng);
			// When the length's hex form has fewer than two characters, the still-empty hisStr is
			// returned.
			if (hisLengStr != null && hisLengStr.length() > 1) {
				hisLengStr = hisLengStr.substring(1);
				hisStr = CommonMethods.bytesToHexString(his);
				ATR = "3B8"+hisLengStr+"8001" + hisStr + "7D";
			}
			else
				return hisStr;
		} catch (IOException e) {
			e.printStackTrace();
		}
		// After an IOException this returns the still-empty ATR.
		return new String(ATR);
	}
	
	
	
	
	public boolean closeCard(){
		try {
			isoDep.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public boolean isCardConnected(){
		return isoDep.isConnected();
	}

		
	/**
	 * If transceive fails, the response is null.
	 */
	public String sendApdu(String bytCommandApdu){
		
		// The transceive result replaces this initial array before anything is returned.
		byte[] responseAPDU = new byte[256];
		try	{
			System.out.println("发指令处理前apdu:"+bytCommandApdu);
			byte[] bytpayload = CommonMethods.str2Bcd(bytCommandApdu);
			responseAPDU = isoDep.transceive(bytpayload);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}		
		
		return new String(CommonMethods.bytesToHexString(responseAPDU));
	}
}
