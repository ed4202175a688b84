/*
 * Wraps a card reply whose last two bytes are the status words SW1 and SW2, with any response data
 * in front of them.
 */
package com.icbc.mpay.iccard;

public class ResponseAPDU extends APDU {
	public static String DEBUG_VER = "<#NOVA+ V1.5.4#F-CAFM V2.18.012.2#>";
	public static String DEBUG_PRG_VER = "<#devuser#130906#N#0000#>";

	public ResponseAPDU(byte[] data) {
		super(data);
		apdu_length = data.length;

	}

	/**
	 * Get the SW1 SW2 status bytes as an int.
	 */
	public final int sw() {
		int b1 = sw1();
		int b2 = sw2();
		// The masks undo sign extension, so SW1 0x90 and SW2 0x00 give 0x9000.
		return b1 << 8 & 65280 | b2 & 255;
	}

	public final byte sw1() {

		return apdu_buffer[apdu_length - 2];
	}

	public final byte sw2() {
		return apdu_buffer[apdu_length - 1];
	}

	public byte[] data() {
		// Returns null when the reply holds only the two status bytes.
		if (apdu_length > 2) {
			byte[] tmp = new byte[apdu_length - 2];
			System.arraycopy(apdu_buffer, 0, tmp, 0, apdu_length - 2);
			return tmp;
		}
		return null;
	}

}
