/*
 * Stores one command as a hex string together with its accepted response codes. The command is
 * converted to a fresh byte array on every getAPDU call, and both fields are filled only through
 * the setters, as APDUProcess.paresAPDU does.
 */
package com.icbc.mpay.iccard;

public class APDUObj {

	/**
	 * An odd-length input gets a leading '0', so "ABC" becomes "0ABC" and then {0x0A, 0xBC}.
	 * Digits and lowercase letters are handled by range, and any other character is treated as
	 * uppercase. An empty string yields an empty array.
	 */
	private byte[] hexStringToByte(String str) {
		int lenStr = str.length();
		byte hex[];
		if (lenStr % 2 != 0) {
			str = "0" + str;
			lenStr = str.length();
		}
		hex = new byte[lenStr];
		byte bt[] = new byte[lenStr >= 2 ? lenStr / 2 : lenStr];

		hex = str.getBytes();
		for (int i = 0; i < str.length() / 2; i++) {
			int byteHigh = 0;
			if (hex[i * 2] >= 0x30 && hex[i * 2] <= 0x39) {
				byteHigh = hex[i * 2] - 0x30;
			} else if (hex[i * 2] >= 0x61 && hex[i * 2] <= 0x7a) {
				byteHigh = hex[i * 2] - 0x61 + 10;
			} else {
				byteHigh = hex[i * 2] - 0x41 + 10;
			}

			int byteLow = 0;
			if (hex[i * 2 + 1] >= 0x30 && hex[i * 2 + 1] <= 0x39) {
				byteLow = hex[i * 2 + 1] - 0x30;
			} else if (hex[i * 2 + 1] >= 0x61 && hex[i * 2 + 1] <= 0x7a) {
				byteLow = hex[i * 2 + 1] - 0x61 + 10;
			} else {
				byteLow = hex[i * 2 + 1] - 0x41 + 10;
			}

			bt[i] = (byte) ((byteHigh << 4) + byteLow);
		}
		return bt;
	}

	private String APDU;

	private String[] respCode;

	/**
	 * A null APDU throws NullPointerException inside hexStringToByte.
	 */
	public byte[] getAPDU() {
		return hexStringToByte(APDU);
	}

	public String[] getRespCode() {
		return respCode;
	}

	public void setAPDU(String APDU) {
		this.APDU = APDU;
	}

	public void setRespCode(String[] respCode) {
		this.respCode = respCode;
	}

}
