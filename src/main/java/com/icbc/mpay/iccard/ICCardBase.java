/*
 * Keeps per-card state as plain fields with getters and setters, together with a static AID table,
 * the PSE name and a lookup that turns return codes into messages. Single values such as ATC,
 * ARQC, TVR and the electronic-cash amounts are held as strings. The card log is held column by
 * column in parallel arrays of LOG_MAX_NUM slots, and every indexed setter uses the same slot
 * number i. Callers fill these fields through the setters and read them back later; nothing here
 * parses card responses. getErrMsg formats a negative return code for display, and getCurrTime
 * gives subclasses the current time of day.
 */
package com.icbc.mpay.iccard;

import com.icbc.mpay.util.CommonMethods;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ICCardBase {
	public static String DEBUG_VER = "<#NOVA+ V1.5.4#F-CAFM V2.18.012.2#>";
	public static String DEBUG_PRG_VER = "<#devname#130906#N#0000#>";

	// 缺省AID
	// 接触PBOC借记/贷记 AID列表，0:借记，1：贷记
	public static final String[] PBOC_AID_List = {
			// 借记
		"A000000333010101000102",
		// 贷记
		"A000000333010102000102" };
	/**
	 * A second AID table that stands apart from PBOC_AID_List: it has three entries, the first two
	 * of which extend the two entries above with more hex digits, and getPBOC_AID_List never
	 * returns it, so callers must use the field directly.
	 */
	public static final String[] PBOC_AID_List1 = {
			// 借记
			"A0000003330101010001020000000001",
			// 贷记
			"A0000003330101020001020000000001",
			"A0000003330101010001020000000002" };
	// PSE
	public static final String PSE = "315041592E5359532E4444463031";

	private boolean isActiveService;

	private String strRandomNum = "";// 发卡行随机数
	private int trxRslt = 0; // 交易结果
	/**
	 * An integer counter that only setLogNum sets; it is kept apart from the string strLogNum, and
	 * no code in this class keeps the two in step or limits it by LOG_MAX_NUM.
	 */
	private int logNum = 0;// 日志条数
	/**
	 * The fixed capacity of every strLog* array, 50 slots indexed 0 to 49; it is declared above
	 * the arrays, so their initialisers see 50.
	 */
	private final int LOG_MAX_NUM = 50;
	private String strPanSeqNo = "";// 卡序列号
	private String strAppAccno = "";// 卡片账号
	private String strATC = "";
	private String strCVR = "";// cvr
	private String strARQC = "";// ARQC
	private String strAIP = "";// AIP
	private String strECBalance = "";
	private String strECBL = "";
	private String strECSTLimit = "";
	private String strECRT = "";
	private String strTVR = "";
	private String strExpirationDate = "";
	private String strOnlineATC = "";
	private String strIssAppData = "";
	private String strCVN = "";
	private String strCardId = "";
	private String strServiceCode = "";
	private String strICVV = "";
	// 规格项目标志
	private String strSpecificationFlag = "-1";

	private String strCAPKI = "";
	private String strIssuerPKCertificate = "";// 发卡行公钥证书
	/**
	 * Starts as null, unlike the empty-string defaults above, so anything read before
	 * setStrIssuerPKRemainder is called must allow for null; strCdol1, strCdol2, strLogNum and
	 * strSfi_02 start the same way.
	 */
	private String strIssuerPKRemainder;

	// 脚本条数
	private String strSuccessScriptCmdNum = "0";

	private String strTotalScriptCmdNum = "0";
	private String strCdol1;// CDOL1
	private String strCdol2;// CDOL2

	// 日志
	private String strLogNum;
	/**
	 * Parallel log columns: slot i of strLogTrxDate, strLogCounCode, strLogTrxType and the other
	 * strLog* arrays is written by the matching setter with the same index, and slots that are
	 * never set stay null.
	 */
	private String[] strLogTrxDate = new String[LOG_MAX_NUM];
	private String[] strLogCounCode = new String[LOG_MAX_NUM];
	private String[] strLogTrxType = new String[LOG_MAX_NUM];
	private String[] strLogAuthAmt = new String[LOG_MAX_NUM];
	private String[] strLogOtherAmt = new String[LOG_MAX_NUM];
	private String[] strLogTrxCurr = new String[LOG_MAX_NUM];
	private String[] strLogMerchant = new String[LOG_MAX_NUM];
	private String[] strLogATC = new String[LOG_MAX_NUM];
	private String[] strLogCVR = new String[LOG_MAX_NUM];
	private String[] strLogTrxTime = new String[LOG_MAX_NUM];
	private String[] strLogCID = new String[LOG_MAX_NUM];
	/**
	 * Unlike the log arrays it is not allocated in advance: it stays null until setStrSfi_02
	 * stores a caller's array, and its length is whatever that array has.
	 */
	private String[] strSfi_02;

	private String cardLogo = "";

	// 设置卡片Logo
	public void setCardLogo(String cardLogo) {
		this.cardLogo = cardLogo;
	}

	// 获取卡片Logo
	public String getCardLogo() {
		return cardLogo;
	}

	/**
	 * Formats the current instant with the pattern HHmmss on a 24-hour clock in the JVM's default
	 * time zone, so 14:05:09 becomes "140509", then returns whatever CommonMethods.str2Bcd makes
	 * of that six-digit string.
	 */
	protected byte[] getCurrTime() {
		Date dt = new Date(System.currentTimeMillis());// 获得当前系统时间

		return CommonMethods.str2Bcd(new SimpleDateFormat("HHmmss").format(dt));
	}

	/**
	 * Builds "<prefix><code>-<text>". The switch picks the text, and any code not listed gets the
	 * unknown-error text. The range test below picks the prefix on its own, so a code can get a
	 * prefix without a specific text.
	 */
	public String getErrMsg(int retVal) {
		String strMsg = "";
		switch (retVal) {
		case -100:
			strMsg = "输入数据不合法";
			break;
		case -101:
			strMsg = "创建应用服务失败!";
			break;
		case -102:
			strMsg = "识别读卡器失败!";
			break;
		case -103:
			strMsg = "与卡片建立连接失败!";
			break;
		case -104:
			strMsg = "卡片上电失败!";
			break;
		case -105:
			strMsg = "没有找到支持的借贷应用!";
			break;
		case -106:
			strMsg = "应用初始化失败!";
			break;
		case -107:
			strMsg = "读取应用记录失败!";
			break;
		case -108:
			strMsg = "firstGenAC失败!";
			break;
		case -109:
			strMsg = "识别读卡器失败!";
			break;
		case -110:
			strMsg = "该卡片不存在电子现金余额!";
			break;
		case -111:
			strMsg = "该卡片不存在电子现金余额上限!";
			break;
		case -112:
			strMsg = "该卡片不存在电子现金单笔交易限额!";
			break;
		case -113:
			strMsg = "该卡片不存在电子现金重置阈值!";
			break;
		case -114:
			strMsg = "分析日志格式失败!";
			break;
		case -115:
			strMsg = "该应用已被锁定!";
			break;
		case -116:
			strMsg = "该应用未被锁定!";
			break;
		case -117:
			strMsg = "该卡不支持做应用解锁!";
			break;
		case -118:
			strMsg = "此类卡不允许做此交易!";
			break;
		case -119:
			strMsg = "SmartCardDriver.ini配置文件错误";
			break;
		case -201:
			strMsg = "第二次调用失败!";
			break;
		case -202:
			strMsg = "发卡行认证不通过!";
			break;
		case -203:
			strMsg = "执行发卡行脚本失败!";
			break;
		case -204:
			strMsg = "没有找到支持的贷记应用!";
			break;
		case -205:
			strMsg = "同时存在借记贷记两种应用的卡不允许做此交易!";
			break;
		default:
			strMsg = "未知错误!";
			break;
		}
		StringBuffer sbErrRslt = new StringBuffer();
		// Codes from -199 to -1 get the read-failure prefix, codes of -200 or lower get the
		// update-failure prefix, and zero and positive codes get none. For example, -105 gives
		// "读取芯片卡信息失败：-105-没有找到支持的借贷应用!", -200 (not in the switch) gives "更新芯片卡失败：-200-未知错误!", and
		// 0 gives only "0-未知错误!".
		if (retVal > -200 && retVal < 0) {
			sbErrRslt.append("读取芯片卡信息失败：");
		} else if (retVal <= -200) {
			sbErrRslt.append("更新芯片卡失败：");
		}
		sbErrRslt.append(String.valueOf(retVal)).append("-").append(strMsg);
		return sbErrRslt.toString();
	}

	public int getLOG_MAX_NUM() {
		return LOG_MAX_NUM;
	}

	public int getLogNum() {
		return logNum;
	}

	/**
	 * Returns the shared static array itself, so assigning an element through the result changes
	 * the list for every instance; final only stops the field from being reassigned.
	 */
	public String[] getPBOC_AID_List() {
		return PBOC_AID_List;
	}

	public String getStrAIP() {
		return strAIP;
	}

	public String getStrARQC() {
		return strARQC;
	}

	public String getStrATC() {
		return strATC;
	}

	public String getStrAppAccno() {
		return strAppAccno;
	}

	public String getStrCAPKI() {
		return strCAPKI;
	}

	public String getStrCVN() {
		return strCVN;
	}

	public String getStrCVR() {
		return strCVR;
	}

	public String getStrCardId() {
		return strCardId;
	}

	public String getStrCdol1() {
		return strCdol1;
	}

	public String getStrCdol2() {
		return strCdol2;
	}

	public String getStrECBL() {
		return strECBL;
	}

	public String getStrECBalance() {
		return strECBalance;
	}

	public String getStrECRT() {
		return strECRT;
	}

	public String getStrECSTLimit() {
		return strECSTLimit;
	}

	public String getStrExpirationDate() {
		return strExpirationDate;
	}

	public String getStrICVV() {
		return strICVV;
	}

	public String getStrIssAppData() {
		return strIssAppData;
	}

	public String getStrIssuerPKCertificate() {
		return strIssuerPKCertificate;
	}

	public String getStrIssuerPKRemainder() {
		return strIssuerPKRemainder;
	}

	/**
	 * This getter and the other strLog* array getters return the live arrays, so writes through a
	 * returned array change this object's log, and slots never set read as null.
	 */
	public String[] getStrLogATC() {
		return strLogATC;
	}

	public String[] getStrLogAuthAmt() {
		return strLogAuthAmt;
	}

	public String[] getStrLogCID() {
		return strLogCID;
	}

	public String[] getStrLogCVR() {
		return strLogCVR;
	}

	public String[] getStrLogCounCode() {
		return strLogCounCode;
	}

	public String[] getStrLogMerchant() {
		return strLogMerchant;
	}

	public String getStrLogNum() {
		return strLogNum;
	}

	public String[] getStrLogOtherAmt() {
		return strLogOtherAmt;
	}

	public String[] getStrLogTrxCurr() {
		return strLogTrxCurr;
	}

	public String[] getStrLogTrxDate() {
		return strLogTrxDate;
	}

	public String[] getStrLogTrxTime() {
		return strLogTrxTime;
	}

	public String[] getStrLogTrxType() {
		return strLogTrxType;
	}

	public String getStrOnlineATC() {
		return strOnlineATC;
	}

	public String getStrPanSeqNo() {
		return strPanSeqNo;
	}

	public String getStrRandomNum() {
		return strRandomNum;
	}

	public String getStrServiceCode() {
		return strServiceCode;
	}

	public String[] getStrSfi_02() {
		return strSfi_02;
	}

	public String getStrSpecificationFlag() {
		return strSpecificationFlag;
	}

	public String getStrSuccessScriptCmdNum() {
		return strSuccessScriptCmdNum;
	}

	public String getStrTVR() {
		return strTVR;
	}

	public String getStrTotalScriptCmdNum() {
		return strTotalScriptCmdNum;
	}

	/**
	 * Parses the stored decimal string with Integer.parseInt. The default "0" gives 0, while a
	 * null, empty or non-numeric value set through setStrSuccessScriptCmdNum makes it throw
	 * NumberFormatException.
	 */
	public int getSuccessScriptCmdNum() {
		return Integer.parseInt(strSuccessScriptCmdNum);
	}

	public int getTrxRslt() {
		return trxRslt;
	}

	public boolean isActiveService() {
		return isActiveService;
	}

	public void setActiveService(boolean isActiveService) {
		this.isActiveService = isActiveService;
	}

	public void setLogNum(int logNum) {
		this.logNum = logNum;
	}

	public void setStrAIP(String strAIP) {
		this.strAIP = strAIP;
	}

	public void setStrARQC(String strARQC) {
		this.strARQC = strARQC;
	}

	public void setStrATC(String strATC) {
		this.strATC = strATC;
	}

	public void setStrAppAccno(String strAppAccno) {
		this.strAppAccno = strAppAccno;
	}

	public void setStrCAPKI(String strCAPKI) {
		this.strCAPKI = strCAPKI;
	}

	public void setStrCVN(String strCVN) {
		this.strCVN = strCVN;
	}

	public void setStrCVR(String strCVR) {
		this.strCVR = strCVR;
	}

	public void setStrCardId(String strCardId) {
		this.strCardId = strCardId;
	}

	public void setStrCdol1(String strCdol1) {
		this.strCdol1 = strCdol1;
	}

	public void setStrCdol2(String strCdol2) {
		this.strCdol2 = strCdol2;
	}

	public void setStrECBL(String strECBL) {
		this.strECBL = strECBL;
	}

	public void setStrECBalance(String strECBalance) {
		this.strECBalance = strECBalance;
	}

	public void setStrECRT(String strECRT) {
		this.strECRT = strECRT;
	}

	public void setStrECSTLimit(String strECSTLimit) {
		this.strECSTLimit = strECSTLimit;
	}

	public void setStrExpirationDate(String strExpirationDate) {
		this.strExpirationDate = strExpirationDate;
	}

	public void setStrICVV(String strICVV) {
		this.strICVV = strICVV;
	}

	public void setStrIssAppData(String strIssAppData) {
		this.strIssAppData = strIssAppData;
	}

	public void setStrIssuerPKCertificate(String strIssuerPKCertificate) {
		this.strIssuerPKCertificate = strIssuerPKCertificate;
	}

	public void setStrIssuerPKRemainder(String strIssuerPKRemainder) {
		this.strIssuerPKRemainder = strIssuerPKRemainder;
	}

	/**
	 * Writes slot i of the log column directly. i must lie between 0 and LOG_MAX_NUM - 1, because
	 * 50 or a negative index throws ArrayIndexOutOfBoundsException, and every indexed log setter
	 * below follows the same rule.
	 */
	public void setStrLogATC(String strLogATC, int i) {
		this.strLogATC[i] = strLogATC;
	}

	public void setStrLogAuthAmt(String strLogAuthAmt, int i) {
		this.strLogAuthAmt[i] = strLogAuthAmt;
	}

	public void setStrLogCID(String strLogCID, int i) {
		this.strLogCID[i] = strLogCID;
	}

	public void setStrLogCVR(String strLogCVR, int i) {
		this.strLogCVR[i] = strLogCVR;
	}

	public void setStrLogCounCode(String strLogCounCode, int i) {
		this.strLogCounCode[i] = strLogCounCode;
	}

	public void setStrLogMerchant(String strLogMerchant, int i) {
		this.strLogMerchant[i] = strLogMerchant;
	}

	public void setStrLogNum(String strLogNum) {
		this.strLogNum = strLogNum;
	}

	public void setStrLogOtherAmt(String strLogOtherAmt, int i) {
		this.strLogOtherAmt[i] = strLogOtherAmt;
	}

	public void setStrLogTrxCurr(String strLogTrxCurr, int i) {
		this.strLogTrxCurr[i] = strLogTrxCurr;
	}

	public void setStrLogTrxDate(String strLogTrxDate, int i) {
		this.strLogTrxDate[i] = strLogTrxDate;
	}

	public void setStrLogTrxTime(String strLogTrxTime, int i) {
		this.strLogTrxTime[i] = strLogTrxTime;
	}

	public void setStrLogTrxType(String strLogTrxType, int i) {
		this.strLogTrxType[i] = strLogTrxType;
	}

	public void setStrOnlineATC(String strOnlineATC) {
		this.strOnlineATC = strOnlineATC;
	}

	public void setStrPanSeqNo(String strPanSeqNo) {
		this.strPanSeqNo = strPanSeqNo;
	}

	public void setStrRandomNum(String strRandomNum) {
		this.strRandomNum = strRandomNum;
	}

	public void setStrServiceCode(String strServiceCode) {
		this.strServiceCode = strServiceCode;
	}

	/**
	 * Stores the caller's array reference, so later changes the caller makes to that array show
	 * through getStrSfi_02.
	 */
	public void setStrSfi_02(String[] strSfi_02) {
		this.strSfi_02 = strSfi_02;
	}

	public void setStrSpecificationFlag(String strSpecificationFlag) {
		this.strSpecificationFlag = strSpecificationFlag;
	}

	public void setStrSuccessScriptCmdNum(String strSuccessScriptCmdNum) {
		this.strSuccessScriptCmdNum = strSuccessScriptCmdNum;
	}

	public void setStrTVR(String strTVR) {
		this.strTVR = strTVR;
	}

	public void setStrTotalScriptCmdNum(String strTotalScriptCmdNum) {
		this.strTotalScriptCmdNum = strTotalScriptCmdNum;
	}

	public void setTrxRslt(int trxRslt) {
		this.trxRslt = trxRslt;
	}
}
