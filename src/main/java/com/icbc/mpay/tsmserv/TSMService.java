/*
 * Drives a secure element through an ISeAdapter that SeFactory builds from the given SeCommInfo.
 * It connects, reads the ATR, sends single APDUs or packaged scripts, checks each status word
 * against the codes expected for that command, and records the outcome in trxRslt and errMesg.
 * TransmitMessage dispatches on a type string: raw APDU, two script modes, or the control words
 * RESET, WARMRESET and RELEASE, which close and reopen the connection. initCardUpdate, or a RESET,
 * sets m_SeOper, and loadAppPackage, doGetCardContent and sendApdu then use it. Parsed card data
 * is kept in cardAppList, randomNum and intialUpdateReturn.
 */
package com.icbc.mpay.tsmserv;

import com.icbc.mpay.iccard.APDUPackage;
import com.icbc.mpay.iccard.CommandAPDU;
import com.icbc.mpay.iccard.DataService;
import com.icbc.mpay.iccard.EMVSevice;
import com.icbc.mpay.iccard.ResponseAPDU;
import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.SeCommInfo;
import com.icbc.mpay.seadpater.SeFactory;
import com.icbc.mpay.seadpater.SeType;
import com.icbc.mpay.util.CommonMethods;
import com.icbc.mpay.util.MPayLog;
import com.icbc.mpay.util.UtilsService;

import java.util.ArrayList;
import java.util.List;

/**
 * TSM 服务
 */
public class TSMService {

	private static String logTag = "TSMService";
	private String errMesg; // 错误信息
	/**
	 * 0 means success. Negative codes are -103 (no adapter), -104 (null ATR), -302 (null
	 * response), -303 (bad package), -304 (unexpected status word), and -1 for a call still in
	 * progress.
	 */
	private int trxRslt; // 操作结果
	private boolean isActiveService; // 卡片连接状态

	private ISeAdapter m_SeOper; // SE适配器
	private byte[] byteAtr; // ISO ATR
	private ResponseAPDU respApdu; // Global Response APDU
	private DataService DataObj;
	private EMVSevice EmvObj;
	/**
	 * Stays null until a successful application-list read in doGetCardContent, and
	 * getStrCardAppList returns "" while it is null.
	 */
	private List<AppInfo> cardAppList = null;
	/**
	 * 8-byte host challenge generated by initCardUpdate and passed to initialUpate.
	 */
	private byte[] randomNum;
	private String intialUpdateReturn;
	private SeCommInfo m_SeInst;
	private MPayLog log;
	private SecElement mpaySecElmt;
	private StringBuffer latestErrorMessage;
	private ComnTradeInfo m_ComTradeInfo;

	/**
	 * Opens no connection here; it only seeds the SecElement's card manager with AID
	 * A000000003000000, which initCardUpdate later selects.
	 */
	public TSMService(SeCommInfo pSeInst) {
		m_SeInst = pSeInst;
		log = new MPayLog();
		latestErrorMessage = new StringBuffer();
		m_ComTradeInfo = null;
		mpaySecElmt = new SecElement();
		AppInfo tAppInfo = new AppInfo();
		tAppInfo.setAid("A000000003000000");
		tAppInfo.setName("卡片主控安全域");
		mpaySecElmt.setCardMange(tAppInfo);
	}

	// 私有方法 =================================================================
	/**
	 * 新接口SE的连接
	 */
	private boolean initConectionNew() {
		// Clears the previous ATR and adapter first, so a failed factory call leaves no stale
		// handle; a null adapter gives result -103 and an inactive service.
		this.byteAtr = null;
		this.m_SeOper = null;
		this.m_SeOper = SeFactory.getSeAdapter(m_SeInst);
		log.d(logTag, "m_SeOper:" + m_SeOper);
		if (m_SeOper == null) {
			setTrxRslt(-103);
			return this.isActiveService = false;
		}
		this.isActiveService = m_SeOper.isCardConnected();

		return isActiveService;
	}

