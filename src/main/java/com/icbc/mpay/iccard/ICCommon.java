/*
 * Drives a payment application on a contact or contactless chip card through the secure-element
 * adapter from SeFactory, exchanging APDUs through EMVSevice and keeping card and terminal data
 * objects in DataService. doConfigTrans is the entry point: it checks and converts the ICTranInfo
 * input, then runs a card-information query, a transaction-log query, or one phase of a two-call
 * purchase. The first call selects the application, reads balances, runs Get Processing Options,
 * reads the AFL records and asks for an ARQC. The second call feeds back the host's authentication
 * data and scripts, then asks for the final cryptogram. Both calls work on one instance, because
 * the session opened by the first is reused by the second; results go out through the ICCardBase
 * setters and the result code set by setTrxRslt.
 */
package com.icbc.mpay.iccard;

import android.content.Context;
import android.nfc.Tag;
import android.os.Environment;

import com.icbc.mpay.iccard.pboc.TrxPhase;
import com.icbc.mpay.iccard.pboc.TrxType;
import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.SeCommInfo;
import com.icbc.mpay.seadpater.SeFactory;
import com.icbc.mpay.seadpater.SeType;
import com.icbc.mpay.seadpater.extreader.impl.ExtReaderAdapter;
import com.icbc.mpay.seadpater.extreader.impl.VeReaderAdapter;
import com.icbc.mpay.util.CommonMethods;
import com.icbc.mpay.util.ExtReaderUtils;
import com.icbc.mpay.util.MPayLog;
import com.icbc.mpay.util.UtilsService;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;

public class ICCommon extends ICCardBase {
	/**
	 * Hex AID of the chosen application, written by selectApp and read by readRecord to pick where
	 * the ICVV sits in track-2 data; it is static, so every instance shares the last value.
	 */
	private static String AID = null;
	public static String DEBUG_VER = "<#NOVA+ V1.5.4#F-CAFM V2.18.012.2#>";
	public static String DEBUG_PRG_VER = "<#builder#130906#N#0000#>";
	private static String logTag = "ICCommon";
	/**
	 * 接口对象
	 */
	private ISeAdapter m_SeOper;
	private SeCommInfo m_SeInst;
	/**
	 * 返回的ATR
	 */
	private byte[] byteAtr;
	private int intFlag;

	/************************** 公共变量 ******************************/
	private DataService DataObj;
	private byte[] terCoutry;
	private byte[] authamount;
	private byte[] otheramount;
	private byte[] trxCurr;
	private byte[] trxDate;
	private byte[] trxTime;
	private byte[] trxType;

	/************************** 第一阶段变量 ******************************/
	private EMVSevice EmvObj;
	/**
	 * Raw response of the most recent card command, status word in the last two bytes; each
	 * command overwrites it, so read it right after the call that set it.
	 */
	private byte[] respAPDU;
	private byte[] track2EquivalentData;
	private byte[] afl;
	private String StrDcAppFlag;
	/**
	 * 产品定义标志
	 */
	private String cappTrx_Flag;
	/**
	 * Cryptogram kinds the terminal will ask for: firstGenerateAC sets ARQC, checkAuthCode sets TC
	 * or AAC, and issueFinalGenAC reads the result.
	 */
	private static final byte TC = 0x01;
	private static final byte ARQC = 0x02;
	private static final byte AAR = 0x03;
	private static final byte AAC = 0x04;
	private static final byte AAC2 = 0x05;
	private byte terminalReqType;
	/**
	 * Set true only by checkAuthCode when the host response code is accepted; issueFinalGenAC uses
	 * it to tell a failed TC after approval (-2) apart from other failures (-3).
	 */
	private boolean onlineApproval;

	/**
	 * Issuer-script phase, before or after the final GENERATE AC; it picks the script list and
	 * which bit of TVR byte 5 flags a script failure (0x20 for phase 1, 0x10 for phase 2).
	 */
	private static final byte DEBIT_ISSUER_SCRIPT_PROC_1 = 0x01;
	private static final byte DEBIT_ISSUER_SCRIPT_PROC_2 = 0x02;
	/**
	 * Value of selAID_Flag once an application has been selected; initApp then insists on a PDOL.
	 */
	private static final int SELECT_PBOC = 1;
	/**
	 * 选择的应用，SELECT_PBOC表示选择的是PBOC应用。
	 */
	private int selAID_Flag;
	/**
	 * One row per card log record, sized by GetLogFormat from the log-format tag lengths;
	 * InitInput nulls them, and a null array means the card's log format lacks that tag.
	 */
	private byte[][] logTrxDate;
	private byte[][] logTrxTime;
	private byte[][] logCID;
	private byte[][] logATC;
	private byte[][] logAuthAmt;
	private byte[][] logOtherAmt;
	private byte[][] logCounCode;
	private byte[][] logTrxCurr;
	private byte[][] logMerchant;
	private byte[][] logTrxType;
	private byte[][] logCVR;

	/**
	 * Issuer-script progress: currIssuerScript indexes the script, currIssuerScriptCmd the next
	 * command inside it; sendIssuerScriptCmd leaves it at the failing command or at the command
	 * count.
	 */
	private boolean issuerScriptProcessingflag;
	private int currIssuerScriptCmd;
	private int currIssuerScript;
	private byte scriptState;

	/************************** 第二阶段变量 ******************************/
	private byte[] arpc_rc;
	/**
	 * Host response data for the second call, decoded from hex by InitInput; authCode is decoded
	 * from the same padded ARPC_RC string as arpc_rc.
	 */
	private byte[] arpc;
	private byte[] authCode;
	private boolean issAuthflag;

	private byte[] cid;
	/**
	 * Length of the CVR copied out of the issuer application data, from byte offset 3.
	 */
	private int cvrLen = 4;
	/**
	 * 接口错误信息
	 */
	private StringBuffer latestErrorMessage;
	private MPayLog log;
	private byte[] issueRsc;
	private byte[] aac;

	/************************** 成员方法 *********************************/
	public ICCommon(SeCommInfo se) {
		// Script counters start as "0", and the SE info is kept so initConectionNew can build an
		// adapter later.
		setStrSuccessScriptCmdNum("0");
		setStrTotalScriptCmdNum("0");
		intFlag = 0;
		this.m_SeInst = se;
		log = new MPayLog(getSDPath());
		latestErrorMessage = new StringBuffer();
	}

	/** 对外服务接口 **/
	// 交易配置接口
	public void doConfigTrans(ICTranInfo ti) {
		// The result starts as -1 and stays there if a branch returns early without setting it;
		// -10 means ti.CheckInput rejected the input. Callers read the outcome with getTrxRslt and
		// getLatestErrorMessage, not from a return value.
		setTrxRslt(-1);

		if (ti.CheckInput() == false) {
			setTrxRslt(-10);
			MPayLog.e(logTag, "数据合法性检查不通过:" + getTrxRslt());
			return;
		}

		InitInput(ti);
		// The two query types finish their own session; every other type is a purchase split over
		// two doConfigTrans calls, chosen by m_TrxPhase.
		switch (ti.m_TrxType) {
		case TrxType.INQ_CARD:
			InqCard(ti); // Inquiry Card 查询卡片信息
			break;
		case TrxType.INQ_TRADE_DETAIL:
			InqTradeDetail(ti); // Inquiry Trade Detail 查询明细
			break;
		default:
			log.d(logTag, "第1次调用开始");
			// On success FirstCall leaves the card session open, so the SECOND_CALL must be made
			// on this same instance to reach m_SeOper.
			if (ti.m_TrxPhase == TrxPhase.FIRST_CALL) {
				FirstCall(ti);
			}
			log.d(logTag, "第1次调用成功");
			log.d(logTag, "第2次调用开始");
			if (ti.m_TrxPhase == TrxPhase.SECOND_CALL) {
				SecondCall(ti);
			}
			log.d(logTag, "第2次调用开始");
			break;
		}
		return;
	}

	/**
	 * 重载
	 */
	public void doConfigTrans(ICTranInfo ti, Context context) {
		// For the dovila SE type, a missing NFC tag means the audio external reader is used and is
		// started here; when a tag is present the type is switched to NFC before the transaction
		// runs.
		if (m_SeInst.getSeType() == SeType.dovila) {
			Tag tag = m_SeInst.getM_tag();
			if (tag == null || "".equals(tag)) {
				ExtReaderUtils.initAudioExtReader(context, ExtReaderUtils.getCurrentExtReaderType(context));
			} else {
				m_SeInst.setSeType(SeType.NFC);
			}
		}
		doConfigTrans(ti);
	}

	public String getLatestErrorMessage() {
		return latestErrorMessage.toString();
	}

