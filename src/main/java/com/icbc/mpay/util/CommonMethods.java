package com.icbc.mpay.util;

/**
 * The byte/hex helpers under the names the card code calls; str2Bcd comes from UtilsService.
 */
public class CommonMethods extends UtilsService {

	/** Upper-case hex without separators; "" for null or empty input. */
	public static String bytesToHexString(byte[] b) {
		if (b == null || b.length == 0)
			return "";
		return convertArraytoString(b, "");
	}

	public static byte[] str2bytes(String str) {
		// Odd-length input gets a leading zero, so "115" gives {0x01,0x15}.
		return str2Bcd(str);
	}

	public static short bytesToShort(byte[] b) {
		// Only the first two bytes count, and values from 0x8000 up turn negative in the cast:
		// {0xFF,0xFF} gives -1.
		return (short) bytes2short(b);
	}

	public static int byteToInt(byte[] b) {
		return bytes2int(b);
	}
}
