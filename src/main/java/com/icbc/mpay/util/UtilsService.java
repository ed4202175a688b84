/*
 * Static helpers for hex and BCD conversion of byte arrays, big-endian packing of bytes into an
 * int, zero padding and trimming of digit strings, and secure random bytes. The methods do not
 * depend on each other; main only prints two sample conversions.
 */
package com.icbc.mpay.util;

import java.security.SecureRandom;

public class UtilsService {
	/**
	 * Masks to the low 8 bits and pads to two uppercase digits; for example, -1 gives FF and 10
	 * gives 0A.
	 */
	public static String byteHexString(int b) {
		StringBuffer buf = new StringBuffer();
		if ((b & 0xff) < 0x10)
			buf.append("0");
		buf.append(Integer.toHexString(b & 0xff).toUpperCase());
		return buf.toString();
	}

	/**
	 * 转成int类型的
	 * 
	 * @param b
	 * @return
	 */
	public static int bytes2int(byte[] b) {
		// Big-endian: each new byte shifts the earlier ones left by 8, so {0x01,0x15} gives 0x0115
		// = 277. With longer arrays only the last four bytes survive, and an empty array gives 0.
		int mask = 0xff;
		int temp = 0;
		int res = 0;
		for (int i = 0; i < b.length; i++) {
			res <<= 8;
			temp = b[i] & mask;
			res |= temp;
		}
		return res;
	}

	/**
	 * 转成short
	 * 
	 * @param b
	 * @return
	 */
	public static int bytes2short(byte[] b) {
		int mask = 0xff;
		int temp = 0;
		int res = 0;
		for (int i = 0; i < b.length; i++) {
			// Only the first two bytes are used, so the result lies in 0 to 65535; for example,
			// {0x01,0x15,0x99} gives 277.
			if (i < 2) {
				res <<= 8;
				temp = b[i] & mask;
				res |= temp;
			}
		}
		return res;
	}

	/**
	 * 将ByteArray转成String
	 * 
	 * @param b
	 *            Byte数组
	 * @param split
	 *            分隔符
	 * @return
	 */
	public static String convertArraytoString(byte[] b, String split) {

		int byteLen = b.length;
		String s = "";
		// b[0] is read before any length check, so the array needs at least one byte; {0x0A,0xFF}
		// with ":" gives 0A:FF.
		s += byteHexString(b[0]);
		for (int i = 1; i < byteLen; i++) {
			s += split;
			s += byteHexString(b[i]);
		}

		return s;
	}


	// 得到随机数指定字节长度的
	public static byte[] genUnpredictableNumber(int n) {
		byte[] bytes = new byte[n];
		SecureRandom rd = new SecureRandom();

		rd.nextBytes(bytes);

		return bytes;
	}


	// 在前面补零，总长度为len
	public static String leftFillZero(String str, int len) {
		String strTmp = null;

		strTmp = str;
		if (strTmp == null) {
			strTmp = null;
		} else {
			// For example, "7" with len 3 gives "007". Strings already at len or longer come back
			// unchanged, and null stays null.
			if (len > strTmp.length()) {
				while (strTmp.length() < len) {
					strTmp = "0".concat(strTmp);
				}
			}

		}

		return strTmp;
	}

	// 去掉开头的0
	public static String leftTrimZero(String str) {
		int i = 0;

		if (str == null) {
			return null;
		}
		// An all-zero string such as "0000" trims to the empty string, which is why main prints 0.
		for (i = 0; i < str.length(); i++) {
			if (str.charAt(i) != '0') {
				break;
			}
		}
		return str.substring(i);
	}

	// 版本信息
	public static String DEBUG_VER = "<#" + "NOVA+ " + "V" + "1.5.4" + "#" + "F-CAFM V2.18.012.2" + "#>";
	public static String DEBUG_PRG_VER = "<#jdoe#130906#N#0000#>";

	public static void main(String[] args) {
		System.out.println(leftTrimZero("0000").length());

		System.out.println(bytes2short(str2Bcd("0115")));
	}

	public static byte[] str2Bcd(String str) {
		int bcdLen = 0;
		String myStr = str;
		byte[] myBcd = null;

		/* 计算长度 */
		bcdLen = str.length();
		// Odd-length input gets a leading 0, so "115" becomes "0115" and then bytes 0x01, 0x15.
		if (bcdLen % 2 != 0) {
			str = "0" + str;
			bcdLen = str.length();
		}

		myBcd = new byte[bcdLen];
		myStr = str;

		// An empty string leaves a zero-length array.
		if (bcdLen >= 2) {
			myBcd = new byte[bcdLen / 2];
		} else {
			myBcd = new byte[bcdLen];
		}

		byte[] arr = myStr.getBytes();

		for (int i = 0; i < (str.length()) / 2; i++) {
			// Digits 0-9 map to 0-9, a-z map to 10 and up, and any other character is taken
			// relative to 'A' plus 10. Each pair of characters forms one byte, high nibble first.
			int a0 = (arr[(i * 2)] >= '0') && (arr[(i * 2)] <= '9') ? arr[(i * 2)] - 48
					: (arr[(i * 2)] >= 'a') && (arr[(i * 2)] <= 'z') ? arr[(i * 2)] - 97 + 10
					: arr[(i * 2)] - 65 + 10;
			int a1 = (arr[(i * 2 + 1)] >= '0') && (arr[(i * 2 + 1)] <= '9') ? arr[(i * 2 + 1)] - 48
					: (arr[(i * 2 + 1)] >= 'a') && (arr[(i * 2 + 1)] <= 'z') ? arr[(i * 2 + 1)] - 97 + 10
					: arr[(i * 2 + 1)] - 65 + 10;

			myBcd[i] = ((byte) ((a0 << 4) + a1));
		}

		return myBcd;
	}

}