	/**
	 * 获取卡片ATR，同时进行判断是否成功
	 */
	private String isGetCardAtr(String pATR) {
		// On a null ATR this sets -104 and closes the connection; otherwise it stores the ATR as
		// BCD bytes for getAtrByte and sets result 0.
		if (pATR == null) {
			this.setTrxRslt(-104);
			MPayLog.e(logTag, "[" + this.getTrxRslt() + "]getATR() return null");
			this.setErrMesg("getATR() return null");
			this.EndTSMService();
			return null;
		} else {
			log.d(logTag, "ATR:" + pATR);
			this.byteAtr = CommonMethods.str2Bcd(pATR);
			// 表示正确
			this.setTrxRslt(0);
			return pATR;
		}
	}

	/**
	 * Handles ISO 7816 replies of status bytes only. 61xx sends GET RESPONSE 00C00000xx to fetch
	 * xx pending bytes; 6Cxx resends the 4-byte header (8 hex chars) with Le xx. Example:
	 * "00B0000000" answered "6C10" is resent as "00B0000010". Only one follow-up is made, and
	 * longer replies pass through unchanged.
	 */
	private String sendApdu(String apdu) {
		log.d(logTag, "send:" + apdu);
		String resp = m_SeOper.sendApdu(apdu);
		log.d(logTag, "receive:" + resp);
		if (resp != null && resp.length() == 4) {
			String apduRC1 = resp.substring(0, 2);
			String apduRC2 = resp.substring(2, 4);
			if ("61".equals(apduRC1)) {

				String getResp = "00C00000" + apduRC2;
				resp = m_SeOper.sendApdu(getResp);
			} else if ("6C".equalsIgnoreCase(apduRC1)) {
				String getResp = apdu.substring(0, 8) + apduRC2;
				resp = m_SeOper.sendApdu(getResp);
			}
		}
		return resp;
	}

	/**
	 * 设置错误信息
	 */
	private void setErrMesg(String pErrMesg) {
		this.errMesg = pErrMesg;
	}

	/**
	 * 设置执行结果
	 */
	private void setTrxRslt(int pRslt) {
		this.trxRslt = pRslt;
	}

	// 公有方法 =================================================================

	public void EndTSMService() {
		// The active flag is cleared before closeCard, so a repeated call while inactive returns
		// without touching the adapter.
		if (this.isActiveService) {
			if (this.m_SeOper != null) {
				this.isActiveService = false;
				m_SeOper.closeCard();
			} else {
				this.isActiveService = false;
			}
		} else {
			return;
		}

	}

