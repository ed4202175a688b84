/*
 * Builds ISO 7816 command APDUs. Each constructor writes CLA, INS, P1 and P2 into the inherited
 * apdu_buffer, then appends the Lc, data and Le bytes that encode produces, and keeps lc and le
 * for later queries. An le of -1 means no Le byte is sent. getIsoCase turns the stored lc and le
 * into one of the case constants, and append can extend the body only while no Le is set.
 */
package com.icbc.mpay.iccard;

import com.icbc.mpay.util.UtilsService;

public class ISOCommandAPDU extends CommandAPDU {
	public static String DEBUG_VER = "<#NOVA+ V1.5.4#F-CAFM V2.18.012.2#>";
	public static String DEBUG_PRG_VER = "<#devuser#130906#N#0000#>";

	public static final int CLASS = 0;
	public static final int INSTRUCTION = 1;
	public static final int P1 = 2;
	public static final int P2 = 3;
	protected int le;
	protected int lc;
	/**
	 * Each case has its own two-bit field, holding 2 for the short form and 3 for the extended
	 * form.
	 */
	public static final int CASE_1 = 2;
	public static final int CASE_2S = 2 << 2;
	public static final int CASE_2E = 3 << 2;
	public static final int CASE_3S = 2 << 4;
	public static final int CASE_3E = 3 << 4;
	public static final int CASE_4S = 2 << 6;
	public static final int CASE_4E = 3 << 6;

	// put together a new command apdu
	public ISOCommandAPDU(byte cla, byte ins, byte p1, byte p2) {
		this(4, cla, ins, p1, p2, null, -1);
	}

	public ISOCommandAPDU(byte cla, byte ins, byte p1, byte p2, int le) {
		// The size is the four header bytes plus one Le byte, or two Le bytes when le is 256 or
		// more, matching encode; for example, le 4 gives 5.
		this(le < 256 ? 5 : 6, cla, ins, p1, p2, null, le);
	}

	public ISOCommandAPDU(byte cla, byte ins, byte p1, byte p2, byte[] b_data) {
		// b_data must not be null. The size is the header plus one Lc byte for short data, or
		// three Lc bytes for data of 256 bytes or more.
		this(b_data.length + (b_data.length < 256 ? 5 : 7), cla, ins, p1, p2, b_data, -1);
	}

	public ISOCommandAPDU(byte cla, byte ins, byte p1, byte p2, byte[] b_data,
			int le) {
		// Short form is header, Lc and Le (6), extended form is header, three Lc bytes and two Le
		// bytes (9); for example, 2 data bytes with le 0 give 8.
		this(b_data.length + (b_data.length < 256 && le < 256 ? 6 : 9), cla, ins, p1, p2, b_data, le);
	}

	public ISOCommandAPDU(int size, byte cla, byte ins, byte p1, byte p2) {
		this(size, cla, ins, p1, p2, null, -1);
	}

	public ISOCommandAPDU(int size, byte cla, byte ins, byte p1, byte p2, int le) {
		this(size, cla, ins, p1, p2, null, le);
	}

	public ISOCommandAPDU(int size, byte cla, byte ins, byte p1, byte p2,
			byte[] b_data) {
		this(size, cla, ins, p1, p2, b_data, -1);
	}

	public ISOCommandAPDU(int size, byte cla, byte ins, byte p1, byte p2,
			byte[] b_data, int le) {
		super(size);

		// le must be assigned before encode runs, because encode reads it to choose short or
		// extended lengths.
		this.le = le;
		lc = b_data != null ? b_data.length : 0;

		byte[] b_dataCom = encode(b_data);

		int len = b_dataCom != null ? b_dataCom.length : 0;
		apdu_buffer[0] = cla;
		apdu_buffer[1] = ins;
		apdu_buffer[2] = p1;
		apdu_buffer[3] = p2;

		if (b_dataCom != null)
			System.arraycopy(b_dataCom, 0, apdu_buffer, 4, len);

		len += 4;
		apdu_length = len;
	}

