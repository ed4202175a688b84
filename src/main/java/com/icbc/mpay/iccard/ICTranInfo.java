/*
 * Holds the caller-supplied inputs of one card transaction as public fields with defaults, and
 * checks them before use. CheckInput picks a checker by m_TrxType. Each checker tests only
 * presence and string length for the current m_TrxPhase, not content, and on success some of them
 * overwrite fields. The fields must therefore be set before CheckInput and read again after it. An
 * unknown transaction type, or a phase the chosen checker does not handle, gives false.
 */
package com.icbc.mpay.iccard;

import com.icbc.mpay.iccard.pboc.TrxPhase;
import com.icbc.mpay.iccard.pboc.TrxType;
import com.icbc.mpay.util.MPayLog;

/**
 * 交易信息类
 */
public class ICTranInfo
{

	private static String logTag = "ICTranInfo";
	/**
	 * 全局变量，软件版本信息
	 */
	public static String DEBUG_VER = "<#NOVA+ V1.5.4#F-CAFM V2.18.012.2#>";

	/**
	 * 全局变量，程序发布版本信息
	 */
	public static String DEBUG_PRG_VER = "<#devname#130906#N#0000#>";

	/**
	 * 发卡行随机数
	 */
	public String m_RandomNum;

	// 以下为输入值
	/**
	 * 交易类型
	 */
	public int m_TrxType = 0;

	/**
	 * 交易阶段 <br/>
	 * 1,第一阶段 <br/>
	 * 2,第二阶段
	 */
	public int m_TrxPhase = 0;

	/**
	 * 交易金额，12字节，单位为分
	 */
	public String m_AuthAmt = "000000000000";

	/**
	 * 其他金额，12字节，单位为分
	 */
	public String m_OtherAmt = "000000000000";

	/**
	 * 国家代码，默认为0156
	 */
	public String m_CounCode = "0156";

	/**
	 * 交易货币，默认为0156
	 */
	public String m_TrxCurr = "0156";

	/**
	 * 交易日期
	 */
	public String m_TrxDate = "";

	/**
	 * ARPC返回码
	 */
	public String m_ARPC_RC = "";

	/**
	 * ARPC
	 */
	public String m_ARPC = "";

	/**
	 * 发卡行脚本
	 */
	public String m_IssueRsc = "";

	/**
	 * 交易时间
	 */
	public String m_TrxTime = "";

	/**
	 * 规格项目标志
	 */
	public int m_SpecificationFlag = -1;
	/**
	 * 从IC卡中读取的cdol2
	 */
	public String m_cdol2 = "";

	/**
	 * 交易标志
	 */
	public String m_cappTrxFlag = "0";

	/**
	 * 校验结果
	 */
	boolean boolRes = false;


	/**
	 * 双应用标志
	 */
	public String m_dcappflag = "";

	/**
	 * 终端类型
	 */
	public String m_TermType = "11";

	/**
	 * 终端交易属性
	 */
	public String m_termTranAttr = "46000000";

	/**
	 * 商户名称
	 */
	public String m_merchantName = "ICBC";

	/**
	 * 日志
	 */
	private MPayLog log = new MPayLog(ICCommon.getSDPath());

	private boolean CheckBlockAppInput()
	{
		boolean bRet = false;
		if (m_TrxPhase == TrxPhase.FIRST_CALL)// 第一阶段
		{
			if (m_CounCode == null || m_CounCode.equals(""))
			{
				return false;
			}
			if (m_CounCode.length() > 4)
			{
				return false;
			}
			if (m_TrxDate == null || m_TrxDate.equals(""))
			{
				return false;
			}
			if (m_TrxDate.length() != 6)
			{
				return false;
			}
			m_AuthAmt = "000000000000";
			m_OtherAmt = "000000000000";
			bRet = true;
		}
		else
		// 第二阶段
		{
			if ("".equals(m_IssueRsc))
			{
				return false;
			}
			bRet = true;
		}
		return bRet;
	}