	/**
	 * @param pType
	 * @param pContent
	 * @return
	 */
	public String TransmitMessage(String pType, byte[] pContent) {
		String resp = "";
		byte[] apduContent = null;
		String psrValue = "";
		// Starts at -1, so any path that returns without reaching success leaves -1 or a more
		// specific code.
		setTrxRslt(-1);
		// Decoded with the platform default charset; the text is used only for logging and
		// matching the control words.
		String content = new String(pContent);
		if (pType.equals("1")) {// 第一种发送指令类型

			apduContent = pContent;
			log.d(logTag, "send:" + CommonMethods.bytesToHexString(apduContent));
			resp = sendApdu(CommonMethods.bytesToHexString(apduContent));
			if (resp == null) {
				setTrxRslt(-1);
				setErrMesg("receive:null");
				MPayLog.e(logTag, "receive:null");
			}
			log.d(logTag, "receive:" + resp);
			if (resp != null)
				setTrxRslt(0);
			return resp;

		} else {

			// Type "3" unpacks a script into CommandAPDUs. Each SELECT (00A4) is preceded by a
			// recursive WARMRESET that reconnects the card. Returns "AA" plus the last response,
			// "BB" plus the response on an unexpected status word, or null on a transport failure
			// or a malformed package.
			if (pType.equals("3")) {// 第二种发送指令类型
				log.d(logTag, "send:" + content);
				APDUPackage apdupk = new APDUPackage();

				if (apdupk.unPack(pContent)) {

					List apduList = apdupk.getApduList();

					int len = apduList.size();
					int i;
					for (i = 0; i < len; i++) {
						CommandAPDU capdu = (CommandAPDU) apduList.get(i);

						apduContent = capdu.getBuffer();
						String strApdu = CommonMethods
								.bytesToHexString(apduContent);

						if (strApdu.toUpperCase().startsWith("00A4")) {
							String psrReturn = this.TransmitMessage("2",
									"WARMRESET".getBytes());
							if (psrReturn == null) {

								setTrxRslt(-302);
								setErrMesg("BBWARMRESET" + psrReturn);
								MPayLog.e(logTag, "执行指令错误:sequence:" + i
										+ "send:WARMRESET" + "receive:null");
								return null;
							}

						}

						resp = sendApdu(strApdu);
						if (resp == null) {
							setTrxRslt(-302);
							setErrMesg("BB" + strApdu + resp);
							MPayLog.e(logTag, "执行指令错误:sequence:" + i + "send:"
									+ strApdu + "receive:null");

							return null;
						}

						int rlen = resp.length();
						log.d(logTag, "sequence:" + i + "send:" + strApdu
								+ "receive:" + resp);
						// The status word is the last 4 hex chars, e.g. "6F10...9000" gives
						// "9000".
						psrValue = resp.substring(rlen - 4, rlen);

						if (!capdu.containsRespCode(psrValue.toUpperCase())) {
							setTrxRslt(-304);
							setErrMesg("BB" + strApdu + resp);
							MPayLog.e(logTag, "指令响应错误:" + psrValue);
							return "BB" + resp;
						}
					}
					;
					// resp holds only the final command's reply; an empty script leaves resp ""
					// and returns "AA".
					trxRslt = 0;
					return "AA" + resp;

				} else {

					setTrxRslt(-303);
					setErrMesg("指令包格式不正确:" + content);
					MPayLog.e(logTag, "指令包格式不正确:" + content);
					return null;
				}
			} else {
				// Type "4" treats any command starting FFFF as a marker for a warm reset instead
				// of sending it. SELECTs get no automatic reset here, and marker steps skip the
				// status-word check.
				if (pType.equals("4")) {// 第三种发送指令类型
					log.d(logTag, "send:" + content);
					APDUPackage apdupk = new APDUPackage();

					if (apdupk.unPack(pContent)) {

						List apduList = apdupk.getApduList();

						int len = apduList.size();
						int i;
						for (i = 0; i < len; i++) {
							CommandAPDU capdu = (CommandAPDU) apduList.get(i);

							apduContent = capdu.getBuffer();
							String strApdu = CommonMethods
									.bytesToHexString(apduContent);
							if (strApdu.toUpperCase().startsWith("FFFF")) {
								resp = this.TransmitMessage("2",
										"WARMRESET".getBytes());
								if (resp == null) {
									setTrxRslt(-302);
									setErrMesg("BB" + strApdu + resp);
									MPayLog.e(logTag, "执行指令错误:sequence:"
											+ i + "send:WARMRESET"
											+ "receive:null");
									return null;
								}
							} else {
								resp = sendApdu(strApdu);
								if (resp == null) {
									setTrxRslt(-302);
									setErrMesg("BB" + strApdu + resp);
									MPayLog.e(logTag, "执行指令错误:sequence:" + i
											+ "send:" + strApdu + "receive:null");
									return null;
								}
								int rlen = resp.length();
								log.d(logTag, "sequence:" + i + "send:"
										+ strApdu + "receive:" + resp);
								psrValue = resp.substring(rlen - 4, rlen);

								if (!capdu.containsRespCode(psrValue
										.toUpperCase())) {
									setTrxRslt(-304);
									setErrMesg("BB" + strApdu + resp);
									MPayLog.e(logTag, "指令响应错误:" + psrValue);
									return "BB" + resp;
								}
							}

						}
						;
						trxRslt = 0;
						return "AA" + resp;

					} else {

						setTrxRslt(-303);
						setErrMesg("指令包格式不正确:" + content);
						MPayLog.e(logTag, "指令包格式不正确:" + content);
						return null;
					}
				} else {
					// Any other type reads the content as a control word. RESET and WARMRESET both
					// close and reconnect, then return the ATR hex, or null when reconnecting
					// fails.
					if (content.equals("RESET")) {
						this.EndTSMService();
						// && binds tighter than ||, so an SD-card SE reads the ATR whenever an
						// adapter exists, even if it reports not connected.
						if (this.initConectionNew()
								|| m_SeInst.getSeType() == SeType.sdCard && m_SeOper != null) {

							resp = isGetCardAtr(m_SeOper.cardATR());
							return resp;
						}
					} else {
						if (content.equals("WARMRESET")) {
							this.EndTSMService();
							if (this.initConectionNew()
									|| m_SeInst.getSeType() == SeType.sdCard && m_SeOper != null) {

								resp = isGetCardAtr(m_SeOper.cardATR());
								return resp;
							}
						} else {
							// RELEASE closes with result 0 and returns null. An unknown word also
							// returns null but keeps -1.
							if (content.equals("RELEASE")) {
								setTrxRslt(0);
								this.EndTSMService();
							}
						}

					}
				}
			}
		}

		return null;

	}