	private byte[] encode(byte[] data) {
		int len = data != null ? data.length : 0;
		// Short form is used only when both the data length and le are below 256, otherwise both
		// fields are extended.
		boolean shortL = len < 256 && le < 256;

		int dslen = 0 + len;
		if (len > 0)
			dslen += shortL ? 1 : 3;
		if (le >= 0)
			dslen += shortL ? 1 : 2;

		// With no data and no Le (case 1), the result is null and the APDU is just the four header
		// bytes.
		byte[] b_data = dslen == 0 ? null : new byte[dslen];
		int off = 0;

		if (len > 0) {
			if (shortL)
				b_data[off++] = (byte) (len & 0xff);
			else {
				// Extended Lc is a zero byte followed by the big-endian length, so 300 bytes
				// encode as 00 01 2C.
				b_data[off++] = 0;
				b_data[off++] = (byte) ((len >> 8) & 0xff);
				b_data[off++] = (byte) (len & 0xff);
			}
			System.arraycopy(data, 0, b_data, off, len);
			off += len;
		}
		if (le >= 0)
			if (shortL)
				b_data[off++] = (byte) (le & 0xff);
			else {
				// Extended Le is two big-endian bytes, so 256 encodes as 01 00.
				b_data[off++] = (byte) ((le >> 8) & 0xff);
				b_data[off++] = (byte) (le & 0xff);
			}
		return b_data;
	}

	public static void main(String[] args) {
		ISOCommandAPDU apdu = new ISOCommandAPDU((byte) 0, (byte) 0x84,
				(byte) 0, (byte) 0, 4);
		System.out
				.println(UtilsService.convertArraytoString(apdu.getBytes(), ""));
		System.out.println(apdu.getLength());
	}

	private String makeHex(byte[] data) {
		int size = data.length;
		StringBuffer sb = new StringBuffer(size * 2);
		// Each byte is visited twice, high nibble first. Adding 55 maps 10 to 15 onto 'A' to 'F',
		// and adding 48 maps 0 to 9 onto the digits, so 0x3F gives "3F".
		for (int i = 0; i < size * 2; i++) {
			byte b;
			if (i % 2 != 1) {
				b = (byte) (data[i / 2] >> 4 & 0xf);
			} else
				b = (byte) (data[i / 2] & 0xf);
			if (b >= 10)
				b = (byte) (b + 55);
			else
				b = (byte) (b + 48);
			sb.append((char) b + "");
		}
		return sb.toString();
	}

	public byte getCLA() {
		return apdu_buffer[0];
	}

	public byte getINS() {
		return apdu_buffer[1];
	}

	public byte getP1() {
		return apdu_buffer[2];
	}

	public byte getP2() {
		return apdu_buffer[3];
	}

	public int getLC() {
		return lc;
	}

	public int getLE() {
		return le;
	}

	public int getIsoCase() {

		boolean shortbuff = (lc < 256) && (le < 256);
		// lc 0 or less gives case 1 (no le) or case 2, otherwise case 3 (no le) or case 4. For
		// example, lc 5 with le -1 gives CASE_3S.
		return lc <= 0 ? le >= 0 ? shortbuff ? CASE_2S : CASE_2E : CASE_1
				: le >= 0 ? shortbuff ? CASE_4S : CASE_4E
						: shortbuff ? CASE_3S : CASE_3E;
	}

	@Override
	public String toString() {
		return new StringBuffer("APDU_Buffer").append(" = ")
				.append(makeHex(getBytes())).append(" (").append("hex")
				.append(") | ").append("lc").append(" = ").append(lc)
				.append(" | ").append("le").append(" = ").append(le).toString();
	}

	public void append(byte b[]) {
		// Appending is refused once an Le is set, since new bytes would follow it. lc grows by the
		// count appended.
		if (le != -1)
			throw new IndexOutOfBoundsException("An "
					+ "le"
					+ " value exists in APDU buffer, therefore no append is possible");
		super.append(b);
		lc += b.length;
	}

	public void append(byte b) {
		if (le != -1)
			throw new IndexOutOfBoundsException("An "
					+ "le"
					+ " value exists in APDU buffer, therefore no append is possible");
		super.append(b);
		lc++;
	}
}
