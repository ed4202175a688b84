/*
 * Talks to a card through SDCardJNI. Each packet holds a two-byte sequence counter, a two-byte
 * command code, a two-byte big-endian length, the payload and an XOR check byte, with the 32-byte
 * prefix in front when card_type is not 1. cardConnect must run first: it picks the card type by
 * trying the type-1 and then the type-2 connector file, sends code 258 and seeds SSC from the
 * reply. Later commands are built by buildPacket, exchanged by interactSDCard and unpacked by
 * processOutBuf, and most of them advance SSC afterwards. Several ISdCardAdapter methods wrap
 * these and turn exceptions into null, false or -1.
 */
package com.icbc.mpay.seadpater.sd.impl;

import com.icbc.mpay.seadpater.sd.ISdCardAdapter;
import com.sdcard.SdCardBase;
import com.sdcard.core.api.SdCardCallback;
import com.sdcard.jni.SDCardJNI;
import com.icbc.mpay.util.CommonMethods;

import java.io.File;

public class TYSdCardAdapter extends SdCardBase implements ISdCardAdapter,
		SdCardCallback {

	private static final String adapterVersion = "20130929";
	private static final String adapterName = "TY";
	private static TYSdCardAdapter sdAdpter = null;

	/**
	 * Sequence counter sent in the first two packet bytes; seeded by cardConnect and advanced by
	 * increaseSSC.
	 */
	private short SSC;

	private SDCardJNI operSD = new SDCardJNI();
	private static TYSdCardAdapter cupMobileAdapter = null;
	private byte modeAcc = 0;
	private String connectorFile = null;
	/**
	 * 1 selects the first connector file and bare packets; any other value makes buildPacket add
	 * the prefix and interactSDCard strip 32 reply bytes.
	 */
	private int card_type = 1;
	private boolean isPrintLog = false;
	private boolean isConectCard = false;

	private TYSdCardAdapter() {
	}

	/**
	 * Example: SSC 5, code 259 and no data give 00 05 01 03 00 00, then the XOR of those six
	 * bytes, 7 bytes in all; the check byte never covers the prefix because the prefix is added
	 * afterwards.
	 */
	private byte[] buildPacket(short sSSC, short sCCC, byte[] reqData) {

		if (isPrintLog)
			System.out.println("SSC:" + sSSC);
		byte[] tempBuf = new byte[7 + reqData.length];
		System.arraycopy(shortTobytes(sSSC), 0, tempBuf, 0, 2);
		System.arraycopy(shortTobytes(sCCC), 0, tempBuf, 2, 2);
		System.arraycopy(shortTobytes((short) reqData.length), 0, tempBuf, 4,
				2);
		System.arraycopy(reqData, 0, tempBuf, 6, reqData.length);
		tempBuf[6 + reqData.length] = computeLRC(tempBuf, 6 + reqData.length);
		if (isPrintLog)
			System.out.println("sendData:"
					+ CommonMethods.bytesToHexString(tempBuf));

		if (card_type != 1) {
			byte[] tmpall = new byte[reqData.length + 32 + 7];
			System.arraycopy(prefix, 0, tmpall, 0, 32);
			System.arraycopy(tempBuf, 0, tmpall, 32, tempBuf.length);
			tempBuf = tmpall;
		}

		return tempBuf;
	}

	private boolean checkResStatus(byte[] bResStatus) {

		if (CommonMethods.bytesToShort(bResStatus) == 0)
			return true;
		return false;
	}

	/**
	 * XORs bData[0] up to bData[bCmdLen-1]; null or empty input gives 0.
	 */
	private byte computeLRC(byte[] bData, int bCmdLen) {
		if (null == bData || bData.length == 0)
			return 0;
		byte bLRC = bData[0];
		for (int i = 1; i < bCmdLen; i++) {
			bLRC = (byte) (bData[i] ^ bLRC);
		}
		return bLRC;

	}

	/**
	 * Registers the per-type file name with the native layer and returns null on a nonzero status,
	 * which cardConnect treats as that type being absent.
	 */
	private String fetchSCIF(String SDCardDir) {
		String scifFile = null;
		if (card_type == 1) {
			scifFile = SDCardDir.concat(File.separator).concat("MPAYSSD0.sys");
		} else {
			scifFile = SDCardDir.concat(File.separator).concat("MPAY_SSD.sys");
		}
		int fileStatus = operSD.setFileName(scifFile);
		if (fileStatus != 0) {
			return null;
		}
		return scifFile;
	}

	/**
	 * Synchronized lazy creation of the single instance; the constructor is private.
	 */
	public synchronized static TYSdCardAdapter getInstance() {
		if (cupMobileAdapter == null) {
			cupMobileAdapter = new TYSdCardAdapter();
		}
		return cupMobileAdapter;
	}

	private void increaseSSC() {
		if (isPrintLog)
			System.out.println("increaseSSC:" + SSC);
		// Wraps on the low 12 bits: 0x0FFE becomes 0x0FFF, and 0x0FFF becomes 1.
		if ((short) (SSC & 0x0fff) == 0x0fff) {
			SSC = 1;
		} else
			SSC++;

	}

	private byte[] interactSDCard(byte[] reqData) throws Exception {

		byte[] outBuf = new byte[512];
		short[] reqAllLen = new short[1];

		// Native call fills outBuf, up to 512 bytes, and writes the reply length into
		// reqAllLen[0].
		int ret = operSD.interactSDCard(reqData, (short) reqData.length,
				outBuf, reqAllLen);

		if (card_type == 1) {

			// Type 1: a nonzero native status throws, while a reply under 7 bytes yields null
			// rather than an exception.
			if (ret != 0) {
				throw new Exception("interactSDCard error status:" + ret);
			}

			short len = (short) (reqAllLen[0] & 0x0ffff);
			if (len < 7) {
				return null;
			}

			return processOutBuf(outBuf, len);
		} else {
			// responses in this mode start with a 32-byte prefix
			byte[] tmp = new byte[outBuf.length - 32];
			System.arraycopy(outBuf, 32, tmp, 0, tmp.length);
			// Length is reduced by the same 32 bytes so it counts only the packet after the
			// prefix.
			reqAllLen = new short[] { (short) (reqAllLen[0] - 32) };

			if (ret != 0) {
				throw new Exception("interactSDCard error status:" + ret);
			}

			short len = (short) (reqAllLen[0] & 0x0ffff);
			// Unlike type 1, a short reply here throws.
			if (len < 7) {
				throw new Exception("interactSDCard illegal response:"
						+ CommonMethods.bytesToHexString(outBuf));
			}

			return processOutBuf(tmp, len);
		}

	}

	private byte[] processOutBuf(byte[] outBuf, short reqAllLen)
			throws Exception {
		if (isPrintLog)
			System.out.println("reqAllData:"
					+ CommonMethods.bytesToHexString(outBuf).substring(0,
							2 * reqAllLen) + ",reqAllLen:" + reqAllLen);

		if (outBuf == null || reqAllLen < 6) {
			throw new Exception("Illeaeal outBuf");
		}

		// A mismatched check byte is only logged when printing is on; processing continues.
		byte bLRC = computeLRC(outBuf, reqAllLen - 1);
		if (bLRC != outBuf[reqAllLen - 1]) {
			if (isPrintLog)
				System.out
						.println("LRC dismatch!compute LRC =" + bLRC
								+ "  response LRC="
								+ outBuf[reqAllLen - 1]);
		}

		// Reply layout: counter in bytes 0-1, status in 2-3, payload length in 4-5, payload from
		// 6; a nonzero status throws.
		short reqLen = CommonMethods.bytesToShort(new byte[] { outBuf[4],
				outBuf[5] });
		byte[] statusBytes = { outBuf[2], outBuf[3] };

		if (!checkResStatus(statusBytes)) {
			throw new Exception("SCIF_ILLEAGAL_STATUS,Response:"
					+ CommonMethods.bytesToHexString(outBuf).substring(0,
							2 * reqAllLen));
		}

		// Rejects negative lengths and any payload that would run past outBuf; a length of 3 needs
		// outBuf to hold at least 9 bytes.
		if (reqLen < 0 || 6 + reqLen > outBuf.length) {
			throw new Exception("Illeaeal outBuf length:" + reqLen);
		}

		byte[] reqData = new byte[reqLen];
		System.arraycopy(outBuf, 6, reqData, 0, reqLen);

		if (isPrintLog)
			System.out.println("reqData:"
					+ CommonMethods.bytesToHexString(reqData) + ",reqLen:"
					+ reqLen);
		return reqData;
	}

	/**
	 * Big-endian: 260 becomes 01 04.
	 */
	private byte[] shortTobytes(short s) {
		byte[] shortBuf = new byte[2];
		shortBuf[0] = (byte) ((s & 0xff00) >> 8);
		shortBuf[1] = (byte) (s & 0xff);
		return shortBuf;
	}

	/**
	 * Code 260; SSC advances only after a successful exchange, since an exception skips
	 * increaseSSC.
	 */
	public byte[] cardAPDU(byte[] byAPDU) throws Exception {
		byte[] apduData = buildPacket(SSC, (short) 260, byAPDU);
		byte[] apduResp = interactSDCard(apduData);

		increaseSSC();
		return apduResp;

	}

	@Override
	public String cardATR() {
		// Code 259; exceptions are printed and swallowed, SSC advances anyway, and atrResp stays
		// null on failure.
		byte[] atrData = buildPacket(SSC, (short) 259, new byte[0]);
		byte[] atrResp = null;
		try {
			atrResp = interactSDCard(atrData);
		} catch (Exception e) {
			e.printStackTrace();
		}
		increaseSSC();
		return CommonMethods.bytesToHexString(atrResp);
	}

	public byte[] cardConnect() throws Exception {
		return cardConnect("/sdcard/");
	}

	/**
	 * Tries card type 1, then type 2. For each it registers the file, sets the type and sends a
	 * disconnect as a probe; any exception removes the file and moves on. If both fail it returns
	 * null without sending the connect packet.
	 */
	public byte[] cardConnect(String SDCardDir) throws Exception {
		operSD.initSDCard();
		try {
			card_type = 1;
			connectorFile = fetchSCIF(SDCardDir);
			if (connectorFile == null)
				throw new Exception("File Not Found");

			operSD.setCardType(card_type);
			cardDisconnect();
		} catch (Exception typeOneError) {
			operSD.removeFile();
			try {
				card_type = 2;
				connectorFile = fetchSCIF(SDCardDir);
				if (connectorFile == null)
					throw new Exception("File Not Found");

				operSD.setCardType(card_type);
				cardDisconnect();
			} catch (Exception typeTwoError) {
				operSD.removeFile();
				return null;
			}
		}

		// Connect always uses counter 0 and sends modeAcc as its one payload byte; the reply,
		// converted by bytesToShort, becomes SSC and is then advanced once.
		byte[] cardConData = buildPacket((short) 0, (short) 258,
				new byte[] { modeAcc });
		byte[] cardConResp = interactSDCard(cardConData);
		SSC = CommonMethods.bytesToShort(cardConResp);
		if (isPrintLog)
			System.out.println("cardConnect SSC：" + SSC);
		increaseSSC();
		return cardConResp;
	}

	/**
	 * Code 257, sent with the current SSC, which is not advanced afterwards.
	 */
	public byte[] cardDisconnect() throws Exception {
		byte[] cardDisconData = buildPacket(SSC, (short) 257, new byte[0]);
		byte[] cardDisconResp = interactSDCard(cardDisconData);
		return cardDisconResp;
	}

	/**
	 * Code 1 with an empty payload.
	 */
	public byte[] cardINFO() throws Exception {
		byte[] cardInfoData = buildPacket(SSC, (short) 1, new byte[0]);
		byte[] cardInfoResp = interactSDCard(cardInfoData);

		increaseSSC();
		return cardInfoResp;
	}

	public byte[] cardPPS(byte[] byPPS) throws Exception {
		byte[] ppsData = buildPacket(SSC, (short) 261, byPPS);
		byte[] ppsResp = interactSDCard(ppsData);

		increaseSSC();
		return ppsResp;
	}

	@Override
	public boolean closeCard() {

		// -1 stays when shutdown throws, so that case returns false; the connected flag is cleared
		// either way.
		int close_status = -1;
		try {
			close_status = shutdownSDCard();
		} catch (Exception e) {
			e.printStackTrace();
		}
		isConectCard = false;
		return close_status == 0 ? true : false;
	}

	@Override
	public String getAdapterName() {

		return adapterName;
	}

	@Override
	public String getAdapterVersion() {
		return adapterVersion;
	}

	@Override
	public int initSDCard(String... parmas) throws Exception {
		int initStatus = 0;

		// Sleep count of 15 is set in the native layer before connecting.
		operSD.setCountSleepTimer(15);
		byte[] sdResp = null;
		// Exactly one argument is taken as the card directory; zero, two or more fall back to
		// "/sdcard/".
		switch (parmas.length) {
		default:
			sdResp = cardConnect();
			break;
		case 1:
			sdResp = cardConnect(parmas[0]);
			break;
		}

		if (sdResp == null) {
			initStatus = -1;
		} else {
			isConectCard = true;
			// ATR is read only to complete setup; its result is discarded and a failure does not
			// change the status.
			cardATR();
		}

		return initStatus;
	}

	@Override
	public boolean initcard(String s) {

		int initStatus = -1;
		// Any exception from connecting counts as failure; the returned flag is the same one
		// initSDCard may already have set.
		try {
			initStatus = initSDCard(s);
		} catch (Exception e1) {
			e1.printStackTrace();
			initStatus = -1;
		}

		if (initStatus == 0) {
			isConectCard = true;
		}
		return isConectCard;

	}

	@Override
	public boolean isCardConnected() {
		return isConectCard;
	}

	@Override
	public String sendApdu(String s) {

		byte[] retAPDU = null;
		try {
			// Spaces are removed before hex conversion; exceptions are printed and swallowed.
			retAPDU = cardAPDU(CommonMethods.str2bytes(s.replace(" ", "")));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return CommonMethods.bytesToHexString(retAPDU);

	}

	@Override
	public String sendApdu(byte[] s) throws Exception {
		// Unlike the string overload, exceptions propagate to the caller.
		return CommonMethods.bytesToHexString(cardAPDU(s));
	}

	public void setCountSleepTimer(long count_sleep_timer) {
		operSD.setCountSleepTimer(count_sleep_timer);
	}

	@Override
	public boolean setPrintLog(boolean isPrintLog) {
		this.isPrintLog = isPrintLog;
		// Stores the flag for this class's own logging and returns whatever the native setter
		// reports.
		return operSD.setPrintLog(this.isPrintLog);
	}

	@Override
	public int shutdownSDCard() throws Exception {
		// Disconnect is sent before the native shutdown; if it throws, shutdown is not reached.
		cardDisconnect();
		return operSD.shutdownSDCard();
	}


}