	/**
	 * Takes a hex APDU package and sends only two kinds of command. EXTERNAL AUTHENTICATE (prefix
	 * 8482) must succeed. A command whose byte at index 2 is 0x40 must answer 9000, and its reply
	 * fills cardAppList. Other commands are skipped. Returns true with result 0 once every command
	 * has been handled.
	 */
	public boolean doGetCardContent(String pStrApdu) {
		boolean ret;
		ret = false; // 返回值

		String resp = null;
		String psrValue = "";

		byte[] apduContent = null;
		log.d(logTag, "Receive:" + pStrApdu);
		APDUPackage apdupk = new APDUPackage();
		if (apdupk.unPack(CommonMethods.str2Bcd(pStrApdu))) {

			List apduList = apdupk.getApduList();

			int len = apduList.size();
			int i;
			for (i = 0; i < len; i++) {
				CommandAPDU capdu = (CommandAPDU) apduList.get(i);
				// 判断是否是外部认证指令；如果是就特殊处理
				apduContent = capdu.getBuffer();
				String strApdu = CommonMethods.bytesToHexString(apduContent);

				// 判断外部认证
				if (strApdu.startsWith("8482")) {
					resp = sendApdu(strApdu);
					if (resp == null) {
						setTrxRslt(-302);
						setErrMesg("BB" + strApdu + resp);
						MPayLog.e(logTag, "外部认证失败:sequence:" + i + "send:WARMRESET"
								+ "receive:null");
						return ret;
					}
					psrValue = resp.substring(resp.length() - 4);
					if (!capdu.containsRespCode(psrValue.toUpperCase())) {
						setTrxRslt(-304);
						setErrMesg("BB" + strApdu + resp);
						MPayLog.e(logTag, "外部认证失败:" + psrValue);
						return ret;
					}
				} else {
					// 判断是否为获取应用列表指令
					if (capdu.getByte(2) == (byte) 0x40) {
						resp = sendApdu(strApdu);
						this.respApdu = resp == null ? null : new ResponseAPDU(
								CommonMethods.str2Bcd(resp));
						log.d(logTag, "Get Card AppList Return![" + resp + "]");
						if ((this.respApdu != null)
								&& (this.respApdu.sw() == 0x9000))// 如果返回正确的信息
						{
							// The reply data is a run of records
							// [len][AID][lifecycle][privileges], read until index reaches
							// getLength() minus 2. Example: 08 A000000003000000 07 9E 9000 moves
							// index 0→1→9→10→11 and yields one AppInfo with lifecycle 07 and
							// privileges 9E.
							int index = 0;
							// Each successful list command replaces the earlier list rather than
							// appending to it.
							cardAppList = new ArrayList<AppInfo>();
							while (index < this.respApdu.getLength() - 2) {// 获取AID结束
								int aidLen = this.respApdu.getByte(index++);
								byte[] tAID = new byte[aidLen];
								this.respApdu.getBuffer();
								System.arraycopy(this.respApdu.getBuffer(),
										index, tAID, 0, aidLen);
								index += aidLen;
								// 获取生命周期与权限
								AppInfo tAppInfo = new AppInfo();
								tAppInfo.setAid(tAID);
								tAppInfo.setLifecycle((byte) this.respApdu
										.getByte(index++));
								tAppInfo.setAppPrevilages((byte) this.respApdu
										.getByte(index++));

								cardAppList.add(tAppInfo);
							}
						} else {
							setTrxRslt(-304);
							setErrMesg("BB" + strApdu + resp);
							MPayLog.e(logTag, "[" + this.trxRslt
									+ "]Get Card AppList Failed!");
							// A failed list read also closes the connection, unlike the
							// authentication failures above.
							this.EndTSMService();
							return ret;
						}

					}
				}
			}
			this.setTrxRslt(0);
			return true;
		} else {

			setTrxRslt(-303);
			setErrMesg("指令包格式不正确:" + pStrApdu);
			MPayLog.e(logTag, "指令包格式不正确:" + pStrApdu);
			return ret;
		}

	}

