/*
 * Drives a card channel opened on a device path by wrapping each command in one frame: 32 prefix
 * bytes, a two-byte sequence counter, a two-byte command, a two-byte big-endian payload length,
 * the payload, and one XOR check byte. initcard must run first, since it opens the channel, copies
 * the prefix into the shared cmd buffer and seeds the counter from the card's reply. cardATR and
 * sendApdu then reuse that buffer and advance the counter. Each reply goes through checkResult,
 * which checks the reply prefix, length and check byte before copying the payload into response.
 */
package com.icbc.mpay.seadpater.sd.impl;

import card.AbstractCardChannel;

import android.util.Log;

import com.icbc.mpay.seadpater.sd.ISdCardAdapter;
import com.sd.driver.channel.SdDriverChannel;

import java.io.FileNotFoundException;
import java.util.Arrays;

public class GDSdCardAdapter implements ISdCardAdapter {

	private static final String adapterVersion = "20130929";
	private static final String adapterName = "GD";
	private static GDSdCardAdapter sdAdpter = null;
	private static final String LOG_TAG = "G&D SD Interface TAG";

	private AbstractCardChannel sdio = null;

	/**
	 * Sequence counter written into bytes 32 and 33 of each frame; each increment resets it to 1
	 * when it reaches 0x1000.
	 */
	private int ssc;
	/**
	 * Receives the reply payload; checkResult rejects payloads longer than these 300 bytes.
	 */
	private byte[] response = new byte[300];
	private int[] resLen = new int[1];
	private int rc;
	byte[] prefix = new byte[] { 6, 15, 25, 22, 31, 22, 12, 11, 31, 31, 24,
			14, 26, 25, 3, 2, 31, 12, 4, 18, 22, 15, 5, 13, 6, 27, 13, 21, 26,
			3, 27, 18 };
	/**
	 * Shared outgoing frame; bytes 0 to 31 hold the prefix only after initcard has copied it in,
	 * and each command rewrites the header from byte 32 onward.
	 */
	byte[] cmd = new byte[500];
	private boolean bConnected = false;

	/**
	 * XORs bytes 32 up to len-1, so the check covers header and payload but not the prefix; for
	 * len 38 it folds the six header bytes.
	 */
	private byte calck(byte[] text, long len) {

		int i;
		byte LRC;
		LRC = text[32];
		for (i = 33; i < len; i++) {
			LRC = (byte) (LRC ^ text[i]);
		}
		return (LRC);
	}

	/**
	 * Returns -1 when the reply is under 39 bytes or its first 32 bytes differ from tmppre, and -2
	 * on a bad length or check byte. Otherwise it copies the payload into respData and returns the
	 * status built from bytes 34 and 35.
	 */
	private int checkResult(byte[] data, byte[] respData, int[] respLen) {
		byte[] tmppre = { 6, 15, 25, 22, 31, 22, 12, 11, 31, 31, 24, 14, 26,
				25, 3, 2, 31, 12, 4, 18, 22, 15, 5, 13, 6, 27, (byte) 208, 81,
				(byte) 161, 48, (byte) 177, 33 };
		if (data == null || data.length < 39) {
			Log.e(LOG_TAG, "response data too short");
			return -1;
		}
		byte[] checkpre = new byte[32];
		System.arraycopy(data, 0, checkpre, 0, 32);
		if (Arrays.equals(tmppre, checkpre)) {
			int code = (data[34] << 8) + data[35];
			if (data[35] != 0) {
				Log.e(LOG_TAG, "status code error: " + data[35]);
			}
			// Payload length is bytes 36 and 37, big-endian unsigned; with len 2 the payload is
			// bytes 38-39 and the check byte sits at 40, so data must hold at least 41 bytes.
			int len = ((data[36] << 8) & 0x0000ff00)
					+ (data[37] & 0x000000ff);
			if (len + 38 >= data.length || len > respData.length) {
				Log.e(LOG_TAG, "response length error");
				return -2;
			}
			byte lrc = data[32];
			int i = 33;
			for (i = 33; i < len + 38; i++)
				lrc = (byte) (lrc ^ data[i]);
			if (lrc != data[len + 38]) {
				Log.e(LOG_TAG, "check byte error");
				return -2;
			}
			System.arraycopy(data, 38, respData, 0, len);
			respLen[0] = len;
			return code;

		} else {
			Log.e(LOG_TAG, "response data prifix don't match");
			return -1;
		}
	}

	public static GDSdCardAdapter getInstance() {
		if (sdAdpter == null) {
			sdAdpter = new GDSdCardAdapter();
		}
		return sdAdpter;
	}

	/**
	 * Turns each pair of hex digits into one byte, case-insensitively; "9a00" gives 0x9A, 0x00,
	 * and a trailing odd digit is dropped.
	 */
	private byte[] string2byte(String p) {
		String s1 = p.toUpperCase();
		byte[] p_byte = new byte[(p.length() / 2)];
		for (int p_i = 0; p_i < p.length() / 2; p_i++) {
			p_byte[p_i] = (byte) ("0123456789ABCDEF".indexOf(s1
					.charAt(p_i * 2)) << 4);
			p_byte[p_i] += "0123456789ABCDEF"
					.indexOf(s1.charAt(p_i * 2 + 1));
		}
		return p_byte;
	}

	/**
	 * Each nibble is masked after the shift so negative bytes still map to two digits, e.g.
	 * (byte)0x9A gives "9A".
	 */
	private String toHex(byte b) {
		String tmp = "";
		int i;
		i = ((b >> 4) & 0x0f);
		tmp += "0123456789ABCDEF".charAt(i);
		i = (b & 0x0f);
		tmp += "0123456789ABCDEF".charAt(i);
		return (tmp);
	}