	/**
	 * CheckInput uses this checker for five transaction types. Only the first and second phases
	 * can pass; any other m_TrxPhase value returns false. The tests cover length only, so an
	 * m_TrxDate of eight characters fails while any six characters pass.
	 */
	private boolean CheckCardStartInput()
	{
		boolean bRet = false;
		if (m_TrxPhase == TrxPhase.FIRST_CALL || m_TrxPhase == TrxPhase.SECOND_CALL)
		{
			if (m_TrxPhase == TrxPhase.FIRST_CALL)// 第一阶段
			{
				if (m_CounCode == null || m_CounCode.equals(""))
				{
					return false;
				}
				if (m_CounCode.length() > 4)
				{
					return false;
				}
				if (m_TrxDate == null || m_TrxDate.equals(""))
				{
					return false;
				}
				if (m_TrxDate.length() != 6)
				{
					return false;
				}
				if (m_AuthAmt == null || m_AuthAmt.equals(""))
				{
					return false;
				}
				if (m_AuthAmt.length() > 12)
				{
					return false;
				}
				if (m_OtherAmt == null || m_OtherAmt.equals(""))
				{
					return false;
				}
				if (m_OtherAmt.length() > 12)
				{
					return false;
				}
				// After a valid first phase, the issuer script, the time and the specification
				// flag are set back to their defaults, so values set before a first-phase call do
				// not carry into it.
				m_IssueRsc = "";
				m_TrxTime = "";
				m_SpecificationFlag = -1;
			}
			else
			// 第二阶段
			{
				// The second phase does not recheck the country code, date or authorised amount.
				// It requires an ARPC_RC of 1 to 4 characters, an ARPC of 1 to 16 characters and
				// an other amount of 1 to 12 characters.
				if (m_ARPC_RC == null || m_ARPC_RC.equals(""))
				{
					return false;
				}
				if (m_ARPC_RC.length() > 4)
				{
					return false;
				}
				if (m_ARPC == null || m_ARPC.equals(""))
				{
					return false;
				}
				if (m_ARPC.length() > 16)
				{
					return false;
				}
				if (m_OtherAmt == null || m_OtherAmt.equals(""))
				{
					return false;
				}
				if (m_OtherAmt.length() > 12)
				{
					return false;
				}
			}
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Accepts only the first phase; any other phase returns false without checking a field. On
	 * success both amounts are forced to twelve zeros, whatever the caller set.
	 */
	private boolean CheckInqCardIdInput()
	{
		boolean bRet = false;
		if (m_TrxPhase == TrxPhase.FIRST_CALL)// 第一阶段
		{
			if (m_CounCode == null || m_CounCode.equals(""))
			{
				return false;
			}
			if (m_CounCode.length() > 4)
			{
				return false;
			}
			if (m_TrxDate == null || m_TrxDate.equals(""))
			{
				return false;
			}
			if (m_TrxDate.length() != 6)
			{
				return false;
			}
			m_AuthAmt = "000000000000";
			m_OtherAmt = "000000000000";
			log.d(logTag, "check ok!");
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Makes the same checks with the same effects as CheckInqCardIdInput, without its debug log
	 * line; CheckInput uses it for INQ_TRADE_DETAIL.
	 */
	private boolean CheckInqDetailInput()
	{
		boolean bRet = false;
		if (m_TrxPhase == TrxPhase.FIRST_CALL)// 第一阶段
		{
			if (m_CounCode == null || m_CounCode.equals(""))
			{
				return false;
			}
			if (m_CounCode.length() > 4)
			{
				return false;
			}
			if (m_TrxDate == null || m_TrxDate.equals(""))
			{
				return false;
			}
			if (m_TrxDate.length() != 6)
			{
				return false;
			}
			m_AuthAmt = "000000000000";
			m_OtherAmt = "000000000000";
			bRet = true;
		}
		return bRet;
	}

	/**
	 * Stores the checker's result in boolRes and returns it. The log lines below run for every
	 * recognised type, whether the check passed or failed.
	 */
	public boolean CheckInput()
	{
		switch (m_TrxType)
		{
		case TrxType.B2C_PAYMENT:
			boolRes = CheckCardStartInput();
			break;
		case TrxType.START_CARD:
			boolRes = CheckCardStartInput();
			break;
		case TrxType.INQ_TRADE_DETAIL:
			boolRes = CheckInqDetailInput();
			break;
		case TrxType.CARD_STORAGE:
			boolRes = CheckCardStartInput();
			break;
		case TrxType.CARD_FETCH:
			boolRes = CheckCardStartInput();
			break;
		case TrxType.ADJ_CARD_INFO:
			boolRes = CheckCardStartInput();
			break;
		case TrxType.INQ_CARD:
			boolRes = CheckInqCardIdInput();
			break;
		// An unrecognised m_TrxType returns false at once, which skips the logging and leaves
		// boolRes as it was.
		default:
			return false;
		}
		MPayLog.i(logTag, "check ok!!");
		MPayLog.i(logTag, Boolean.valueOf(boolRes));
		return boolRes;
	}

}
