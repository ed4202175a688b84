/*
 * Builds ISO 7816 style command APDUs for card operations and sends each one through a SEService
 * created from the given adapter, returning the raw response bytes. Each builder copies a
 * five-byte header template (CLA, INS, P1, P2, length), patches the P1, P2 and length bytes, and
 * appends any data. The last command and response are kept in the apdu and respAPDU fields, which
 * every call overwrites.
 */
package com.icbc.mpay.iccard;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.util.MPayLog;
import com.icbc.mpay.util.UtilsService;

import java.security.SecureRandom;
import java.util.Random;

public class EMVSevice {
    
    public static String DEBUG_VER = "<#NOVA+ V1.5.4#F-CAFM V2.18.012.2#>";
    public static String DEBUG_PRG_VER = "<#devuser#130906#N#0000#>";

	/**
	 * The templates are only read; every method copies one into a new array before patching it.
	 */
	private static final byte[] SELECT_CMD = { 0, (byte) 0xA4, 0x04, 0x00, 0, };
	/**
	 * Unlike the other templates, this one has two extra bytes, a 0x83 tag and its length at index
	 * 6, which wrap the PDOL data.
	 */
	private static final byte[] GET_PROCESSING_OPTIONS_CMD = { (byte) 0x80, (byte) 0xA8, 0x00, 0x00, 0, (byte) 0x83, 0, };
	private static final byte[] READ_RECORD_CMD = { 0, (byte) 0xB2, 0, 0, 0, };
	private static final byte[] GET_CHALLENGE_CMD = { 0, (byte) 0x84, 0, 0, 0, };
	private static final byte[] GET_DATA_CMD = { (byte) 0x80, (byte) 0XCA, 0, 0, 0, };
	private static final byte[] GENERATE_AC_CMD = { (byte) 0x80, (byte) 0xAE, 0, 0, 0, };
	private static final byte[] EXTERNAL_AUTHENTICATE_CMD = { 0, (byte) 0x82, 0, 0, 0, };
	private static final byte[] INITIAL_UPDATE_CMD = { (byte) 0x80, (byte) 0x50, 0, 0, 0, }; 
	private byte[] apdu;

	private byte[] respAPDU;

	private MPayLog log;
	private SEService m_seService;

	public EMVSevice(ISeAdapter adapter, MPayLog log) {
		this.log = log;
		m_seService = new SEService(adapter, this.log);
	}

	/**
	 * The length byte covers both arrays, so an 8-byte arqc and a 2-byte iadArr give a length of
	 * 10 and a 15-byte command. The byte cast allows only single-byte lengths.
	 */
	public byte[] externalAuthenticate(byte[] arqc, byte[] iadArr) {

		apdu = new byte[EXTERNAL_AUTHENTICATE_CMD.length + arqc.length + iadArr.length];
		System.arraycopy(EXTERNAL_AUTHENTICATE_CMD, 0, apdu, 0, EXTERNAL_AUTHENTICATE_CMD.length);
		apdu[4] = (byte) (arqc.length + iadArr.length);
		System.arraycopy(arqc, 0, apdu, 5, arqc.length);
		System.arraycopy(iadArr, 0, apdu, arqc.length + 5, iadArr.length);
		respAPDU = m_seService.SendData(apdu, 0, apdu.length);
		return respAPDU;
	}

	/**
	 * Uses a fresh SecureRandom on each call and never talks to the card.
	 */
	public byte[] genUnpredictableNumber(int lenOfUnpredictableNumber) {
		Random r = new SecureRandom();
		byte[] unPred = new byte[lenOfUnpredictableNumber];
		r.nextBytes(unPred);
		return unPred;
	}

	/**
	 * p1 goes into the P1 byte, and the length byte equals dol.length.
	 */
	public byte[] generateApplicationCryptogram(byte p1, byte[] dol) {
		apdu = new byte[GENERATE_AC_CMD.length + dol.length];
		System.arraycopy(GENERATE_AC_CMD, 0, apdu, 0, GENERATE_AC_CMD.length);
		apdu[2] = p1;
		apdu[4] = (byte) dol.length;
		System.arraycopy(dol, 0, apdu, 5, dol.length);
		respAPDU = m_seService.SendData(apdu, 0, apdu.length);
		return respAPDU;
	}