	/**
	 * 获取卡应答一字节数组
	 */
	public byte[] getAtrByte() {
		return byteAtr;
	}

	public List getCardAppList() {
		return cardAppList;
	}

	public String getErrMesg() {
		return errMesg;
	}

	public String getIntialUpdateReturn() {
		return intialUpdateReturn;
	}

	/**
	 * @return the mpaySecElmt
	 */
	public SecElement getMpaySecElmt() {
		return mpaySecElmt;
	}

	public byte[] getRandomNum() {
		return randomNum;
	}

	/**
	 * Joins the AIDs as hex separated by ';', e.g. "A000000003000000;A0000003330101".
	 */
	public String getStrCardAppList() {
		if (cardAppList != null) {
			StringBuffer tAppStr = new StringBuffer();
			String tPre = "";
			for (int i = 0; i < cardAppList.size(); i++) {
				tAppStr.append(tPre);
				tAppStr.append(CommonMethods.bytesToHexString(cardAppList.get(
						i).getAid()));
				tPre = ";";
			}
			return tAppStr.toString();
		} else {
			return "";
		}
	}

	public int getTrxRslt() {
		return trxRslt;
	}

	/**
	 * Connects if needed and reads the ATR. It then queries SE lifecycle and free space, selects
	 * the card manager, and sends initialUpate with a fresh 8-byte random. Returns true only when
	 * the select and initialUpate both answer 9000.
	 */
	public boolean initCardUpdate() {
		latestErrorMessage.setLength(0);
		boolean tRtn = false;

		if (this.isActiveService || this.initConectionNew())
		{
			if ((isGetCardAtr(this.m_SeOper.cardATR())) != null) {
				EmvObj = new EMVSevice(this.m_SeOper, this.log);
				respApdu = new ResponseAPDU(EmvObj.getData((short) 0x42));
				if (this.respApdu.sw() == 0x9000) {
					// The reply layout is [tag][len][value]. The lifecycle is 0 when every value
					// byte is zero or the command fails, otherwise 1; e.g. 42 03 00 00 00 gives 0.
					byte[] tLif = new byte[respApdu.getByte(1)];
					System.arraycopy(respApdu.getBuffer(), 2, tLif, 0,
							tLif.length);
					int i = 0;
					for (; i < tLif.length; i++) {
						if (tLif[i] != 0) {
							break;
						}
					}
					if (i == tLif.length) {
						mpaySecElmt.setSeLifeCycle(0);
					} else {
						mpaySecElmt.setSeLifeCycle(1);
					}
				} else {
					mpaySecElmt.setSeLifeCycle(0);
				}

				respApdu = new ResponseAPDU(EmvObj.getData((short) 0xff21));
				if (this.respApdu.sw() == 0x9000) {
					// FF21 is a two-byte tag, so the length sits at index 2 and the value at index
					// 3. The value bytes are converted to an int free-space size.
					byte[] tLif = new byte[respApdu.getByte(2)];
					System.arraycopy(respApdu.getBuffer(), 3, tLif, 0,
							tLif.length);
					mpaySecElmt.setFreeSpaceSize(CommonMethods.byteToInt(tLif));
				} else {
					mpaySecElmt.setFreeSpaceSize(0);
				}
				this.respApdu = new ResponseAPDU(EmvObj.select(mpaySecElmt
						.getCardMange().getAid()));
				if (this.respApdu != null && this.respApdu.sw() == 0X9000) {

					this.randomNum = UtilsService.genUnpredictableNumber(8);
					this.respApdu = new ResponseAPDU(EmvObj
							.initialUpate(this.randomNum));
					if (this.respApdu != null && this.respApdu.sw() == 0X9000) {
						this.intialUpdateReturn = UtilsService
								.convertArraytoString(this.respApdu.data(), "");
						tRtn = true;
					}
				}
			}
		}
		return tRtn;
	}