	/**
	 * Returns false when the reader fails to start or throws; the exception is only printed.
	 */
	public boolean initAudio(Context context) {
		boolean result = false;
		try {
			result = ExtReaderUtils.initAudioExtReader(context, ExtReaderUtils.getCurrentExtReaderType(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Shuts down both kinds of audio reader; any exception is printed and swallowed.
	 */
	public void unInitAudio() {
		try {
			ExtReaderAdapter.getInstance().uninitAudio();
			VeReaderAdapter.getInstance().uninitAudio();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***************************** 对外服务接口 ***********************************/

	/**************************** 交易函数 *************************************/
	public String TransmitMessage(String st, String info) {
		// With st "1", info is a hex APDU passed straight to the card and the hex reply is
		// returned. Otherwise info is a control word: RESET and WARMRESET both close the session,
		// open a new adapter and return the ATR; RELEASE closes the session and returns null. Any
		// other word returns null with the result left at -1.
		setTrxRslt(-1);
		String ret = null;
		if (st.equals("1")) {// 一般指令交易
			log.d(logTag, new String(info));
			ret = m_SeOper.sendApdu(info);
			if (ret == null) {
				log.d(logTag, "receive:" + "null");
			} else {
				log.d(logTag, "receive:" + ret);
			}
			setTrxRslt(0);
		} else if (info.equals("RESET")) {// 正常复位
			this.EndICService();
			if (initConectionNew() == false) {
				setTrxRslt(-103);
				return ret;
			}
			// An empty ATR counts as failure too; the session is closed and -104 is set.
			if (((ret = m_SeOper.cardATR()) == null) || (ret.length() == 0)) {
				setTrxRslt(-104);
				log.d(logTag, "[" + getTrxRslt() + "]" + "getATR()" + " return " + "null");
				this.EndICService();
				return null;
			}
			log.d(logTag, "ATR:" + ret);
			byteAtr = CommonMethods.str2Bcd(ret);
			setTrxRslt(0);
			return ret;
		} else if (info.equals("WARMRESET")) {// 暖复位
			this.EndICService();
			if (initConectionNew() == false) {
				setTrxRslt(-103);
				return ret;
			}
			if (((ret = m_SeOper.cardATR()) == null) || (ret.length() == 0)) {
				setTrxRslt(-104);
				log.d(logTag, "[" + getTrxRslt() + "]" + "getATR()" + " return " + "null");
				this.EndICService();
				return null;
			}
			log.d(logTag, "ATR:" + ret);
			byteAtr = CommonMethods.str2Bcd(ret);
			setTrxRslt(0);
			return ret;
		} else if (info.equals("RELEASE")) {// 释放
			this.EndICService();
			setTrxRslt(0);
			return ret;
		}
		return ret;
	}

	/**************************** 各交易函数 *************************************/
	private void InitInput(ICTranInfo ti) {
		// Phase-1 input is normalised: amounts are left-padded to 12 digits and packed as BCD, so
		// "100" becomes "000000000100" and then 00 00 00 00 01 00. Country and currency codes go
		// to 4 digits, 2 bytes. The padded strings are also written back into ti.
		if (ti.m_TrxPhase == TrxPhase.FIRST_CALL) {
			ti.m_AuthAmt = UtilsService.leftFillZero(ti.m_AuthAmt, 12);
			authamount = UtilsService.str2Bcd(ti.m_AuthAmt);
			ti.m_OtherAmt = UtilsService.leftFillZero(ti.m_OtherAmt, 12);
			otheramount = UtilsService.str2Bcd(ti.m_OtherAmt);
			ti.m_CounCode = UtilsService.leftFillZero(ti.m_CounCode, 4);
			terCoutry = UtilsService.str2Bcd(ti.m_CounCode);
			ti.m_TrxCurr = UtilsService.leftFillZero(ti.m_TrxCurr, 4);
			trxCurr = UtilsService.str2Bcd(ti.m_TrxCurr);
			trxDate = UtilsService.str2Bcd(ti.m_TrxDate);
			setStrRandomNum(ti.m_RandomNum);
			// The transaction type is an int turned into two decimal digits, so 0 gives "00", one
			// BCD byte.
			trxType = UtilsService.str2Bcd(UtilsService.leftFillZero(String.valueOf(ti.m_TrxType), 2));
			selAID_Flag = -1;
			this.StrDcAppFlag = ti.m_dcappflag;
			this.cappTrx_Flag = UtilsService.leftFillZero(ti.m_cappTrxFlag, 2);
		}
		if (ti.m_TrxPhase == TrxPhase.SECOND_CALL) {
			ti.m_ARPC_RC = UtilsService.leftFillZero(ti.m_ARPC_RC, 4);
			arpc_rc = UtilsService.str2Bcd(ti.m_ARPC_RC);
			arpc = UtilsService.str2Bcd(ti.m_ARPC);
			issueRsc = UtilsService.str2Bcd(ti.m_IssueRsc);
			// authCode takes its bytes from the same padded ARPC_RC text, so ARPC_RC "3030" yields
			// 0x30 0x30, which checkAuthCode then tests.
			authCode = UtilsService.str2Bcd(ti.m_ARPC_RC);
			ti.m_AuthAmt = UtilsService.leftFillZero(ti.m_AuthAmt, 12);
			authamount = UtilsService.str2Bcd(ti.m_AuthAmt);
			ti.m_OtherAmt = UtilsService.leftFillZero(ti.m_OtherAmt, 12);
			otheramount = UtilsService.str2Bcd(ti.m_OtherAmt);
			ti.m_CounCode = UtilsService.leftFillZero(ti.m_CounCode, 4);
			terCoutry = UtilsService.str2Bcd(ti.m_CounCode);
			ti.m_TrxCurr = UtilsService.leftFillZero(ti.m_TrxCurr, 4);
			trxCurr = UtilsService.str2Bcd(ti.m_TrxCurr);
			trxDate = UtilsService.str2Bcd(ti.m_TrxDate);
			setStrRandomNum(ti.m_RandomNum);
			trxType = UtilsService.str2Bcd(UtilsService.leftFillZero(String.valueOf(ti.m_TrxType), 2));
			// In phase 2 the selection flag and CDOL2 come from the caller, because this phase
			// neither selects the application nor reads records.
			selAID_Flag = ti.m_SpecificationFlag;
			setStrCdol2(ti.m_cdol2);
		}
		// Log data and the script command cursor are cleared on every call, so no log rows or
		// script progress carry over between transactions.
		setLogNum(0);
		logTrxDate = null;
		logTrxTime = null;
		logAuthAmt = null;
		logOtherAmt = null;
		logCounCode = null;
		logTrxCurr = null;
		logMerchant = null;
		logTrxType = null;
		logATC = null;
		logCID = null;
		logCVR = null;
		currIssuerScriptCmd = 0;
	}

	/**
	 * Does nothing unless the service is marked active. It closes the card and drops the adapter,
	 * so the next initConectionNew always builds a new one.
	 */
	public void EndICService() {
		if (isActiveService()) {
			if (m_SeOper != null) {
				setActiveService(false);
				m_SeOper.closeCard();
				m_SeOper = null;
			} else {
				setActiveService(false);
			}
		}
	}

	/*********************************************************** 系统配置 ************************************************/
	public static String getSDPath() {
		// Returns the external storage root for the log file, or "" when storage is not mounted.
		return Environment.getExternalStorageState().equals("mounted")
		        ? Environment.getExternalStorageDirectory().toString() : "";
	}

	private boolean initConectionNew() {
		byteAtr = null;
		m_SeOper = null;
		// Any old adapter and ATR are dropped first, so a failed factory call leaves no stale
		// connection behind; false means no adapter could be made.
		m_SeOper = SeFactory.getSeAdapter(this.m_SeInst);
		if (m_SeOper != null) {
			setActiveService(true);
		} else {
			return false;
		}
		return true;
	}

	private void checkAuthCode() {
		// Only the first two bytes of authCode are compared; seven pairs are accepted, for example
		// 0x30 0x30 or 0x00 0x10. They set TC and mark online approval, and any other code asks
		// for AAC.
		if (((authCode[0] == (byte) 0x30) && (authCode[1] == (byte) 0x30)) || ((authCode[0] == (byte) 0x31) && (authCode[1] == (byte) 0x30))
		        || ((authCode[0] == (byte) 0x31) && (authCode[1] == (byte) 0x31)) || ((authCode[0] == (byte) 0x00) && (authCode[1] == (byte) 0x10))
		        || ((authCode[0] == (byte) 0x00) && (authCode[1] == (byte) 0x11)) || ((authCode[0] == (byte) 0x00) && (authCode[1] == (byte) 0x12))
		        || ((authCode[0] == (byte) 0x00) && (authCode[1] == (byte) 0x13))) {
			onlineApproval = true;
			terminalReqType = TC;
		} else {
			terminalReqType = AAC;
		}
	}

	/**
	 * Turns a raw merchant-name log field into text: to hex, drop the trailing FF padding and then
	 * the trailing 00 padding, back to bytes, decode as GBK and upper-case. For example 41 42 00
	 * 00 becomes "4142" and then "AB".
	 */
	private String handlLogMerchant(byte[] merchant) {
		String logMerchantStr = UtilsService.convertArraytoString(merchant, "");
		if (logMerchantStr != null && !"".equals(logMerchantStr)) {
			logMerchantStr = logMerchantStr.replaceFirst("(FF)*(FF)$", "").replaceFirst("(00)*(00)$", "");
		} else {
			logMerchantStr = logMerchantStr == null ? "" : logMerchantStr;
		}
		byte[] temp = str2Bcd(logMerchantStr);
		String ret = "";
		try {
			ret = new String(temp, "GBK").toUpperCase();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * Sends the parsed commands of the current script, starting at currIssuerScriptCmd. A reply
	 * counts as success when SW1 is 0x90, 0x62 or 0x63; a missing, short or other reply sets the
	 * phase's bit in TVR byte 5 and stops the loop.
	 */
	private void sendIssuerScriptCmd() {
		int i;
		boolean result;
		byte[] tmp = UtilsService.str2Bcd(getStrTVR());
		for (i = currIssuerScriptCmd; i < DataObj.numIssuerScriptCmd; i++) {
			respAPDU = EmvObj.transparentTransmitAPDU((byte[]) DataObj.issuerScriptCmd[i]);
			result = true;
			if (respAPDU == null || respAPDU.length < 2) {
				result = false;
			} else {
				int len = respAPDU.length;
				byte responseCode1 = respAPDU[len - 2];
				if (!((responseCode1 == (byte) 0x90) || (responseCode1 == (byte) 0x62) || (responseCode1 == (byte) 0x63))) {
					result = false;
				}
			}

			if (result == false) {
				if (scriptState == DEBIT_ISSUER_SCRIPT_PROC_1) {
					tmp[4] |= 0x20;
				} else {
					tmp[4] |= 0x10;
				}
				setStrTVR(UtilsService.convertArraytoString(tmp, ""));
				break;
			}
		}
		// This holds the failing command's index, or numIssuerScriptCmd when all were sent;
		// issuerScriptProcessing compares it with that count.
		currIssuerScriptCmd = i;
	}

	/**
	 * Packs a hex string into bytes, upper-casing first and adding a leading '0' when the length
	 * is odd: "ABC" becomes "0ABC" and then 0x0A 0xBC.
	 */
	public static byte[] str2Bcd(String asc) {
		asc = asc.toUpperCase();
		int len = asc.length() / 2;
		if (asc.length() % 2 != 0) {
			asc = "0" + asc;
			len++;
		}
		byte[] bcd = new byte[len];
		char[] chars = asc.toCharArray();
		for (int p = 0; p < len; p++) {
			int high = toByte(chars[p * 2]) << 4;
			bcd[p] = (byte) (toByte(chars[p * 2 + 1]) | high);
		}
		return bcd;
	}

	/**
	 * The hex digit's value is its position in the digit table, so 'B' gives 11.
	 */
	private static byte toByte(char c) {
		return (byte) "0123456789ABCDEF".indexOf(c);
	}

	/********************************************************* PBOC流程函数 ********************************************/
	private boolean FirstCall(ICTranInfo ti) {
		// Phase one runs in this order: connect, ATR, select application, read balances, load
		// terminal tags, Get Processing Options, read records, first GENERATE AC. Each failure
		// closes the session, while success keeps it open for SecondCall.
		if (initConectionNew() == false) {
			setTrxRslt(-103);
			return false;
		}
		String ret = m_SeOper.cardATR();
		if (ret == null) {
			setTrxRslt(-104);
			latestErrorMessage.append("m_SeOper.getATR() return false");
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + latestErrorMessage.toString());
			this.EndICService();
			return false;
		}
		log.d(logTag, "ATR:" + ret);
		// A fresh command layer and tag store for each transaction; everything parsed from the
		// card lands in DataObj.
		EmvObj = new EMVSevice(m_SeOper, log);
		DataObj = new DataService();
		if (selectApp() < 0) {
			setTrxRslt(-105);
			selAID_Flag = -1;
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + latestErrorMessage.toString());
			this.EndICService();
			return false;
		}
		int rtn = GetPBOCData();
		if (rtn < 0) {
			setTrxRslt(rtn);
			latestErrorMessage.append("GetPBOCData() return ");
			latestErrorMessage.append(rtn);
			latestErrorMessage.append(";");
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + latestErrorMessage.toString());
			this.EndICService();
			return false;
		}
		// The terminal tags must be in DataObj before initApp and firstGenerateAC, because the
		// PDOL and CDOL1 values are built from what is stored here.
		DataObj.storeTagValue(DataService.TAG_TERMINAL_COUNTRY_CODE, terCoutry);
		log.d(logTag, "terCoutry:" + terCoutry);
		DataObj.storeTagValue(DataService.TAG_AMOUNT_AUTHORIZED, authamount);
		log.d(logTag, "authamount:" + authamount);
		DataObj.storeTagValue(DataService.TAG_AMOUNT_OTHER, otheramount);
		log.d(logTag, "otheramount:" + otheramount);
		DataObj.storeTagValue(DataService.TAG_TRANSACTION_CURRENCY_CODE, trxCurr);
		log.d(logTag, "trxCurr:" + trxCurr);
		DataObj.storeTagValue(DataService.TAG_TRANSACTION_DATE, trxDate);
		log.d(logTag, "trxDate:" + trxDate);
		DataObj.storeTagValue(DataService.TAG_TERMINAL_TYPE, ti.m_TermType);
		DataObj.storeTagValue(DataService.TAG_UNPREDICTABLE_NUMBER, getStrRandomNum());
		log.d(logTag, "randomNum:" + getStrRandomNum());
		// The transaction time is taken from the clock here, not from the caller.
		trxTime = getCurrTime();

		DataObj.storeTagValue(DataService.TAG_TRANSACTION_TIME, trxTime);
		log.d(logTag, "trxTime:" + UtilsService.convertArraytoString(trxTime, ""));
		DataObj.storeTagValue(DataService.TAG_TRANSACTION_TYPE, trxType);
		log.d(logTag, "trxType:" + trxType);
		log.d(logTag, "storeTagValue begin");
		DataObj.storeTagValue(DataService.TAG_TERM_TRAN_ATTR, ti.m_termTranAttr);
		log.d(logTag, "storeTagValue end");
		log.d(logTag, "storem_merchantName begin");
		DataObj.storeTagValue(DataService.TAG_MERCHANT_NAME, ti.m_merchantName);
		log.d(logTag, "storem_merchantName end");
		// 初始化应用
		MPayLog.i(logTag, "应用初始化...");
		// A failing initApp is reported as -105, the same code as a failed selection.
		if ((rtn = this.initApp()) < 0) {
			setTrxRslt(-105);
			selAID_Flag = -1;
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + "this.selectApp() return:" + rtn);
			this.EndICService();
			return false;
		}
		MPayLog.i(logTag, "读取应用记录...");
		if ((rtn = this.readRecord()) < 0) {
			latestErrorMessage.append("readRecord() return " + String.valueOf(rtn) + ";");
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + latestErrorMessage.toString());
			setTrxRslt(-107);
			this.EndICService();
			return false;
		}
		setStrPanSeqNo(DataObj.getStrTagValue(DataService.TAG_APPLICATION_PAN_SEQUENCE_NUMBER.shortValue()));
		log.d(logTag, "firstGenerateAC");
		if ((rtn = this.firstGenerateAC()) < 0) {
			latestErrorMessage.append("firstGenerateAC() return " + String.valueOf(rtn) + ";");
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + latestErrorMessage.toString());
			setTrxRslt(-108);
			this.EndICService();
			return false;
		}
		setTrxRslt(0);
		return true;
	}

	/**
	 * Reads four amounts with GET DATA, and each one is required: an empty result gives -110,
	 * -111, -112 or -113 in that order. The last online ATC is optional and may stay "".
	 */
	private int GetPBOCData() {
		String ecBalance = FetchAmountInfo(DataService.TAG_VLP_AVAILABLE_FUNDS);
		setStrECBalance(ecBalance);
		log.d(logTag, ecBalance.length() != 0 ? "ecBalance:" + this.getStrECBalance() : "ecBalance:" + "null");
		if (getStrECBalance().length() == 0) {
			return -110;
		}
		String ecbl = FetchAmountInfo(DataService.TAG_VLP_EC_BALANCE_LIMIT);
		setStrECBL(ecbl);
		log.d(logTag, ecbl.length() != 0 ? "ecBL:" + this.getStrECBL() : "ecBL:" + "null");
		if (getStrECBL().length() == 0) {
			return -111;
		}
		String stLimit = FetchAmountInfo(DataService.TAG_VLP_EC_ST_LIMIT);
		setStrECSTLimit(stLimit);
		log.d(logTag, stLimit.length() != 0 ? "ecSTlimit:" + this.getStrECSTLimit() : "ecSTlimit:" + "null");
		if (getStrECSTLimit().length() == 0) {
			return -112;
		}
		String rT = FetchAmountInfo(DataService.TAG_VLP_RESET_THRESHOLD);
		setStrECRT(rT);
		log.d(logTag, rT.length() != 0 ? "ecRT:" + this.getStrECRT() : "ecRT:" + "null");
		if (getStrECRT().length() == 0) {
			return -113;
		}
		String onlineATC = FetchOnlineATC(DataService.TAG_LAST_ONLINE_ATC);
		setStrOnlineATC(onlineATC);
		log.d(logTag, onlineATC.length() != 0 ? "onlineATC:" + this.getStrOnlineATC() : "onlineATC:" + "null");
		return 0;
	}

	/**
	 * Expects a reply of two tag bytes, a one-byte length, the value and the status word; it
	 * returns the value as hex, or "" for a missing, failed or malformed reply.
	 */
	private String FetchAmountInfo(short tag) {
		respAPDU = EmvObj.getData(tag);
		if (respAPDU == null || respAPDU.length < 2) {
			return "";
		}
		int len = respAPDU.length;
		byte sw1 = respAPDU[len - 2];
		byte sw2 = respAPDU[len - 1];
		if (!((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00))) {
			return "";
		}
		// The length byte must fit between the header and the status word. For 9F 79 06 plus 6
		// bytes plus 90 00, len is 11 and 6 <= 11 - 5, so bytes 3 to 8 are copied.
		if (len < 5 || respAPDU[2] < 0 || respAPDU[2] > len - 5) {
			return "";
		}
		byte[] tmp = new byte[respAPDU[2]];
		System.arraycopy(respAPDU, 3, tmp, 0, tmp.length);
		return UtilsService.convertArraytoString(tmp, "");
	}

	/**
	 * Same reply parsing as FetchAmountInfo, used for the last online ATC.
	 */
	private String FetchOnlineATC(short tag) {
		respAPDU = EmvObj.getData(tag);
		if (respAPDU == null || respAPDU.length < 2) {
			return "";
		}
		int len = respAPDU.length;
		byte sw1 = respAPDU[len - 2];
		byte sw2 = respAPDU[len - 1];
		if (!((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00))) {
			return "";
		}
		if (len < 5 || respAPDU[2] < 0 || respAPDU[2] > len - 5) {
			return "";
		}
		byte[] tmp = new byte[respAPDU[2]];
		System.arraycopy(respAPDU, 3, tmp, 0, tmp.length);
		return UtilsService.convertArraytoString(tmp, "");
	}

	/**
	 * Sends GENERATE AC with the given reference control byte and CDOL data. It returns -1 when
	 * there is no reply, -2 when the status is not 9000, -3 when the layout or the IAD is too
	 * short, and 0 once CID, ATC, cryptogram, IAD and CVR are stored.
	 */
	private int GenACProcess(byte cryptGramType, byte[] cdol) {

		respAPDU = EmvObj.generateApplicationCryptogram(cryptGramType, cdol);
		if (respAPDU == null) {
			return -1;
		}
		int len = respAPDU.length;
		byte sw1 = respAPDU[len - 2];
		byte sw2 = respAPDU[len - 1];
		if (!((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00))) {
			return -2;
		}

		// Format 1 (tag 0x80) has fixed fields with no tags: CID at byte 2, ATC at 3 and 4, the
		// cryptogram at 5 to 12, then the IAD up to the status word.
		if (respAPDU[0] == (byte) 0x80) {
			// The length byte must equal the total minus the tag, length and two status bytes, and
			// at least 15 bytes leave room for a non-empty IAD; for example 0x80 0x11 in a 21-byte
			// reply gives a 6-byte IAD.
			if ((respAPDU[1] & 0x00FF) != len - 4 || len < 15) {
				return -3;
			}
			cid = new byte[1];
			cid[0] = respAPDU[2];
			DataObj.storeTagValue(DataService.TAG_CID, cid);
			byte[] tmp = new byte[2];
			System.arraycopy(respAPDU, 3, tmp, 0, tmp.length);
			DataObj.storeTagValue(DataService.TAG_ATC, tmp);
			tmp = new byte[8];
			System.arraycopy(respAPDU, 5, tmp, 0, tmp.length);
			DataObj.storeTagValue(DataService.TAG_AC, tmp);
			tmp = new byte[len - 15];
			System.arraycopy(respAPDU, 13, tmp, 0, tmp.length);
			DataObj.storeTagValue(DataService.TAG_ISSUER_APPLICATION_DATA, tmp);
			byte[] ac = new byte[8];
			System.arraycopy(respAPDU, 5, ac, 0, ac.length);
			setStrARQC(UtilsService.convertArraytoString(ac, ""));
		} else if (respAPDU[0] == (byte) 0x77) {
			DataObj.parseTLV(respAPDU, len - 2, DataService.CMD_GEN_AC, true, true);
			setStrARQC(DataObj.getStrTagValue(DataService.TAG_AC.shortValue()));
		}

		cid = DataObj.getTagValue(DataService.TAG_CID);
		setStrATC(DataObj.getStrTagValue(DataService.TAG_ATC.shortValue()));
		setStrIssAppData(DataObj.getStrTagValue(DataService.TAG_ISSUER_APPLICATION_DATA.shortValue()));

		// The CVR is taken as 4 bytes from offset 3 of the IAD, so an IAD shorter than 7 bytes is
		// rejected with -3.
		cvrLen = 4;
		byte[] iad = UtilsService.str2Bcd(getStrIssAppData());
		if (iad == null || iad.length < 3 + cvrLen) {
			return -3;
		}
		byte[] tmp = new byte[cvrLen];
		System.arraycopy(iad, 3, tmp, 0, tmp.length);
		setStrCVR(UtilsService.convertArraytoString(tmp, ""));

		log.d(logTag, "cid:" + UtilsService.convertArraytoString(cid, ""));
		log.d(logTag, "atc:" + getStrATC());
		log.d(logTag, "issAppData:" + getStrIssAppData());
		log.d(logTag, "arqc:" + getStrARQC());
		log.d(logTag, "cvr:" + getStrCVR());
		log.d(logTag, "panSeqNo:" + getStrPanSeqNo());

		return 0;
	}

	/**
	 * Asks for an ARQC (0x80) with the CDOL1 values; any failure from GenACProcess is reported as
	 * -2.
	 */
	private int firstGenerateAC() {
		byte cryptGramType;
		int result;
		terminalReqType = ARQC;
		cryptGramType = (byte) 0x80; // ARQC
		result = GenACProcess(cryptGramType, DataObj.getDOLValue(DataService.TAG_CDOL1));
		if (result < 0) {
			result = -2;
		} else {
			result = 0;
		}
		return result;
	}

	/**
	 * Runs Get Processing Options and stores AIP and AFL. A PBOC selection without PDOL values
	 * fails: -6 when the transaction type byte is 0x27, -7 otherwise. Then -1 means no reply, -2 a
	 * non-9000 status, -3 a length mismatch, -4 an AFL size that is not a multiple of 4, and -5 a
	 * missing AIP or AFL.
	 */
	private int initApp() {
		// 获取TVR
		setStrTVR(DataObj.getStrTagValue(DataService.TAG_TVR));
		byte[] pdol = DataObj.getTagValue(DataService.TAG_PDOL);
		byte[] pdolVal = DataObj.getDOLValue(DataService.TAG_PDOL);
		// PDOL不存在, 不支持
		if ((selAID_Flag == SELECT_PBOC) && (pdolVal == null)) {
			// trxType is one BCD byte, so its hex text is the two-digit type.
			if ("27".equals(UtilsService.convertArraytoString(trxType, ""))) {
				return -6;
			}
			return -7;
		}

		log.d(logTag, "trxDate:" + UtilsService.convertArraytoString(trxDate, "") + "\n");

		if (pdol != null)
			log.d(logTag, "pdol:" + UtilsService.convertArraytoString(pdol, "") + "\n");
		else
			log.d(logTag, "pdol:null\n");
		if (pdolVal != null)
			log.d(logTag, "pdolVal:" + UtilsService.convertArraytoString(pdolVal, "") + "\n");
		else
			log.d(logTag, "pdolVal:nul\n");

		// The PDOL values are built from the terminal tags stored in DataObj before this call.
		if ((respAPDU = EmvObj.getProcessingOptions(DataObj.getDOLValue(DataService.TAG_PDOL))) == null) {
			return -1;
		}
		int len = respAPDU.length;
		byte sw1 = respAPDU[len - 2];
		byte sw2 = respAPDU[len - 1];
		if (!((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00))) {
			return -2;
		}

		// Format 1 carries AIP and AFL untagged after a BER length; the len > 9 check keeps at
		// least one 4-byte AFL entry possible.
		if (respAPDU[0] == (byte) 0x80 && len > 9) {
			int offset, rawLen, decLen;
			offset = 0;
			// A set high bit means the low bits give how many length bytes follow; offset counts
			// them so later indexes shift past them.
			if ((respAPDU[1] & 0x80) == 0x80) {
				// 长度为多字节形式
				rawLen = respAPDU[1] & 0x7F;
				offset += rawLen;
				if (rawLen == 0x00 || rawLen + 2 > len) {
					return -3;
				}
				int multi = 1;
				int i;
				decLen = 0;
				// The length bytes are read from last to first, with the last byte least
				// significant: 0x82 0x01 0x04 gives 1*256 + 4 = 260.
				for (i = rawLen + 1; i > 1; i--) {
					decLen += (respAPDU[i] & 0xFF) * multi;
					multi = multi * 256;
				}
			} else {
				decLen = respAPDU[1];
			}

			// The declared length must cover exactly the bytes between the header and the status
			// word. For 80 0A, AIP(2), AFL(8), 90 00 the total is 14 and 10 == 14 - 4.
			if (decLen != len - 4 - offset) {
				return -3;
			}

			byte[] tmp = new byte[2]; // AIP
			System.arraycopy(respAPDU, 2 + offset, tmp, 0, tmp.length);
			DataObj.storeTagValue(DataService.TAG_AIP, tmp);

			// What follows the 2-byte AIP is the AFL, made of 4-byte entries; 8 bytes means two
			// entries.
			len = decLen - 2;
			if ((len % 4 != 0) || (len == 0)) {
				return -4;
			}
			afl = new byte[len]; // AFL
			System.arraycopy(respAPDU, 4 + offset, afl, 0, afl.length);
			DataObj.storeTagValue(DataService.TAG_AFL, afl);
		} else if (respAPDU[0] == (byte) 0x77) {
			DataObj.parseTLV(respAPDU, len - 2, DataService.CMD_GET_PROC_OPT, true, true);
		}

		setStrAIP(DataObj.getStrTagValue(DataService.TAG_AIP));
		afl = DataObj.getTagValue(DataService.TAG_AFL);
		// Both response formats must leave an AIP and at least one AFL entry in DataObj.
		if ((getStrAIP().length() == 0) || (afl == null) || (afl.length < 4)) {
			return -5;
		}

		log.d(logTag, "aip:" + getStrAIP());
		log.d(logTag, "afl:" + UtilsService.convertArraytoString(afl, ""));
		return 0;
	}

	private int readRecord() {
		int j, result, sfiCounter;
		boolean recordLimitOK = true;

		log.d(logTag, "afl:" + UtilsService.convertArraytoString(afl, ""));
		// Each AFL entry holds the SFI in the top five bits of byte 0, then the first record, the
		// last record, and the count of records for offline authentication. For example 10 01 03
		// 00 means SFI 2, records 1 to 3.
		byte sfi = (byte) ((afl[0] & 0xFF) >> 3);
		byte startRec = afl[1];
		byte endRec = afl[2];
		byte offLineRec = afl[3];
		String[] others = new String[2];

		result = 0;
		log.d(logTag, "sfi:" + UtilsService.byteHexString(sfi));
		log.d(logTag, "recStart:" + UtilsService.byteHexString(startRec));
		log.d(logTag, "recEnd:" + UtilsService.byteHexString(endRec));
		// An entry is rejected when first > last, when the offline count exceeds the range, when
		// the SFI is 0 or 0x1F, or when the first record is 0; a bad first entry returns -1.
		if (((startRec & 0xFF) > (endRec & 0xFF)) || (offLineRec > endRec - startRec + 1) || (sfi == (byte) 0) || (sfi == (byte) 0x1F) || (startRec == 0)) {
			recordLimitOK = false;
		}
		if (!recordLimitOK) {
			return -1;
		}

		sfiCounter = 0;
		do {
			if ((result = ReadRecordProcess(startRec, sfi, others)) != 0) {
				MPayLog.e(logTag, "ReadRecordProcess:" + String.valueOf(result));
				return -2;
			}

			startRec++;
			log.d(logTag, "sfiCounter:" + String.valueOf(sfiCounter));
			// Going past the entry's last record sets startRec to 0, which is the signal to load
			// the next AFL entry below.
			if (startRec > endRec) {
				sfiCounter = sfiCounter + 1;
				startRec = 0;
			}

			// While entries remain, the next one is loaded; a bad later entry breaks out and ends
			// with -1. When every entry has been read, the else branch pulls the needed tags and
			// returns.
			if (sfiCounter < (afl.length / 4)) {
				if (startRec == 0) {
					j = sfiCounter * 4;
					sfi = (byte) ((afl[j++] & 0xFF) >> 3);
					startRec = afl[j++];
					endRec = afl[j++];
					offLineRec = afl[j++];
					log.d(logTag, "sfi:" + UtilsService.byteHexString(sfi));
					log.d(logTag, "recStart:" + UtilsService.byteHexString(startRec));
					log.d(logTag, "recEnd:" + UtilsService.byteHexString(endRec));
					if (((startRec & 0xFF) > (endRec & 0xFF)) || (offLineRec > endRec - startRec + 1) || (sfi == (byte) 0) || (sfi == (byte) 0x1F) || (startRec == 0)) {
						break;
					}
				}
			} else {
				// Expiry date, PAN, CDOL1 and CDOL2 are required; if any is missing the result is
				// -2 even though every record was read.
				setStrSfi_02(others);
				setStrExpirationDate(DataObj.getStrTagValue(DataService.TAG_APPLICATION_EXPIRATION_DATE.shortValue()));
				setStrAppAccno(DataObj.getStrTagValue(DataService.TAG_APPLICATION_PAN));
				setStrCdol1(DataObj.getStrTagValue(DataService.TAG_CDOL1));
				setStrCdol2(DataObj.getStrTagValue(DataService.TAG_CDOL2));
				if (getStrExpirationDate().length() == 0 || getStrAppAccno().length() == 0 || getStrCdol1().length() == 0 || getStrCdol2().length() == 0) {
					return -2;
				}
				log.d(logTag, "expirationDate:" + getStrExpirationDate());
				log.d(logTag, "pan:" + getStrAppAccno());
				log.d(logTag, "cdol1:" + getStrCdol1());
				log.d(logTag, "cdol2:" + getStrCdol2());

				track2EquivalentData = DataObj.getTagValue(DataService.TAG_TRACK_2_EQUIVALENT_DATA);
				String track2EquivalentDataString = UtilsService.convertArraytoString(track2EquivalentData, "");
				// ICVV positions are counted from the 'D' separator in the track-2 hex. The first
				// two patterns take the three digits 8 to 10 after it or 13 to 15 after it,
				// checked against a marker found further on; the default takes the 9th to the 7th
				// digits from the end.
				j = track2EquivalentDataString.indexOf("D");
				// 标情卡 司卡 信卡 种特殊卡 icvv 位置 不同、
				if (track2EquivalentData != null && !"2".equals(getCardLogo()) && !"3".equals(getCardLogo())) {
					// Only cards whose logo is not "2" or "3" get an ICVV, and which pattern is
					// tried depends on the static AID set by selectApp.
					if ((AID.equals("A000000333010101") || AID.equals("A0000000031010")) && track2EquivalentDataString.startsWith("9991", j + 11)) {
						setStrICVV(track2EquivalentDataString.substring(j + 8, j + 11));// 标情卡 icvv 取D后 第8位 到第10位
					} else if ((AID.equals("A000000333010102") || AID.equals("A0000000031010") || AID.equals("A0000000041010") || AID.equals("A0000000651010") || AID
					        .equals("A0000000046000")) && track2EquivalentDataString.startsWith("99999", j + 16)) {
						setStrICVV(track2EquivalentDataString.substring(j + 13, j + 16));// 信卡 icvv 取D后 第13位 到第15位
					} else if ((AID.equals("A0000002771010") || AID.equals("A0000004391010")) && track2EquivalentDataString.startsWith("001", j + 16)) {
						setStrICVV(track2EquivalentDataString.substring(j + 8, j + 11));// 司卡 icvv 取D后 第8位 到第10位
					} else {
						// 卡 icvv 取倒数第6至9位
						track2EquivalentDataString = UtilsService.convertArraytoString(track2EquivalentData, "");
						int len = track2EquivalentDataString.length();
						if (len >= 9) {
							setStrICVV(track2EquivalentDataString.substring(len - 9, len - 6));
						}
					}
				}
				log.d(logTag, "track2EquivalentData:" + (track2EquivalentData != null ? "***" : "null"));
				log.d(logTag, "icvv:***");

				setStrServiceCode(DataObj.getStrTagValue(DataService.TAG_SERVICE_CODE.shortValue()));
				if (getStrServiceCode().length() != 0) {
					log.d(logTag, "serviceCode:" + this.getStrServiceCode());
				} else {
					log.d(logTag, "serviceCode:" + "null");
				}

				// 脱机相关信息
				setStrIssuerPKCertificate(DataObj.getStrTagValue(DataService.TAG_ISSUER_PK_CERTIFICATE));
				log.d(logTag, "TAG_ISSUER_PK_CERTIFICATE:" + DataService.TAG_ISSUER_PK_CERTIFICATE);
				setStrCAPKI(DataObj.getStrTagValue(DataService.TAG_CERTIFICATE_AUTHORITY_PKI));
				log.d(logTag, "TAG_CERTIFICATE_AUTHORITY_PKI:" + DataService.TAG_CERTIFICATE_AUTHORITY_PKI);
				setStrIssuerPKRemainder(DataObj.getStrTagValue(DataService.TAG_ISSUER_PK_REMAINDER));
				log.d(logTag, "TAG_ISSUER_PK_REMAINDER:" + DataObj.getStrTagValue(DataService.TAG_ISSUER_PK_REMAINDER));

				String icc = DataObj.getStrTagValue(DataService.TAG_ISSUER_COUNTRY_CODE.shortValue());
				log.d(logTag, "icc:" + icc);
				log.d(logTag, "getCardLogo begin:" + this.getCardLogo());
				// An empty logo means getAID matched the preferred name, and the issuer country
				// code then decides: "0156" sets "0", anything else sets "1".
				if ("".equals(getCardLogo())) {
					log.d(logTag, "getCardLogo enter:" + this.getCardLogo());
					if ("0156".equals(icc)) {
						setCardLogo("0");
						log.d(logTag, "本行国内卡");
					} else {
						setCardLogo("1");
						log.d(logTag, "本行海外卡");
					}
				}

				return 0;
			}
		} while (true);
		return -1;
	}

	/**
	 * Reads one record and parses its TLV into DataObj. It returns -1 for no reply or a non-9000
	 * status, -2 when the record length runs past the reply, and -3 when the TLV parse fails.
	 */
	private int ReadRecordProcess(byte recNum, byte sfi, String[] others) {
		int len = 0, result = 0, offset, decLen, rawLen, i, recDataLen;
		byte sw1, sw2;
		if ((respAPDU = EmvObj.readRecord(recNum, sfi)) == null) {
			result = -1;
			return result;
		}
		len = respAPDU.length;
		sw1 = respAPDU[len - 2];
		sw2 = respAPDU[len - 1];
		if (!((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00))) {
			result = -1;
			return result;
		}
		offset = 0;
		decLen = 0;
		// The BER length is decoded the same way as in initApp; offset starts at the number of
		// extra length bytes.
		if ((respAPDU[1 + offset] & 0x80) == 0x80) {
			rawLen = respAPDU[1 + offset] & 0x7F;
			offset += rawLen;
			if (rawLen == 0 || rawLen + 2 > len) {
				result = -2;
				return result;
			}
			int multi = 1;
			for (i = rawLen + 1; i > 1; i--) {
				decLen += (respAPDU[i] & 0xFF) * multi;
				multi = multi * 256;
			}
		} else {
			decLen = respAPDU[1 + offset];
		}
		recDataLen = decLen;
		// The tag and the first length byte add 2, so recDataLen + offset is where the record
		// template ends, and it must end before the status word.
		offset += 2;
		if (recDataLen + offset > len - 2) {
			result = -2;
			return result;
		}
		if (!DataObj.parseTLV(respAPDU, recDataLen + offset, DataService.CMD_READ_RECORD, false, true)) {
			result = -3;
		} else {
			// Records 1 and 2 of SFI 2 are also kept whole as hex, minus the status word, in
			// others[0] and others[1] for setStrSfi_02.
			if ((sfi == 2) && ((recNum == 0x01) || (recNum == 0x02))) {
				byte[] rec_02 = new byte[len - 2];
				System.arraycopy(respAPDU, 0, rec_02, 0, rec_02.length);
				others[recNum - 1] = UtilsService.convertArraytoString(rec_02, "");
				log.d(logTag, "sfi_02:[" + (recNum - 1) + "]:" + UtilsService.convertArraytoString(rec_02, ""));
			}
		}
		return result;
	}

	/**
	 * Gets a card identifier of at most 10 bytes. It tries GET DATA first, and if that status is
	 * not 9000 it sends INITIALIZE UPDATE with 8 random bytes and takes the first 10 reply bytes.
	 * It returns null when neither gives a reply with status 9000.
	 */
	private byte[] FetchCardId() {
		byte[] cardId = null;
		byte[] tmp = new byte[10];
		respAPDU = EmvObj.getData(DataService.TAG_CARDID);
		if (respAPDU != null) {
			int len = respAPDU.length;
			byte sw1 = respAPDU[len - 2];
			byte sw2 = respAPDU[len - 1];
			if ((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00)) {
				byte cardIdLen;
				cardIdLen = respAPDU[1];
				// The length at byte 1 must fit both the 10-byte buffer and the reply less its
				// tag, length and status bytes.
				if (cardIdLen >= 0 && cardIdLen <= tmp.length && cardIdLen <= len - 4) {
					System.arraycopy(respAPDU, 2, tmp, 0, cardIdLen);
					cardId = tmp;
				}
			} else {
				// A reply shorter than 10 bytes is copied whole, so the end of the buffer stays
				// zero.
				byte[] tmpArr = EmvObj.genUnpredictableNumber(8);
				if ((respAPDU = EmvObj.initialUpate(tmpArr)) != null) {
					len = respAPDU.length;
					sw1 = respAPDU[len - 2];
					sw2 = respAPDU[len - 1];
					if ((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00)) {
						if (respAPDU.length >= 10) {
							System.arraycopy(respAPDU, 0, tmp, 0, tmp.length);
						} else {
							System.arraycopy(respAPDU, 0, tmp, 0, respAPDU.length);
						}
						cardId = tmp;
					}
				}
			}
		}
		return cardId;
	}

	private boolean SecondCall(ICTranInfo ti) {
		// The second phase has no connect step: it reuses m_SeOper left open by FirstCall and only
		// marks the service active again.
		setActiveService(true);
		EmvObj = new EMVSevice(m_SeOper, log);
		// A new DataService drops what phase one parsed, so the terminal tags and CDOL2 are loaded
		// again from fields and input before the card is addressed.
		DataObj = new DataService();

		DataObj.storeTagValue(DataService.TAG_TERMINAL_COUNTRY_CODE, terCoutry);
		DataObj.storeTagValue(DataService.TAG_AMOUNT_AUTHORIZED, authamount);
		DataObj.storeTagValue(DataService.TAG_AMOUNT_OTHER, otheramount);
		DataObj.storeTagValue(DataService.TAG_TRANSACTION_CURRENCY_CODE, trxCurr);
		DataObj.storeTagValue(DataService.TAG_TRANSACTION_DATE, trxDate);
		DataObj.storeTagValue(DataService.TAG_TERMINAL_TYPE, ti.m_TermType);
		DataObj.storeTagValue(DataService.TAG_UNPREDICTABLE_NUMBER, getStrRandomNum());
		log.d(logTag, "randomNum:" + getStrRandomNum());
		trxTime = getCurrTime();
		DataObj.storeTagValue(DataService.TAG_TRANSACTION_TIME, trxTime);
		log.d(logTag, "trxTime:" + UtilsService.convertArraytoString(trxTime, ""));

		DataObj.storeTagValue(DataService.TAG_TRANSACTION_TYPE, trxType);

		MPayLog.e(logTag, getStrCdol2());
		// CDOL2 comes from the caller's m_cdol2, set in InitInput, because no records are read in
		// this phase.
		DataObj.storeTagValue(DataService.TAG_CDOL2, UtilsService.str2Bcd(this.getStrCdol2()));
		log.d(logTag, ti.m_IssueRsc);
		DataObj.storeTagValue(DataService.TAG_ISSUER_AUTHENTICATION_DATA, arpc);
		DataObj.storeTagValue(DataService.TAG_AUTHORIZATION_RESPONSE_CODE, authCode);
		// The issuer response TLV is parsed here; this fills the script lists and counts that
		// completeTrans and issueFinalGenAC use.
		DataObj.parseTLV(issueRsc, issueRsc.length, DataService.CMD_ISSUER, true, true);

		int rtn = completeTrans();
		if (rtn < 0) {
			setTrxRslt(rtn);
			log.d(logTag, "Error:" + latestErrorMessage.toString());
		} else {
			setTrxRslt(0);
		}
		this.EndICService();

		if (rtn < 0) {
			return false;

		} else {
			MPayLog.i(logTag, "交易成功");
			return true;
		}
	}

	private int completeTrans() {
		int result;
		issAuthflag = false;
		// 获取TVR
		setStrTVR(DataObj.getStrTagValue(DataService.TAG_TVR));
		// 外部认证
		byte[] issuerData = DataObj.getTagValue(DataService.TAG_ISSUER_AUTHENTICATION_DATA);
		// Sends EXTERNAL AUTHENTICATE with the ARPC and auth code; no reply gives -202.
		if ((respAPDU = EmvObj.externalAuthenticate(issuerData, authCode)) == null) {
			latestErrorMessage.append("EmvObj.externalAuthenticate() return null");
			result = -202;
		} else {
			int len = respAPDU.length;
			byte sw1 = respAPDU[len - 2];
			byte sw2 = respAPDU[len - 1];
			issuerScriptProcessingflag = true;
			issAuthflag = true;
			// checkAuthCode runs before the status check, so the cryptogram choice is made even
			// when authentication fails; a non-9000 status then leaves -202 and no final GENERATE
			// AC is sent.
			checkAuthCode();
			if (!((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00))) {
				issAuthflag = false;
			}
			result = -202;

			if (issAuthflag) {
				// Phase-1 scripts run before the final cryptogram, and their outcome only updates
				// flags and TVR; it does not change the result.
				if (DataObj.numIssuerScript1 > 0) {
					scriptState = DEBIT_ISSUER_SCRIPT_PROC_1;
					currIssuerScript = 0;
					issuerScriptProcessingflag = issuerScriptProcessing();
				}
				// Any failure of the final GENERATE AC or of phase-2 scripts is reported as -203,
				// with the inner code added to the error text.
				result = issueFinalGenAC();
				if (result < 0) {
					latestErrorMessage.append("issueFinalGenAC() return ");
					latestErrorMessage.append(String.valueOf(result) + ";");
					result = -203;
				}
			}
		}
		return result;
	}

	/**
	 * Asks for an AAC (0x00) or a TC (0x40) with the CDOL2 values, according to terminalReqType.
	 * It returns -1 for a failed AAC, -2 for a failed TC after online approval, -3 for another
	 * failed TC, and -4 when phase-2 scripts fail.
	 */
	private int issueFinalGenAC() {
		byte cryptGramType;
		byte[] cdol2 = DataObj.getDOLValue(DataService.TAG_CDOL2);
		MPayLog.d(logTag, cdol2);

		if (terminalReqType == AAC) {
			cryptGramType = (byte) 0x00; // AAC
			if (GenACProcess(cryptGramType, cdol2) < 0) {
				return -1;
			}
		} else {
			cryptGramType = (byte) 0x40; // TC
			if (GenACProcess(cryptGramType, cdol2) < 0) {
				if (terminalReqType == TC && onlineApproval) {
					return -2;
				}
				return -3;
			}
		}

		// Phase-2 scripts go to the card only after the final cryptogram, and here their failure
		// fails the transaction.
		if (DataObj.numIssuerScript2 > 0) {
			scriptState = DEBIT_ISSUER_SCRIPT_PROC_2;
			currIssuerScript = 0;
			issuerScriptProcessingflag = issuerScriptProcessing();
			if (!issuerScriptProcessingflag) {
				return -4;
			}
		}
		return 0;
	}

	/**
	 * Handles one script, the one at currIssuerScript, which both callers set to 0 before their
	 * single call. The script is parsed into commands and sent; the result is true when the
	 * command cursor has reached the parsed command count.
	 */
	private boolean issuerScriptProcessing() {
		boolean issuerCmdResult = false;
		int numISDs;
		Object[] issuerScript;
		byte[] tmp;
		byte tvrMask;

		if (scriptState == DEBIT_ISSUER_SCRIPT_PROC_1) {
			numISDs = DataObj.numIssuerScript1;
			issuerScript = DataObj.issuerScript1;
			tvrMask = 0x20;
		} else {
			numISDs = DataObj.numIssuerScript2;
			issuerScript = DataObj.issuerScript2;
			tvrMask = 0x10;
		}

		// numIssuerScriptCmd is cleared before parsing, so the count belongs to this script only.
		if (currIssuerScript < numISDs) {
			DataObj.numIssuerScriptCmd = 0;
			tmp = UtilsService.str2Bcd(getStrTVR());
			byte[] script = (byte[]) issuerScript[currIssuerScript];
			log.d(logTag, UtilsService.convertArraytoString(script, ""));
			// A script that does not parse sets the phase's TVR byte 5 bit and moves the index
			// past it without sending anything.
			if (!DataObj.parseTLV(script, script.length, DataService.CMD_ISSUER, true, false)) {
				tmp[4] |= tvrMask;
				setStrTVR(UtilsService.convertArraytoString(tmp, ""));
				currIssuerScript++;
			} else {
				currIssuerScriptCmd = 0;
				sendIssuerScriptCmd();
			}
		}
		if (currIssuerScriptCmd >= DataObj.numIssuerScriptCmd) {
			issuerCmdResult = true;
		}

		return issuerCmdResult;
	}

	private byte[] getAID() {
		DataService service = new DataService();
		byte[] aid = null;
		// Selects the payment directory by its fixed name, reads record 1 of the SFI given in its
		// FCI, and returns the AID found there. It returns null at any failed step, and also when
		// the status is 6283.
		byte[] resp = EmvObj.select(CommonMethods.str2Bcd("315041592E5359532E4444463031"));
		if (resp == null) {
			return null;
		}
		int len = resp.length;
		System.out.println(CommonMethods.bytesToHexString(resp));
		byte sw1 = resp[len - 2];
		byte sw2 = resp[len - 1];
		if ((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00)) {
			service.parseTLV(resp, len - 2, DataService.CMD_SELECT, true, true);
			byte[] sfi = service.getTagValue(DataService.TAG_SFI);
			if (sfi == null || sfi.length == 0) {
				return null;
			}
			byte[] rec = EmvObj.readRecord((byte) 1, sfi[0]);
			if (rec == null || rec.length < 2) {
				return null;
			}
			System.out.println(CommonMethods.bytesToHexString(rec));
			int recLen = rec.length;
			sw1 = rec[recLen - 2];
			sw2 = rec[recLen - 1];
			if ((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00)) {
				service.parseTLV(rec, recLen - 2, DataService.CMD_READ_RECORD, true, true);
				aid = service.getTagValue(DataService.TAG_AID);
				String aidStr = CommonMethods.bytesToHexString(aid);
				System.out.println(aidStr);
				// Only the first 5 AID bytes (10 hex digits) and the first 4 bytes of the
				// preferred name are compared to choose the card logo.
				if (aidStr.length() > 10) {
					aidStr = aidStr.substring(0, 10);
				}
				byte[] preferredName = service.getTagValue(DataService.TAG_APPLICATION_PREFERRED_NAME);
				String preferredNameStr = "";
				if (preferredName != null) {
					preferredNameStr = CommonMethods.bytesToHexString(preferredName);
				}
				if (preferredNameStr.length() > 8) {
					preferredNameStr = preferredNameStr.substring(0, 8);
				}
				// A matching preferred name clears the logo so readRecord later sets it from the
				// issuer country; otherwise the AID prefix chooses "2" or "3".
				if ("49434243".equals(preferredNameStr)) {
					setCardLogo("");
				} else if ("A000000333".equals(aidStr)) {
					setCardLogo("2");
				} else {
					setCardLogo("3");
				}
			} else if ((sw1 == (byte) 0x62) && (sw2 == (byte) 0x83)) {
				service.parseTLV(rec, recLen - 2, DataService.CMD_READ_RECORD, true, true);
			}
		} else if ((sw1 == (byte) 0x62) && (sw2 == (byte) 0x83)) {
			service.parseTLV(resp, len - 2, DataService.CMD_SELECT, true, true);
		}
		return aid;
	}

	private int selectApp() {
		int rtn = -1;
		selAID_Flag = -1;
		String[] pboc_AID_List = getPBOC_AID_List();
		byte[] aid = getAID();
		if (aid == null) {
			// When the directory gives no AID, each candidate from getPBOC_AID_List is tried in
			// order and the first non-negative select wins; AID ends up holding the last entry
			// tried even if all fail.
			for (int i = 0; i < pboc_AID_List.length; i++) {
				AID = pboc_AID_List[i];
				rtn = appSelect(CommonMethods.str2Bcd(pboc_AID_List[i]));
				if (rtn < 0) {
					continue;
				}
				selAID_Flag = SELECT_PBOC;
				return rtn;
			}
		} else {
			AID = CommonMethods.bytesToHexString(aid);
			rtn = appSelect(aid);
			// An AID from the directory is tried alone, with no fallback to the list.
			if (rtn >= 0) {
				selAID_Flag = SELECT_PBOC;
			}
		}
		return rtn;
	}

	private int appSelect(byte[] aid) {
		int result;
		if ((respAPDU = EmvObj.select(aid)) == null) {
			result = -1;
		} else {
			int len = respAPDU.length;
			byte sw1 = respAPDU[len - 2];
			byte sw2 = respAPDU[len - 1];
			// A reply that is present starts as 1. Status 9000 gives 0 and 6283 keeps 1, and both
			// parse the FCI and count as selected; any other status gives -2 and no reply gives
			// -1.
			result = 1;
			if ((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00)) {
				DataObj.parseTLV(respAPDU, len - 2, DataService.CMD_SELECT, true, true);
				result = 0;
			} else if ((sw1 == (byte) 0x62) && (sw2 == (byte) 0x83)) {
				DataObj.parseTLV(respAPDU, len - 2, DataService.CMD_SELECT, true, true);
			} else {
				result = -2;
			}
		}
		return result;
	}

	/**************************** 封锁解锁应用流程 *************************************/
	private boolean blockApp() {

		// Returns true with no card command.
		return true;
	}

	/**
	 * Returns 0 with no card command.
	 */
	private int completeUnBlock() {
		return 0;
	}

	/**
	 * Returns true with no card command.
	 */
	private boolean unBlockApp() {
		return true;
	}

	/**
	 * Returns true with no card command; ti is not read.
	 */
	private boolean unBlockApp_SecondCall(ICTranInfo ti) {
		return true;
	}

	/**
	 * Reads card information without a purchase: the same steps as FirstCall up to readRecord,
	 * then the session is closed on success as well. Only this flow clears latestErrorMessage
	 * first.
	 */
	private boolean InqCard(ICTranInfo ti) {
		String ret;
		int rtn;
		byte[] randomNumBfr;
		MPayLog.i(logTag, "查询卡片信息...");
		latestErrorMessage.setLength(0);
		if (initConectionNew() == false) {
			setTrxRslt(-103);
			return false;
		}
		if (((ret = m_SeOper.cardATR()) == null) || (ret.length() == 0)) {
			setTrxRslt(-104);
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + "m_SeOper.getATR() return null");
			this.EndICService();
			return false;
		}
		log.d(logTag, "ATR:" + ret);

		EmvObj = new EMVSevice(m_SeOper, log);
		DataObj = new DataService();
		DataObj.storeTagValue(DataService.TAG_TERMINAL_COUNTRY_CODE, terCoutry);
		MPayLog.i(logTag, "terCoutry:" + UtilsService.convertArraytoString(terCoutry, ""));
		DataObj.storeTagValue(DataService.TAG_AMOUNT_AUTHORIZED, authamount);
		MPayLog.i(logTag, "authamount:" + UtilsService.convertArraytoString(authamount, ""));
		DataObj.storeTagValue(DataService.TAG_AMOUNT_OTHER, otheramount);
		MPayLog.i(logTag, "otheramount:" + UtilsService.convertArraytoString(otheramount, ""));
		DataObj.storeTagValue(DataService.TAG_TRANSACTION_CURRENCY_CODE, trxCurr);
		MPayLog.i(logTag, "trxCurr:" + UtilsService.convertArraytoString(trxCurr, ""));
		DataObj.storeTagValue(DataService.TAG_TRANSACTION_DATE, trxDate);
		MPayLog.i(logTag, "trxDate:" + UtilsService.convertArraytoString(trxDate, ""));
		// A 4-byte unpredictable number is made here, not taken from the input, and it is
		// published through setStrRandomNum.
		randomNumBfr = EmvObj.genUnpredictableNumber(4);
		DataObj.storeTagValue(DataService.TAG_UNPREDICTABLE_NUMBER, randomNumBfr);
		setStrRandomNum(UtilsService.convertArraytoString(randomNumBfr, ""));
		MPayLog.i(logTag, "randomNum:" + getStrRandomNum());

		trxTime = getCurrTime();
		DataObj.storeTagValue(DataService.TAG_TRANSACTION_TIME, trxTime);
		MPayLog.i(logTag, "trxTime:" + UtilsService.convertArraytoString(trxTime, ""));
		DataObj.storeTagValue(DataService.TAG_TRANSACTION_TYPE, trxType);
		MPayLog.i(logTag, "trxType:" + UtilsService.convertArraytoString(trxType, ""));

		DataObj.storeTagValue(DataService.TAG_TERMINAL_TYPE, ti.m_TermType);
		MPayLog.i(logTag, "TAG_TERMINAL_TYPE:" + UtilsService.convertArraytoString(ti.m_TermType.getBytes(), ""));
		DataObj.storeTagValue(DataService.TAG_TERM_TRAN_ATTR, ti.m_termTranAttr);
		MPayLog.i(logTag, "TAG_TERM_TRAN_ATTR:" + UtilsService.convertArraytoString(ti.m_termTranAttr.getBytes(), ""));
		// This flow stores the product flag built by InitInput; the purchase flows do not store
		// it.
		DataObj.storeTagValue(DataService.TAG_CAPP_FLAG, this.cappTrx_Flag);

		if ((rtn = selectApp()) < 0) {
			setTrxRslt(-105);
			selAID_Flag = -1;
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + "this.selectApp() return:" + rtn);
			this.EndICService();
			return false;
		}

		if (((rtn = GetPBOCData()) < 0)) {
			setTrxRslt(rtn);
			latestErrorMessage.append("GetPBOCData() return ");
			latestErrorMessage.append(rtn);
			latestErrorMessage.append(";");
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + ":" + latestErrorMessage.toString());
			this.EndICService();
			return false;
		}
		MPayLog.i(logTag, "应用初始化...");
		// An initApp failure returns with the result still at -1, as doConfigTrans set it.
		if ((rtn = this.initApp()) < 0) {
			MPayLog.e(logTag, "[" + rtn + "]" + "应用初始化失败 ！");
			return false;
		}
		MPayLog.i(logTag, "读取应用记录...");
		if ((rtn = this.readRecord()) < 0) {
			setTrxRslt(-107);
			latestErrorMessage.append("readRecord() return " + String.valueOf(rtn) + ";");
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + ":" + latestErrorMessage.toString());
			this.EndICService();
			return false;
		}
		setStrPanSeqNo(DataObj.getStrTagValue(DataService.TAG_APPLICATION_PAN_SEQUENCE_NUMBER.shortValue()));
		setTrxRslt(0);

		// The query ends the session itself, unlike FirstCall.
		this.EndICService();
		return true;
	}

	/**
	 * Reads the transaction log: select, Get Processing Options and the AFL records, then the log
	 * format through GET DATA, then each log record. A bad log format gives -114, and the session
	 * is closed at the end.
	 */
	private boolean InqTradeDetail(ICTranInfo ti) {
		int rtn;
		MPayLog.i(logTag, "查询明细...");
		if (initConectionNew() == false) {
			setTrxRslt(-103);
			return false;
		}
		String ret = m_SeOper.cardATR();
		if( ret == null) {
			setTrxRslt(-104);
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + "m_SeOper.getATR() return null");
			this.EndICService();
			return false;
		}
		log.d(logTag, "ATR:" + ret);
		EmvObj = new EMVSevice(m_SeOper, log);
		DataObj = new DataService();
		// 选择卡片PBOC应用
		if ((rtn = selectApp()) < 0) {
			setTrxRslt(-105);
			selAID_Flag = -1;
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + "this.selectApp() return:" + rtn);
			this.EndICService();
			return false;
		}
		DataObj.storeTagValue(DataService.TAG_TERMINAL_TYPE, ti.m_TermType);
		DataObj.storeTagValue(DataService.TAG_TERM_TRAN_ATTR, ti.m_termTranAttr);

		MPayLog.i(logTag, "应用初始化...");
		if ((rtn = this.initApp()) < 0) {
			MPayLog.e(logTag, "[" + rtn + "]" + "应用初始化失败 ！");
			return false;
		}
		MPayLog.i(logTag, "读取应用记录...");
		if ((rtn = this.readRecord()) < 0) {
			latestErrorMessage.append("readRecord() return " + String.valueOf(rtn) + ";");
			MPayLog.e(logTag, latestErrorMessage.toString());
			setTrxRslt(-107);
			this.EndICService();
			return false;
		}

		setStrPanSeqNo(DataObj.getStrTagValue(DataService.TAG_APPLICATION_PAN_SEQUENCE_NUMBER.shortValue()));
		MPayLog.i(logTag, "读取日志格式...");
		// GetLogFormat must run before GetLogData, because it builds the tag order and the row
		// arrays that GetLogData fills.
		if (!this.GetLogFormat()) {
			setTrxRslt(-114);
			MPayLog.e(logTag, "[" + getTrxRslt() + "]" + latestErrorMessage.toString());
			this.EndICService();
			return false;
		}
		MPayLog.i(logTag, "读取日志明细...");
		this.GetLogData();
		setTrxRslt(0);
		this.EndICService();
		return true;
	}

	/**
	 * Reads the log-format DOL with the same tag, length, value layout as FetchAmountInfo.
	 * parseLogFormat then records each tag's order and length, and an array with getLOG_MAX_NUM()
	 * rows is made for each known tag.
	 */
	private boolean GetLogFormat() {
		byte[] dol;
		Short len;
		respAPDU = EmvObj.getData(DataService.TAG_LOG_FORMAT);
		if (respAPDU == null) {
			return false;
		}
		int tmplen = respAPDU.length;
		byte sw1 = respAPDU[tmplen - 2];
		byte sw2 = respAPDU[tmplen - 1];
		if (!((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00))) {
			return false;
		}
		// The value length must lie between the 3-byte header and the status word, or the format
		// is rejected.
		if (tmplen < 5 || respAPDU[2] < 0 || respAPDU[2] > tmplen - 5) {
			return false;
		}
		dol = new byte[respAPDU[2]];
		System.arraycopy(respAPDU, 3, dol, 0, dol.length);
		String logStr = UtilsService.convertArraytoString(dol, "");
		log.d(logTag, "dol:" + logStr);
		if (!DataObj.parseLogFormat(dol)) {
			return false;
		}
		if ((len = DataObj.getlogTagValue(DataService.TAG_TRANSACTION_DATE)) != null) {
			logTrxDate = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		if ((len = DataObj.getlogTagValue(DataService.TAG_TRANSACTION_TIME)) != null) {
			logTrxTime = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		if ((len = DataObj.getlogTagValue(DataService.TAG_AMOUNT_AUTHORIZED)) != null) {
			logAuthAmt = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		if ((len = DataObj.getlogTagValue(DataService.TAG_AMOUNT_OTHER)) != null) {
			logOtherAmt = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		if ((len = DataObj.getlogTagValue(DataService.TAG_TERMINAL_COUNTRY_CODE)) != null) {
			logCounCode = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		if ((len = DataObj.getlogTagValue(DataService.TAG_TRANSACTION_CURRENCY_CODE)) != null) {
			logTrxCurr = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		if ((len = DataObj.getlogTagValue(DataService.TAG_MERCHANT_NAME)) != null) {
			logMerchant = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		if ((len = DataObj.getlogTagValue(DataService.TAG_TRANSACTION_TYPE)) != null) {
			logTrxType = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		if ((len = DataObj.getlogTagValue(DataService.TAG_ATC)) != null) {
			logATC = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		if ((len = DataObj.getlogTagValue(DataService.TAG_CID)) != null) {
			logCID = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		// This tag also writes logTrxCurr, so when both currency tags are in the format, the row
		// length of this one wins.
		if ((len = DataObj.getlogTagValue(DataService.TAG_MASTER_TRXCURR)) != null) {
			logTrxCurr = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		if ((len = DataObj.getlogTagValue(DataService.TAG_MASTER_CVR)) != null) {
			logCVR = (byte[][]) Array.newInstance(byte.class, getLOG_MAX_NUM(), len);
		}
		return true;
	}

	/**
	 * Reads log records 1, 2, 3 and so on until a non-9000 status or getLOG_MAX_NUM(). Each record
	 * holds values with no tags, in logTagList order. For a format of date(3), time(3) and
	 * amount(6), bytes 0-2 go to the date row, 3-5 to the time row and 6-11 to the amount row.
	 */
	private void GetLogData() {
		int offset, recNum;
		byte sw1, sw2;
		recNum = 0;
		byte x = 0;
		do {
			recNum++;
			x = (byte) recNum;
			// The record counter is checked before the read, so at most getLOG_MAX_NUM() - 1
			// records are requested and the row index x - 1 stays in range.
			if (recNum >= getLOG_MAX_NUM()) {
				break;
			}

			// No reply at all returns at once, and no log strings or log count are published.
			if ((respAPDU = EmvObj.readLogRecord(x)) == null) {
				return;
			}
			int len = respAPDU.length;
			sw1 = respAPDU[len - 2];
			sw2 = respAPDU[len - 1];
			if ((sw1 == (byte) 0x90) && (sw2 == (byte) 0x00)) {
				offset = 0;
				// offset moves through the record as each field is copied. A field that would run
				// into the status word stops parsing of this record only, and the loop goes on to
				// the next record.
				for (int i = 0; i < DataObj.logTagList.size(); i++) {
					Short tag = (Short) DataObj.logTagList.get(i);
					if (tag.shortValue() == DataService.TAG_TRANSACTION_DATE.shortValue()) {
						if (offset + logTrxDate[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logTrxDate[x - 1], 0, logTrxDate[x - 1].length);
						offset += logTrxDate[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logTrxDate[x - 1], "");
						log.d(logTag, "logTrxDate:" + logStr);
					}
					if (tag.shortValue() == DataService.TAG_TRANSACTION_TIME.shortValue()) {
						if (offset + logTrxTime[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logTrxTime[x - 1], 0, logTrxTime[x - 1].length);
						offset += logTrxTime[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logTrxTime[x - 1], "");
						log.d(logTag, "logTrxTime:" + logStr);
					}
					if (tag.shortValue() == DataService.TAG_AMOUNT_AUTHORIZED.shortValue()) {
						if (offset + logAuthAmt[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logAuthAmt[x - 1], 0, logAuthAmt[x - 1].length);
						offset += logAuthAmt[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logAuthAmt[x - 1], "");
						log.d(logTag, "logAuthAmt:" + logStr);
					}
					if (tag.shortValue() == DataService.TAG_AMOUNT_OTHER.shortValue()) {
						if (offset + logOtherAmt[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logOtherAmt[x - 1], 0, logOtherAmt[x - 1].length);
						offset += logOtherAmt[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logOtherAmt[x - 1], "");
						log.d(logTag, "logOtherAmt:" + logStr);
					}
					if (tag.shortValue() == DataService.TAG_TERMINAL_COUNTRY_CODE.shortValue()) {
						if (offset + logCounCode[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logCounCode[x - 1], 0, logCounCode[x - 1].length);
						offset += logCounCode[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logCounCode[x - 1], "");
						log.d(logTag, "logCounCode:" + logStr);
					}
					if (tag.shortValue() == DataService.TAG_TRANSACTION_CURRENCY_CODE.shortValue()) {
						if (offset + logTrxCurr[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logTrxCurr[x - 1], 0, logTrxCurr[x - 1].length);
						offset += logTrxCurr[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logTrxCurr[x - 1], "");
						log.d(logTag, "logTrxCurr:" + logStr);
					}
					if (tag.shortValue() == DataService.TAG_MERCHANT_NAME.shortValue()) {
						if (offset + logMerchant[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logMerchant[x - 1], 0, logMerchant[x - 1].length);
						offset += logMerchant[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logMerchant[x - 1], "");
						log.d(logTag, "logMerchant:" + logStr);
					}
					if (tag.shortValue() == DataService.TAG_TRANSACTION_TYPE.shortValue()) {
						if (offset + logTrxType[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logTrxType[x - 1], 0, logTrxType[x - 1].length);
						offset += logTrxType[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logTrxType[x - 1], "");
						log.d(logTag, "logTrxType:" + logStr);
					}
					if (tag.shortValue() == DataService.TAG_ATC.shortValue()) {
						if (offset + logATC[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logATC[x - 1], 0, logATC[x - 1].length);
						offset += logATC[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logATC[x - 1], "");
						log.d(logTag, "logATC:" + logStr);
					}
					if (tag.shortValue() == DataService.TAG_CID.shortValue()) {
						if (offset + logCID[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logCID[x - 1], 0, logCID[x - 1].length);
						offset += logCID[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logCID[x - 1], "");
						log.d(logTag, "logCID:" + logStr);
					}
					if (tag.shortValue() == DataService.TAG_MASTER_TRXCURR.shortValue()) {
						if (offset + logTrxCurr[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logTrxCurr[x - 1], 0, logTrxCurr[x - 1].length);
						offset += logTrxCurr[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logTrxCurr[x - 1], "");
						log.d(logTag, "logTrxCurr:" + logStr);
					}
					if (tag.shortValue() == DataService.TAG_MASTER_CVR.shortValue()) {
						if (offset + logCVR[x - 1].length > len - 2) {
							break;
						}
						System.arraycopy(respAPDU, offset, logCVR[x - 1], 0, logCVR[x - 1].length);
						offset += logCVR[x - 1].length;
						String logStr = UtilsService.convertArraytoString(logCVR[x - 1], "");
						log.d(logTag, "logCVR:" + logStr);
					}
				}
			} else {
				// 状态字非9000表示日志已读完
				break;
			}
		} while (true);

		// The rows collected, 0 to x - 1, are published as hex strings; merchant names are decoded
		// to text through handlLogMerchant.
		for (recNum = 0; recNum < x; recNum++) {
			if (logTrxDate != null) {
				setStrLogTrxDate(UtilsService.convertArraytoString(logTrxDate[recNum], ""), recNum);
			}
			if (logTrxTime != null) {
				setStrLogTrxTime(UtilsService.convertArraytoString(logTrxTime[recNum], ""), recNum);
			}
			if (logCID != null) {
				setStrLogCID(UtilsService.convertArraytoString(logCID[recNum], ""), recNum);
			}
			if (logATC != null) {
				setStrLogATC(UtilsService.convertArraytoString(logATC[recNum], ""), recNum);
			}
			if (logAuthAmt != null) {
				setStrLogAuthAmt(UtilsService.convertArraytoString(logAuthAmt[recNum], ""), recNum);
			}
			if (logOtherAmt != null) {
				setStrLogOtherAmt(UtilsService.convertArraytoString(logOtherAmt[recNum], ""), recNum);
			}
			if (logTrxCurr != null) {
				setStrLogTrxCurr(UtilsService.convertArraytoString(logTrxCurr[recNum], ""), recNum);
			}
			if (logCounCode != null) {
				setStrLogCounCode(UtilsService.convertArraytoString(logCounCode[recNum], ""), recNum);
			}
			if (logCVR != null) {
				setStrLogCVR(UtilsService.convertArraytoString(logCVR[recNum], ""), recNum);
			}
			if (logMerchant != null) {
				setStrLogMerchant(handlLogMerchant(logMerchant[recNum]), recNum);
			}
			if (logTrxType != null) {
				setStrLogTrxType(UtilsService.convertArraytoString(logTrxType[recNum], ""), recNum);
			}
		}
		// x is the first record number that was not accepted, so reading records 1 and 2 and then
		// getting a non-9000 status on record 3 sets the count to 2.
		setLogNum(x - 1);
		log.d(logTag, "logNum:" + this.getLogNum());
	}
}