	@Override
	public String cardATR() {

		// Counter is advanced before the frame is built, so each request carries a new value.
		ssc++;
		if (ssc == 0x1000)
			ssc = 1;
		cmd[32] = (byte) ((ssc & 0xff00) >> 8);
		cmd[33] = (byte) (ssc & 0x00ff);
		// Command 1/3 with an empty payload; the reply payload comes back as uppercase hex, or
		// null when the status is nonzero or checking fails.
		cmd[34] = 1;
		cmd[35] = 3;
		cmd[36] = 0;
		cmd[37] = 0;
		cmd[38] = calck(cmd, 38);
		rc = checkResult(sdio.transceive(cmd), response, resLen);
		String atr = null;
		if (rc == 0) {
			String szStrAtr = "";
			for (int i = 0; i < resLen[0]; i++) {
				szStrAtr += toHex(response[i]);
			}
			atr = szStrAtr;
		}
		return atr;
	}

	@Override
	public boolean closeCard() {

		// Both replies are ignored and the flag is cleared, so this always reports success; these
		// frames carry a zero counter.
		cmd[32] = 0;
		cmd[33] = 0;
		cmd[34] = 1;
		cmd[35] = 1;
		cmd[36] = 0;
		cmd[37] = 0;
		cmd[38] = calck(cmd, 38);
		rc = checkResult(sdio.transceive(cmd), response, resLen);

		cmd[32] = 0;
		cmd[33] = 0;
		cmd[34] = 0;
		cmd[35] = 3;
		cmd[36] = 0;
		cmd[37] = 0;
		cmd[38] = calck(cmd, 38);
		rc = checkResult(sdio.transceive(cmd), response, resLen);

		bConnected = false;
		return true;
	}

	@Override
	public String getAdapterName() {
		return adapterName;
	}

	@Override
	public String getAdapterVersion() {
		return "1.0.0.1";
	}

	@Override
	public boolean initcard(String s) {

		try {
			// A missing device path fails here, before any frame is sent.
			sdio = new SdDriverChannel(s);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			Log.e(LOG_TAG, e.getMessage());
			return false;
		}

		// Prefix is copied only here; later commands reuse cmd and rely on it.
		System.arraycopy(prefix, 0, cmd, 0, 32);
		cmd[32] = 0;
		cmd[33] = 0;
		cmd[34] = 0;
		cmd[35] = 3;
		cmd[36] = 0;
		cmd[37] = 0;
		cmd[38] = calck(cmd, 38);
		// This first result is overwritten unchecked; only the 0/2 reply below decides whether
		// setup continues.
		rc = checkResult(sdio.transceive(cmd), response, resLen);
		cmd[32] = 0;
		cmd[33] = 0;
		cmd[34] = 0;
		cmd[35] = 2;
		cmd[36] = 0;
		cmd[37] = 0;
		cmd[38] = calck(cmd, 38);
		rc = checkResult(sdio.transceive(cmd), response, resLen);
		if (rc == 0) {

			cmd[32] = 0;
			cmd[33] = 0;
			cmd[34] = 1;
			cmd[35] = 1;
			cmd[36] = 0;
			cmd[37] = 0;
			cmd[38] = calck(cmd, 38);
			rc = checkResult(sdio.transceive(cmd), response, resLen);

			// Only setup frame with a payload: one zero byte at 38, so the check byte moves to 39.
			cmd[32] = 0;
			cmd[33] = 0;
			cmd[34] = 1;
			cmd[35] = 2;
			cmd[36] = 0;
			cmd[37] = 1;
			cmd[38] = 0;
			cmd[39] = calck(cmd, 39);
			rc = checkResult(sdio.transceive(cmd), response, resLen);
			if (rc == 0) {
				// On success the first two payload bytes, big-endian, seed the counter that
				// cardATR and sendApdu then increment.
				ssc = ((response[0] << 8) & 0x0000ff00)
						+ (response[1] & 0x000000ff);
				String tmpatr = cardATR();
				// A null ATR still returns true but leaves bConnected false.
				if (tmpatr != null) {
					bConnected = true;
					return true;
				} else {
					return true;
				}
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	@Override
	public boolean isCardConnected() {
		return bConnected;
	}

	@Override
	public String sendApdu(String s) {

		byte[] apdu = string2byte(s);
		// apdulen counts bytes from the hex length, matching string2byte; the 500-byte cmd fits
		// payloads up to 461 bytes plus the check byte.
		int apdulen = s.length() / 2;
		String tmp;
		ssc++;
		if (ssc == 0x1000)
			ssc = 1;
		cmd[32] = (byte) ((ssc & 0xff00) >> 8);
		cmd[33] = (byte) (ssc & 0x00ff);
		cmd[34] = 1;
		cmd[35] = 4;
		cmd[36] = (byte) ((apdulen & 0xff00) >> 8);
		cmd[37] = (byte) (apdulen & 0x00ff);
		// Payload starts at byte 38 and the check byte follows it; a 5-byte APDU puts the check
		// byte at 43.
		System.arraycopy(apdu, 0, cmd, 33 + 5, apdulen);
		cmd[33 + 5 + apdulen] = calck(cmd, 33 + 5 + apdulen);
		rc = checkResult(sdio.transceive(cmd), response, resLen);
		String retAPDU = null;
		if (rc == 0) {
			tmp = "";
			for (int i = 0; i < resLen[0]; i++)
				tmp = tmp + toHex(response[i]);
			retAPDU = tmp;
		}
		return retAPDU;
	}

}