	/**
	 * 下载应用
	 *
	 * @param pApduList
	 * @return
	 */
	public boolean loadAppPackage(List<String> pApduList) {
		boolean tRtn = false;

		String resp = null;
		String psrValue = "";
		for (int i = 0; i < pApduList.size(); i++) {
			// Each entry is "APDU hex;expected status words run together", e.g.
			// "80E60200...;90006A80" registers 9000 and 6A80.
			String[] tApduValues = pApduList.get(i).split(";");
			String strApdu = tApduValues[0];
			CommandAPDU capdu = new CommandAPDU(UtilsService
					.str2Bcd(tApduValues[0]));
			if (tApduValues.length > 1) {
				for (int j = 0; j < tApduValues[1].length(); j += 4) {
					capdu.AddRespCode(tApduValues[1].substring(j, j + 4));
				}
			}

			// Sends straight through the adapter, so the 61xx/6Cxx follow-up in sendApdu does not
			// apply here.
			resp = m_SeOper.sendApdu(tApduValues[0]);
			if (resp == null) {
				setTrxRslt(-302);
				setErrMesg("BB" + strApdu + resp);
				MPayLog.e(logTag, "执行指令错误:" + "send:" + strApdu + "receive:null");
				return tRtn;
			}
			log.d(logTag, "send:" + strApdu + "receive:" + resp);
			psrValue = resp.substring(resp.length() - 4);

			// Loading stops at the first failing command, leaving later entries unsent.
			if (!capdu.containsRespCode(psrValue.toUpperCase())) {
				setTrxRslt(-304);
				setErrMesg("BB" + strApdu + resp);
				MPayLog.e(logTag, "指令响应错误:" + strApdu + psrValue);
				return tRtn;
			}
		}
		tRtn = true;
		return tRtn;
	}

	/**
	 * @param tSecElmt
	 *            the mpaySecElmt to set
	 */
	public void setMpaySecElmt(SecElement tSecElmt) {
		// Replaces the element whose card-manager AID initCardUpdate selects.
		mpaySecElmt = tSecElmt;
	}

}
