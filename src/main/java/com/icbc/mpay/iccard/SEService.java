/*
 * Sends command APDUs to a secure element through an ISeAdapter as hex strings and turns the hex
 * replies into ResponseAPDU objects. SendData picks a transmit path by protocol. The protocol-0
 * path follows the card's status words with extra GET RESPONSE or resend commands before
 * returning. The latest response is kept in a static field shared by all instances.
 */
package com.icbc.mpay.iccard;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.util.CommonMethods;
import com.icbc.mpay.util.MPayLog;

public class SEService {

	public static String DEBUG_VER = "<#NOVA+ V1.1.5#CTS V2.10.1#F-SOCT V2.16.05.19#>";
	public static String DEBUG_PRG_VER = "<#devuser#080906#N#0000#>";

	private ISeAdapter m_SeOper;
	private static ResponseAPDU respAPDU;
	private int protocol;
	private String logTag = "SEService";

	private MPayLog log;

	public SEService(ISeAdapter SeOper, MPayLog log) {
		m_SeOper = SeOper;
		this.log = log;
	}

	private ResponseAPDU SendAPDU(CommandAPDU capdu) {
		String apduhex = CommonMethods.bytesToHexString(capdu.getBuffer());
		log.d("DEBUG", "send:" + apduhex);
		apduhex = m_SeOper.sendApdu(apduhex);
		// A null reply from the adapter yields null, which every caller passes back up.
		if (apduhex == null) {
			MPayLog.e("SEServices", "receive:" + "nullerrors:" + ""
					+ "");
			return null;
		} else {
			log.d(logTag, "receive:" + apduhex);
			byte[] apdu = CommonMethods.str2Bcd(apduhex);
			return new ResponseAPDU(apdu);
		}
	}

	private ResponseAPDU transmitProtocol0(CommandAPDU capduUp) {
		try {
			respAPDU = SendAPDU(capduUp);
			if (respAPDU == null)
				return respAPDU;
			byte retSW1 = respAPDU.sw1();
			int retSW2 = respAPDU.sw2() & 255;
			int sw;

			// SW1 97 (0x61) means SW2 bytes are waiting, so they are fetched with GET RESPONSE
			// (INS 0xC0), using SW2 as Le.
			if (retSW1 == 97) {
				ISOCommandAPDU GetRespCommand = new ISOCommandAPDU((byte) 0,
						(byte) 192, (byte) 0, (byte) 0, retSW2);

				respAPDU = SendAPDU(GetRespCommand);
				if (respAPDU == null)
					return respAPDU;
			} else if (retSW1 == 108) {
				// For SW1 108 (0x6C), only the original four header bytes are resent, with SW2 as
				// Le and without the command data.
				byte[] apdu = capduUp.getBytes();
				ISOCommandAPDU Command = new ISOCommandAPDU(apdu[0], apdu[1],
						apdu[2], apdu[3], retSW2);

				respAPDU = SendAPDU(Command);
				if (respAPDU == null)
					return respAPDU;
			} else if ((capduUp.getByte(0) == 0)
					&& (capduUp.getByte(1) == 164)
					&& ((retSW1 == 98) || (retSW1 == 99))
					&& (respAPDU.data() == null)) {
				// Reached when the command's first two bytes compare equal to 0 and 164 and the
				// card gave SW1 98 or 99 with no data. -125 is 0x83, so the flag marks an original
				// 62 83 status.
				byte lowSW2 = respAPDU.sw2();
				boolean deactivateFile = (retSW1 == 98) && (lowSW2 == -125);

				ISOCommandAPDU GetRespCommand = new ISOCommandAPDU((byte) 0,
						(byte) 192, (byte) 0, (byte) 0, 0);

				respAPDU = SendAPDU(GetRespCommand);
				if (respAPDU == null)
					return respAPDU;
				retSW1 = respAPDU.sw1();
				// If the Le-0 GET RESPONSE again asks for one, a second GET RESPONSE is chained
				// with SW2 as its Le.
				if (((retSW1 == 97) || (retSW1 == 108))) {
					sw = respAPDU.sw2();

					GetRespCommand = new ISOCommandAPDU((byte) 0, (byte) 192,
							(byte) 0, (byte) 0, (sw & 255));

					respAPDU = SendAPDU(GetRespCommand);
					if (respAPDU == null) {
						return respAPDU;
					}
				}
				retSW1 = respAPDU.sw1();
				lowSW2 = respAPDU.sw2();

				// The final reply's status bytes are rewritten: to 62 83 when flagged, otherwise
				// to its own SW1 and SW2.
				if (deactivateFile) {
					byte[] respData = respAPDU.getBuffer();
					respData[(respData.length - 1)] = -125;
					respData[(respData.length - 2)] = 98;

					respAPDU = new ResponseAPDU(respData);
				} else {
					byte[] respData = respAPDU.getBuffer();
					respData[(respData.length - 1)] = ((byte) lowSW2);
					respData[(respData.length - 2)] = ((byte) retSW1);
					respAPDU = new ResponseAPDU(respData);
				}
			}
		} catch (Exception e) {
			respAPDU = null;
		}
		return respAPDU;
	}

	private ResponseAPDU transmitProtocol1(CommandAPDU c) {
		ResponseAPDU r = null;
		try {
			respAPDU = SendAPDU(c);
			r = respAPDU;
		} catch (Exception e) {
		}
		return r;
	}

	public void DisConnectCard() {
		if (m_SeOper.closeCard()) {
			MPayLog.i(logTag, "与卡片断开连接成功");
		} else {
			MPayLog.i(logTag, "退出应用服务");
		}

	}

	public boolean IsCardConnected() {
		if (!m_SeOper.isCardConnected()) {
			MPayLog.i(logTag, "与卡片的连接已断开");
			return false;
		}
		return true;
	}

	public ResponseAPDU SendData(CommandAPDU capduUp) {
		if (capduUp == null) {
			return null;
		}
		int lc;
		// protocol is never assigned in this class, so it stays 0 and this branch is always taken.
		if (protocol == 0) {
			lc = capduUp.getByte(4);
			// The length is cut to five plus the value of byte 4, so 00 A4 04 00 02 3F 00 keeps 7
			// bytes.
			capduUp.setLength(5 + lc);

			respAPDU = transmitProtocol0(capduUp);
		} else {
			respAPDU = transmitProtocol1(capduUp);
		}

		return respAPDU;
	}

	public byte[] SendData(byte commbuf[], int commbufoffset, int commbuflen) {
		// A null buffer or a negative offset or length returns null at once.
		if ((commbuf == null) || (commbufoffset < 0) || (commbuflen < 0)) {
			return null;
		}
		byte sendbuf[] = new byte[commbuflen];
		System.arraycopy(commbuf, commbufoffset, sendbuf, 0, commbuflen);

		CommandAPDU capduUp = new CommandAPDU(sendbuf);
		int lc;
		if (protocol == 0) {
			lc = capduUp.getByte(4);
			capduUp.setLength(5 + lc);

			respAPDU = transmitProtocol0(capduUp);
		} else {
			respAPDU = transmitProtocol1(capduUp);
		}
		if (respAPDU != null) {
			// Returns the response buffer with the status bytes included.
			return respAPDU.getBuffer();
		}
		return null;
	}
}