	/**
	 * The tag's high byte becomes P1 and its low byte P2, so 0x9F36 gives P1 0x9F and P2 0x36;
	 * only the five header bytes are sent.
	 */
	public byte[] getData(short tag) {
		apdu = new byte[GET_DATA_CMD.length];
		System.arraycopy(GET_DATA_CMD, 0, apdu, 0, GET_DATA_CMD.length);
		apdu[2] = (byte) (tag >> 8);
		apdu[3] = (byte) tag;

		respAPDU = m_seService.SendData(apdu, 0, apdu.length);
		return respAPDU;
	}

	/**
	 * With PDOL data, the length byte counts the tag and its length byte as well, so 4 data bytes
	 * give a length of 6, index 6 holds 4, and the command is 11 bytes. Without data, a length of
	 * 2 sends the tag with a zero length.
	 */
	public byte[] getProcessingOptions(byte[] pdolVal) {

		if (pdolVal != null) {
			apdu = new byte[GET_PROCESSING_OPTIONS_CMD.length + pdolVal.length];
			System.arraycopy(GET_PROCESSING_OPTIONS_CMD, 0, apdu, 0, GET_PROCESSING_OPTIONS_CMD.length);
			apdu[4] = (byte) (pdolVal.length + 2);
			apdu[5 + 1] = (byte) (pdolVal.length);
			System.arraycopy(pdolVal, 0, apdu, 5 + 2, pdolVal.length);
		} else {
			apdu = new byte[GET_PROCESSING_OPTIONS_CMD.length];
			System.arraycopy(GET_PROCESSING_OPTIONS_CMD, 0, apdu, 0, GET_PROCESSING_OPTIONS_CMD.length);
			apdu[4] = (byte) 2;
		}
		// Logs the whole command in hex, despite the label.
		log.d("lch", "pdolVal:" + UtilsService.convertArraytoString(apdu, "") + "\n");
		respAPDU = m_seService.SendData(apdu, 0, apdu.length);
		return respAPDU;
	}

	/**
	 * The length byte equals lkdNoArr.length, and the data follows the five header bytes.
	 */
	public byte[] initialUpate(byte[] lkdNoArr) {
		apdu = new byte[INITIAL_UPDATE_CMD.length + lkdNoArr.length];
		System.arraycopy(INITIAL_UPDATE_CMD, 0, apdu, 0, GET_DATA_CMD.length);
		apdu[4] = (byte) lkdNoArr.length;
		System.arraycopy(lkdNoArr, 0, apdu, 5, lkdNoArr.length);
		respAPDU = m_seService.SendData(apdu, 0, apdu.length);
		return respAPDU;
	}


	/**
	 * P1 takes the sfi argument and P2 is fixed at 0x5C.
	 */
	public byte[] readLogRecord(byte sfi) {
		apdu = new byte[READ_RECORD_CMD.length];
		System.arraycopy(READ_RECORD_CMD, 0, apdu, 0, READ_RECORD_CMD.length);
		apdu[2] = sfi;
		apdu[3] = (byte) 0x5C;
		respAPDU = m_seService.SendData(apdu, 0, apdu.length);
		return respAPDU;
	}

	/**
	 * With record 1 and sfi 1, P2 is (1<<3)|4 = 0x0C.
	 */
	public byte[] readRecord(byte record, byte sfi) {
		apdu = new byte[READ_RECORD_CMD.length];
		System.arraycopy(READ_RECORD_CMD, 0, apdu, 0, READ_RECORD_CMD.length);
		apdu[2] = record;

		// P2: SFI in the upper five bits, low bits 100 select "P1 is a record number"
		apdu[3] = (byte) ((sfi << 3) | 4);
		respAPDU = m_seService.SendData(apdu, 0, apdu.length);
		return respAPDU;
	}

	/**
	 * P1 0x04 selects by name, and the length byte equals aid.length.
	 */
	public byte[] select(byte[] aid) {
		apdu = new byte[SELECT_CMD.length + aid.length];
		System.arraycopy(SELECT_CMD, 0, apdu, 0, SELECT_CMD.length);
		apdu[4] = (byte) aid.length;
		System.arraycopy(aid, 0, apdu, 5, aid.length);
		respAPDU = m_seService.SendData(apdu, 0, apdu.length);
		return respAPDU;
	}

	/**
	 * Sends the caller's bytes unchanged, copied into the apdu field.
	 */
	public byte[] transparentTransmitAPDU(byte[] data) {
		apdu = new byte[data.length];
		System.arraycopy(data, 0, apdu, 0, apdu.length);
		respAPDU = m_seService.SendData(apdu, 0, apdu.length);
		return respAPDU;
	}
}
