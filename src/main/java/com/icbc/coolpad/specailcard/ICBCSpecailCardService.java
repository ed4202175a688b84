/*
 * Runs e-cash card operations over an SD card, an NFC tag, or a reader reached by USB or
 * Bluetooth, and returns each result to the activity as a JSON string. Each public operation picks
 * the channel on a SeCommInfo and fills an ICTranInfo with transaction type, phase, date and time.
 * It then runs ICCommon.doConfigTrans and puts either card fields or an error code and message
 * into a map that fastjson serializes. Card-info and trade-list queries finish in one call. Loads
 * and withdrawals take two calls, step "first" then "second", which share tranInfo, icCommon and
 * the saved balance fields on the instance, so a successful first step must come before the
 * second.
 */
package com.icbc.coolpad.specailcard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.nfc.Tag;
import android.os.Build;
import android.os.Vibrator;

import com.alibaba.fastjson.JSON;
import com.icbc.android.R;
import com.icbc.coolpad.MainActivity;
import com.icbc.coolpad.util.CoolPadState;
import com.icbc.mpay.iccard.ICCommon;
import com.icbc.mpay.iccard.ICTranInfo;
import com.icbc.mpay.iccard.pboc.TrxPhase;
import com.icbc.mpay.iccard.pboc.TrxType;
import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.SeCommInfo;
import com.icbc.mpay.seadpater.SeType;
import com.icbc.mpay.seadpater.extreader.ExtReaderFactory;
import com.icbc.mpay.util.BlueToothConfig;
import com.icbc.mpay.util.BlueToothUtil;
import com.icbc.mpay.util.InitUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ICBCSpecailCardService {
	MainActivity activity;
	/**
	 * Static, so it is shared by every instance, and only the DOVILA channel reads it; a value
	 * other than 1 or 2 leaves the SeType unset.
	 */
	public static int connectionMode = 1; // 1:USB接点 2:蓝牙连结
	public enum SpecailCardType {SD, NFC, DOVILA}
	boolean pendingFlag=false;
	/**
	 * Tag handed to the card layer for NFC operations and looked up again by closeNfcCard.
	 */
	private Tag tag;
	BlueToothUtil bluetoothUtil;
	
	public ICBCSpecailCardService(MainActivity activity) {
		this.activity = activity;
		this.vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
	}
	
	/**
	 * Cache for findSdPath: an empty string means no card directory has been found yet.
	 */
	private String sdPath = "";
	boolean busy = false;
	
	/**
	 * 产生指定长度的随机数字，返回16进制构成的字符串
	 * @param length 随机数字长度
	 * @return 16进制的随机数字串
	 */
	private String randomHex(int length) {
		// Each draw is 0 to 15, so Integer.toHexString yields exactly one digit; for example draws
		// 10 and 3 build "a3", which becomes "A3".
		Random rd = new SecureRandom();
		String result = "";

		for (int i = 0; i < length; i++) {
			int k = rd.nextInt(16);
			String tem = Integer.toHexString(k);
			tem = tem.substring(0, 1);
			result += tem;
		}

		return result.toUpperCase();
	}
	
	/**
	 * Created only by a "first" step and reused by the matching "second" step; if "second" runs
	 * with no earlier "first", the null icCommon or tranInfo throws and the catch reports -999.
	 */
	private  ICTranInfo tranInfo = null;
	private  SeCommInfo seCommInfo = null;
	private  ICCommon icCommon = null;
	/**
	 * Kept as strings from the last successful "first" step and parsed with BigDecimal in the
	 * "second" step to rebuild the SHA-1 input; the "0" defaults keep that parsing from failing.
	 */
	private  String lastEcBalance ="0";
	private  String lastEcBl ="0";
	private  String lastEcstLimit = "0";
	
	private Vibrator vibrator;
	private void vibrateIfNfc(SpecailCardType type) {
		// Vibrates for 150 ms, but only for NFC.
		if(type==SpecailCardType.NFC)
			this.vibrator.vibrate(150);
	}
	
	/**
	 * 获取当前日期和时间
	 * @return 当前日期和时间，其中0为日期，1为时间
	 */
	private String[] getTrxDateTime() {
		// Date and time are both six digits, taken from a single Date so the two parts agree.
		SimpleDateFormat sdf_date = new SimpleDateFormat("yyMMdd");
		SimpleDateFormat sdf_time = new SimpleDateFormat("HHmmss");
		Date date = new Date();
		String[] dateStr = new String[2];
		dateStr[0] = sdf_date.format(date);
		dateStr[1] = sdf_time.format(date);
		return dateStr;
	}
	
	/**
	 * 获取SD卡路径
	 */
	private String findSdPath() { 
		// The mount table is scanned only while the cache is empty; after a hit, later calls
		// return the cached path without running mount.
		if ("".equals(sdPath)) {
			List<String> mountList = new ArrayList<String>();
			try {
				// Runs the mount command and reads its output line by line.
				Process process = Runtime.getRuntime().exec("mount");
				InputStream inputStream = process.getInputStream();
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String line;
				while ((line = bufferedReader.readLine()) != null) {
					// Lines mentioning secure or asec are skipped before the filesystem checks.
					if (line.contains("secure") || line.contains("asec"))
						continue;
					// On a fat or fuse line, the second space-separated column is taken as the
					// mount point, e.g. "/dev/block/x /mnt/sdcard vfat rw" yields "/mnt/sdcard".
					if (line.contains("fat")) {
						String columns[] = line.split(" ");
						if (columns != null && columns.length > 1) {
							mountList.add(columns[1]);
						}
					} else if (line.contains("fuse")) {
						String columns[] = line.split(" ");
						if (columns != null && columns.length > 1) {
							mountList.add(columns[1]);
						}
					}
				}

				// The first mount point holding a .sys file whose name starts with MPAY becomes
				// sdPath; the candidates are checked in mount-table order.
				for (int i = 0; i < mountList.size(); i++) {
					File mountDir = new File(mountList.get(i));
					try {
						if (mountDir.exists()) {
							File[] files = mountDir.listFiles(new SysFileFilter(this));
							// If listFiles returns null, this throws; the inner catch logs it and
							// the loop moves on to the next mount point.
							if (files.length > 0) {
								for (File f : files) {
									if (f.getName().startsWith("MPAY")) {// 认为是SD卡路径
										sdPath = mountList.get(i);
										return sdPath;
									}
								}
							}
						}
					} catch (Exception e) {
						CoolPadState.log("SpecailCard error", e.toString());
					}
				}
			} catch (Exception e) {
				CoolPadState.log("SpecailCard error", e.toString());
			}
		}
		// When nothing matched, "" is returned and stays uncached, so the next call scans again.
		return sdPath;
	}
	
	/**
	 * 检查蓝牙是否可用，如果蓝牙可用则切换连接方式为蓝牙.
	 */
	private boolean checkBluetoothEnabled() {
		boolean bluetoothEnabled = false;
		// Only ever switches connectionMode to 2; an adapter that is off does not set it back to
		// 1.
		if (BlueToothConfig.mBluetoothAdapter.isEnabled()) { // 是否打开蓝牙
			bluetoothEnabled = true;
			connectionMode = 2;
		} else {
			bluetoothEnabled = false;
		}
		return bluetoothEnabled;
	}
	
	/**
	 * 查询卡片信息
	 */
	public String queryCardInfo(SpecailCardType type){
		// Result keys are the card fields on success, or cardErrorCode with cardErrorMsg: "-998"
		// when NFC is unavailable, "-999" on any exception, otherwise the card layer's result
		// code.
		Map<String,Object> retMap = new HashMap<String,Object>();
		try {
			ICTranInfo tranInfo = new ICTranInfo();
			SeCommInfo seCommInfo = new SeCommInfo();
			ICCommon icCommon = new ICCommon(seCommInfo);
			if(type==SpecailCardType.SD) {
				seCommInfo.setSeType(SeType.sdCard);// SD卡
				seCommInfo.setSDPath(this.findSdPath());
			}else if(type==SpecailCardType.NFC) {
				if(!this.isNfcAvailable()) {
					retMap.put("cardErrorCode", "-998");
					retMap.put("cardErrorMsg", activity.getString(R.string.nfc_error));
					
					return JSON.toJSONString(retMap);
				}
				
				seCommInfo.setSeType(SeType.NFC);// NFC卡
				seCommInfo.setM_tag(this.tag);
				// Closes the tag's connection if it is open before the transaction runs.
				this.closeNfcCard();
			}else if(type==SpecailCardType.DOVILA) {
				if(connectionMode ==1)//USB连接
					seCommInfo.setSeType(SeType.dovila);// USB连接
				else if(connectionMode ==2)//蓝牙连接
	                seCommInfo.setSeType(SeType.BLUETOOTH);// 蓝牙连接
			}else{
				// Reached for a null type as well, since a null matches no branch; the catch turns
				// it into "-999".
				throw new Exception();
			}
			
			tranInfo.m_TrxType = TrxType.INQ_CARD;
			tranInfo.m_TrxPhase = TrxPhase.FIRST_CALL;
			String[] tradeDate = this.getTrxDateTime();
			tranInfo.m_TrxDate = tradeDate[0];
			tranInfo.m_TrxTime = tradeDate[1];

			icCommon.doConfigTrans(tranInfo,activity);
			if (icCommon.getTrxRslt() != 0) {
				retMap.put("cardErrorCode", icCommon.getTrxRslt() + "");
				// A blank message from the card layer is replaced by a fixed fallback text.
				if("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim()))
					retMap.put("cardErrorMsg", "查询卡片信息出错");
				else
					retMap.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
			} else {
				retMap.put("PanSeqNo", icCommon.getStrPanSeqNo());
				// Strips letters from the account number, e.g. "6222F" becomes "6222".
				retMap.put("AppAccno",icCommon.getStrAppAccno().replaceAll("[A-Za-z]+", ""));
				retMap.put("ECBalance", icCommon.getStrECBalance());
				retMap.put("ECSTLimit", icCommon.getStrECSTLimit());
				retMap.put("ECBL", icCommon.getStrECBL());
				retMap.put("ECRT", icCommon.getStrECRT());
				retMap.put("ExpirationDate", icCommon.getStrExpirationDate());
				retMap.put("CardLogo", icCommon.getCardLogo());
				
				this.vibrateIfNfc(type);
			}

			// Only reached on the normal path; an exception skips EndICService.
			icCommon.EndICService();
		} catch (Exception e) {
			CoolPadState.log("SpecailCard error", e.toString());
			retMap.put("cardErrorCode", "-999");
			retMap.put("cardErrorMsg", "查询卡片信息出错");
		}
		return JSON.toJSONString(retMap);
	}

	
	
	/**
	 * 查询交易明细
	 */
	public String queryTradeList(SpecailCardType type,HashMap<String,String> paramMap){
		ArrayList<Map<String,String>> detailList = new ArrayList<Map<String,String>>();
		Map<String,Object> retMap = new HashMap<String,Object>();
		
		try {
			SimpleDateFormat ArpSdf = new SimpleDateFormat("yyyyMMdd");
			// Both bounds must be yyyyMMdd; a missing key or bad format throws and gives "-999".
			Date arpStartDate = ArpSdf.parse(paramMap.get("startDate"));
			Date arpEndDate = ArpSdf.parse(paramMap.get("endDate"));
			
			// Card log dates carry a two-digit year, so they use a separate format.
			SimpleDateFormat logSdf = new SimpleDateFormat("yyMMdd");
			
			ICTranInfo tranInfo = new ICTranInfo();
			SeCommInfo seCommInfo = new SeCommInfo();
			ICCommon icCommon = new ICCommon(seCommInfo);
			if(type==SpecailCardType.SD) {
				seCommInfo.setSeType(SeType.sdCard);// SD卡
				seCommInfo.setSDPath(this.findSdPath());
			}else if(type==SpecailCardType.NFC) {
				if(!this.isNfcAvailable()) {
					retMap.put("cardErrorCode", "-998");
					retMap.put("cardErrorMsg", activity.getString(R.string.nfc_error));
					
					return JSON.toJSONString(retMap);
				}
				
				seCommInfo.setSeType(SeType.NFC);// NFC卡
				seCommInfo.setM_tag(this.tag);
				this.closeNfcCard();
			}else if(type==SpecailCardType.DOVILA) {
				if(connectionMode ==1){//USB连接
					seCommInfo.setSeType(SeType.dovila);// USB连接
				}else if(connectionMode ==2){//蓝牙连接
	                seCommInfo.setSeType(SeType.BLUETOOTH);// 蓝牙连接
				}
			}else{
				throw new Exception();
			}
			
			tranInfo.m_TrxType = TrxType.INQ_TRADE_DETAIL;
			tranInfo.m_TrxPhase = TrxPhase.FIRST_CALL;
			String[] tradeDate = this.getTrxDateTime();
			tranInfo.m_TrxDate = tradeDate[0];
			tranInfo.m_TrxTime = tradeDate[1];
			
			icCommon.doConfigTrans(tranInfo,activity);
			if (icCommon.getTrxRslt() == 0) {
				int logNum = icCommon.getLogNum();
				for (int i = 0; i < logNum; i++) {
					String logDateStr = icCommon.getStrLogTrxDate()[i];
					Date logDate = logSdf.parse(logDateStr);
					// Inclusive range check: a log date d is kept when start <= d <= end; indexPos
					// keeps the card's own log index, so filtered-out entries leave gaps.
					if ((logDate.before(arpEndDate) && logDate.after(arpStartDate)) || logDate.equals(arpStartDate) || logDate.equals(arpEndDate)) {
						Map<String,String> m = new HashMap<String,String>();
						m.put("indexPos",i+"");
						m.put("LogATC", icCommon.getStrLogATC()[i]);
						m.put("LogAuthAmt", icCommon.getStrLogAuthAmt()[i]);
						m.put("LogCounCode", icCommon.getStrLogCounCode()[i]);
						m.put("LogTrxType", icCommon.getStrLogTrxType()[i]);
						m.put("LogMerchant", icCommon.getStrLogMerchant()[i].trim());
						m.put("LogTrxCurr", icCommon.getStrLogTrxCurr()[i]);
						m.put("LogTrxDate", icCommon.getStrLogTrxDate()[i]);
						m.put("LogTrxTime", icCommon.getStrLogTrxTime()[i]);
						m.put("LogOtherAmt", icCommon.getStrLogOtherAmt()[i]);
						detailList.add(m);
					}
				}
				// An empty list is returned when no log entry falls in the range.
				retMap.put("iDetailList", detailList);
				this.vibrateIfNfc(type);
			} else {
				retMap.put("cardErrorCode", icCommon.getTrxRslt() + "");
				if("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim()))
					retMap.put("cardErrorMsg", "查询交易明细出错");
				else
					retMap.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
			}

			icCommon.EndICService();
		} catch (Exception e) {
			CoolPadState.log("SpecailCard error", e.toString());
			retMap.put("cardErrorCode", "-999");
			retMap.put("cardErrorMsg", "查询交易明细出错");
		}
		return JSON.toJSONString(retMap);
	}
	
	//--------------------nfc---------------------------------------------------------//
	/**
	 * 判断NFC功能是否可用
	 */
	public boolean isNfcAvailable() {
		// 安卓版本低于2.3.3时不可用
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
			return false;
		}
		// 判断手机是否支持NFC功能
		if (!ICBCApplication.getInstance().getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)) {
			return false;
		}
		// 判断手机系统是否开启了NFC功能
		NfcAdapter adapter = ((NfcManager) ICBCApplication.getInstance().getSystemService(Context.NFC_SERVICE)).getDefaultAdapter();
		if (adapter == null || (!adapter.isEnabled())) {
			return false;
		}
		return true;
	}
	
	/**
	 * 圈存
	 */
	public String loadEcPurse(SpecailCardType type,HashMap<String,String> paramMap){
		Map<String,Object> retMap = new HashMap<String,Object>();
		
		try {
			// The step selects the phase; any other step value, or none, returns "{}".
			if("first".equals(paramMap.get("step"))) {
				tranInfo = new ICTranInfo();
				seCommInfo = new SeCommInfo();
				icCommon = new ICCommon(seCommInfo);
				
				if(type==SpecailCardType.SD) {
					seCommInfo.setSeType(SeType.sdCard);// SD卡
					seCommInfo.setSDPath(this.findSdPath());
				}else if(type==SpecailCardType.NFC) {
					if(!this.isNfcAvailable()) {
						retMap.put("cardErrorCode", "-998");
						retMap.put("cardErrorMsg", activity.getString(R.string.nfc_error));
						
						return JSON.toJSONString(retMap);
					}
					
					seCommInfo.setSeType(SeType.NFC);// NFC卡
					seCommInfo.setM_tag(this.tag);
					this.closeNfcCard();
				}else if(type==SpecailCardType.DOVILA) {
					if(connectionMode ==1)//USB连接
						seCommInfo.setSeType(SeType.dovila);// USB连接
					else if(connectionMode ==2)//蓝牙连接
		                seCommInfo.setSeType(SeType.BLUETOOTH);// 蓝牙连接
				}else{
					throw new Exception();
				}
				
				
				
				// Caller-supplied date and time are used as a pair; if either is missing, both
				// come from the current clock.
				String[] tradeDate ;
				try{
					tradeDate = new String[]{paramMap.get("dateStr_a"),paramMap.get("dateStr_b")};
				}catch(Exception e){
					tradeDate = this.getTrxDateTime();
				}
				if(tradeDate[0]==null||tradeDate[1]==null){
					tradeDate = this.getTrxDateTime();
				}
				tranInfo.m_TrxType = TrxType.CARD_STORAGE;
				tranInfo.m_TrxPhase = TrxPhase.FIRST_CALL;
				tranInfo.m_TrxDate = tradeDate[0];
				tranInfo.m_TrxTime = tradeDate[1];
				tranInfo.m_merchantName = "4943424320202020202020202020202020202020";// 固定送ICBC
																						// 20个字符
				tranInfo.m_AuthAmt = StringPadUtil.padLeft(paramMap.get("authAmt"), 12, "0");
				tranInfo.m_OtherAmt = "000000000000";
				// Eight-hex-digit unpredictable number for the card, echoed back as RandomNum for
				// the caller's later request.
				String randomStr = randomHex(8);
				tranInfo.m_RandomNum = randomStr;
				

				icCommon.doConfigTrans(tranInfo,activity);
				if (icCommon.getTrxRslt() != 0) {
					retMap.put("cardErrorCode", icCommon.getTrxRslt() + "");
					if("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim()))
						retMap.put("cardErrorMsg", "圈存出错");
					else
						retMap.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
				} else {
					retMap.put("PanSeqNo", icCommon.getStrPanSeqNo());
					retMap.put("AppAccno",icCommon.getStrAppAccno().replaceAll("[A-Za-z]+", ""));
					retMap.put("ECBalance", icCommon.getStrECBalance());
					// Saved for the "second" step, which hashes these values.
					this.lastEcBalance = icCommon.getStrECBalance();
					retMap.put("ECBL", icCommon.getStrECBL());
					this.lastEcBl = icCommon.getStrECBL();
					retMap.put("ECRT", icCommon.getStrECRT());
					retMap.put("ECSTLimit", icCommon.getStrECSTLimit());
					retMap.put("ARQC", icCommon.getStrARQC());
					retMap.put("RandomNum", randomStr);
					retMap.put("ATC", icCommon.getStrATC());
					retMap.put("TradeDate", tradeDate[0]);
					retMap.put("CVR", icCommon.getStrCVR());
					retMap.put("TVR", icCommon.getStrTVR());
					retMap.put("AIP", icCommon.getStrAIP());
					retMap.put("ExpirationDate", icCommon.getStrExpirationDate());
					// TradeIndex is a fresh random value and does not come from the card.
					retMap.put("TradeIndex", randomHex(6));
					retMap.put("AuthAmt", paramMap.get("authAmt"));
				}
			}else if("second".equals(paramMap.get("step"))){
				
				String authAmt = StringPadUtil.padLeft(paramMap.get("authAmt"), 12, "0");
				
				String availableAmt = StringPadUtil.padLeft(paramMap.get("availableAmt"), 12, "0");
				if(availableAmt ==null)
					availableAmt ="0";
				
	            String infoSHA1 = paramMap.get("infoSHA1");  
	            if(infoSHA1==null)
	            	infoSHA1="";
				// The second call goes ahead only if SHA-1 over the saved balance and ECBL plus
				// the issuer script matches infoSHA1; toPlainString drops leading zeros, so
				// "000000001000", "5000" and script "AB" hash "10005000AB".
				BigDecimal lastEcBalanceDecimal = new BigDecimal(lastEcBalance);
				BigDecimal lastEcBlDecimal = new BigDecimal(lastEcBl);
				BigDecimal lastAuthAmtDecimal = lastEcBlDecimal.subtract(lastEcBalanceDecimal);
				BigDecimal lastAvailableAmtDecimal = new BigDecimal(availableAmt);
				BigDecimal lastAuthAmt = new BigDecimal(authAmt);
				
				String actualSignStr = lastEcBalanceDecimal.toPlainString() + lastEcBlDecimal.toPlainString() + paramMap.get("issuerScript");
				String actualInfoSHA1 = Sha1Util.sha1Hex(actualSignStr);
				
				// Case-insensitive match; a missing infoSHA1 becomes "", which never equals a hex
				// digest.
				boolean infoSHA1Compare = actualInfoSHA1.equalsIgnoreCase(infoSHA1);
				
				if (infoSHA1Compare) {// 数据完整
					// Reuses the first call's tranInfo, so date, time and random number stay the
					// same, and takes CDOL2 from the same icCommon.
					tranInfo.m_TrxPhase = TrxPhase.SECOND_CALL;
					tranInfo.m_ARPC_RC = paramMap.get("arpcrc");
					tranInfo.m_ARPC = paramMap.get("arpc");
					tranInfo.m_IssueRsc = paramMap.get("issuerScript");
					tranInfo.m_AuthAmt = authAmt;
					tranInfo.m_cdol2 = icCommon.getStrCdol2();

					icCommon.doConfigTrans(tranInfo,activity);
					if (icCommon.getTrxRslt() != 0) {
						retMap.put("cardErrorCode", icCommon.getTrxRslt() + "");
						if("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim()))
							retMap.put("cardErrorMsg", "圈存出错");
						else
							retMap.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
					} else{
						retMap.put("SuccessFlag", "true");
					}
				} else {// 数据不一致
					// On a mismatch the card is not called again and only cardErrorMsg is set,
					// with no cardErrorCode.
					retMap.put("cardErrorMsg", "圈存数据异常");
				}
				
				// The session is ended whether or not the digest matched.
				icCommon.EndICService();
				
				// Unlike the "first" step, this vibrates whatever the result.
				this.vibrateIfNfc(type);
			}
			
		} catch (Exception e) {
			CoolPadState.log("SpecailCard error", e.toString());
			retMap.put("cardErrorCode", "-999");
			retMap.put("cardErrorMsg", "圈存出错");
		}	
		
		return JSON.toJSONString(retMap);
	}
		
	/**
	 * Looks up the reader adapter for the current tag, closes the card only if connected, and logs
	 * the ATR.
	 */
	public void closeNfcCard(){
		ISeAdapter iSeAdapter = ExtReaderFactory.getExtReaderAdapter(tag);
        if (iSeAdapter != null)  {
        	if (iSeAdapter.isCardConnected()) {
        		iSeAdapter.closeCard();        			
        	}
        	CoolPadState.log("Specailcard", iSeAdapter.cardATR());
        } else {
        	CoolPadState.log("Specailcard", "iSeAdapter==null");
        }
	}
	
	/**
	 * Same two-step flow as loadEcPurse with CARD_FETCH, except that the single-transaction limit
	 * is also saved and included in the hash.
	 */
	public String withdrawEcPurse(SpecailCardType type,HashMap<String,String> paramMap){
		Map<String,Object> retMap = new HashMap<String,Object>();
		
		try {

			if("first".equals(paramMap.get("step"))) {
				tranInfo = new ICTranInfo();
				seCommInfo = new SeCommInfo();
				icCommon = new ICCommon(seCommInfo);
				
				if(type==SpecailCardType.SD) {
					seCommInfo.setSeType(SeType.sdCard);// SD卡
					seCommInfo.setSDPath(this.findSdPath());
				}else if(type==SpecailCardType.NFC) {
					if(!this.isNfcAvailable()) {
						retMap.put("cardErrorCode", "-998");
						retMap.put("cardErrorMsg", activity.getString(R.string.nfc_error));
						
						return JSON.toJSONString(retMap);
					}
					
					seCommInfo.setSeType(SeType.NFC);// NFC卡
					seCommInfo.setM_tag(this.tag);
					this.closeNfcCard();
				}else if(type==SpecailCardType.DOVILA) {
					if(connectionMode ==1)//USB连接
						seCommInfo.setSeType(SeType.dovila);// USB连接
					else if(connectionMode ==2)//蓝牙连接
		                seCommInfo.setSeType(SeType.BLUETOOTH);// 蓝牙连接
				}else{
					throw new Exception();
				}
				
				String[] tradeDate ;
				try{
					tradeDate = new String[]{paramMap.get("dateStr_a"),paramMap.get("dateStr_b")};
				}catch(Exception e){
					tradeDate = this.getTrxDateTime();
				}
				if(tradeDate[0]==null||tradeDate[1]==null){
					tradeDate = this.getTrxDateTime();
				}
				tranInfo.m_TrxType = TrxType.CARD_FETCH;
				tranInfo.m_TrxPhase = TrxPhase.FIRST_CALL;
				tranInfo.m_TrxDate = tradeDate[0];
				tranInfo.m_TrxTime = tradeDate[1];
				tranInfo.m_merchantName = "4943424320202020202020202020202020202020";// 固定送ICBC
																						// 20个字符
				tranInfo.m_AuthAmt = StringPadUtil.padLeft(paramMap.get("authAmt"), 12, "0");
				tranInfo.m_OtherAmt = "000000000000";
				String randomStr = randomHex(8);
				tranInfo.m_RandomNum = randomStr;

				icCommon.doConfigTrans(tranInfo,activity);
				if (icCommon.getTrxRslt() != 0) {
					retMap.put("cardErrorCode", icCommon.getTrxRslt() + "");
					if("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim()))
						retMap.put("cardErrorMsg", "圈提出错");
					else
						retMap.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
				} else {
					retMap.put("PanSeqNo", icCommon.getStrPanSeqNo());
					retMap.put("AppAccno",icCommon.getStrAppAccno().replaceAll("[A-Za-z]+", ""));
					retMap.put("ECBalance", icCommon.getStrECBalance());
					this.lastEcBalance = icCommon.getStrECBalance();
					retMap.put("ECBL", icCommon.getStrECBL());
					this.lastEcBl = icCommon.getStrECBL();
					retMap.put("ECRT", icCommon.getStrECRT());
					retMap.put("ECSTLimit", icCommon.getStrECSTLimit());
					// Only withdrawals update lastEcstLimit; loads leave it at its earlier value.
					this.lastEcstLimit = icCommon.getStrECSTLimit();
					retMap.put("ARQC", icCommon.getStrARQC());
					retMap.put("RandomNum", randomStr);
					retMap.put("ATC", icCommon.getStrATC());
					retMap.put("TradeDate", tradeDate[0]);
					retMap.put("CVR", icCommon.getStrCVR());
					retMap.put("TVR", icCommon.getStrTVR());
					retMap.put("AIP", icCommon.getStrAIP());
					retMap.put("ExpirationDate", icCommon.getStrExpirationDate());
					retMap.put("TradeIndex", randomHex(6));
					retMap.put("AuthAmt", paramMap.get("authAmt"));
				}
			}else if("second".equals(paramMap.get("step"))){
				String infoSHA1= paramMap.get("infoSHA1");
				if(infoSHA1==null)
					infoSHA1="";
				boolean infoSHA1Compare = false;
				BigDecimal lastEcBalanceDecimal = new BigDecimal(lastEcBalance);
				BigDecimal lastEcBlDecimal = new BigDecimal(lastEcBl);
				BigDecimal lastEcstLimitDecimal = new BigDecimal(lastEcstLimit);
				
				// Input order is balance, ECBL, limit, script; e.g. "1000", "5000", "2000" and
				// script "AB" give "100050002000AB".
				String actualSignStr = lastEcBalanceDecimal.toPlainString() + lastEcBlDecimal.toPlainString() + lastEcstLimitDecimal.toPlainString()
						+ paramMap.get("issuerScript");
				String actualInfoSHA1 = Sha1Util.sha1Hex(actualSignStr);
				infoSHA1Compare = actualInfoSHA1.equalsIgnoreCase(infoSHA1);

				if (infoSHA1Compare) {// 数据完整
					tranInfo.m_TrxPhase = TrxPhase.SECOND_CALL;
					tranInfo.m_ARPC_RC = paramMap.get("arpcrc");
					tranInfo.m_ARPC = paramMap.get("arpc");
					tranInfo.m_IssueRsc = paramMap.get("issuerScript");
					tranInfo.m_AuthAmt = StringPadUtil.padLeft(paramMap.get("authAmt"), 12, "0");
					tranInfo.m_cdol2 = icCommon.getStrCdol2();

					icCommon.doConfigTrans(tranInfo,activity);
					if (icCommon.getTrxRslt() != 0) {
						retMap.put("cardErrorCode", icCommon.getTrxRslt() + "");
						if("".equals(icCommon.getErrMsg(icCommon.getTrxRslt()).trim()))
							retMap.put("cardErrorMsg", "圈提出错");
						else
							retMap.put("cardErrorMsg", icCommon.getErrMsg(icCommon.getTrxRslt()));
					} else{
						retMap.put("SuccessFlag", "true");
					}
				} else {// 数据不一致
					retMap.put("cardErrorMsg", "圈提数据异常");
				}
				
				icCommon.EndICService();
				
				this.vibrateIfNfc(type);
			}
			
		} catch (Exception e) {
			CoolPadState.log("SpecailCard error", e.toString());
			retMap.put("cardErrorCode", "-999");
			retMap.put("cardErrorMsg", "圈提出错");
		}	
		
		return JSON.toJSONString(retMap);
	}
	
	InitUtils initUtils;
	/**
	 * A handler on the main looper receives reader events; an existing InitUtils is released (its
	 * receiver unregistered) before a new one replaces it.
	 */
	public void initDovila(){
		DovilaHandler dovilaHandler = new DovilaHandler(this,activity.getMainLooper());
		try{
			if(initUtils==null){
				initUtils = new InitUtils(this.activity,dovilaHandler);
			}else{
				this.releaseDovila();
				initUtils = new InitUtils(this.activity,dovilaHandler);
			}
		}catch(Exception e){
			CoolPadState.log("dovila error", e.toString());
		}
	}
	
	/**
	 * Does nothing when nothing is initialised, so repeated calls are harmless.
	 */
	public void releaseDovila(){
		try{
			if(initUtils!=null){
				initUtils.unRegisteReceiver();
				initUtils = null;
			}
		}catch(Exception e){
			CoolPadState.log("dovila error", e.toString());
		}
	}
	
	/**
	 * Closes any open connection before creating a new BlueToothUtil; discovery starts only in
	 * mode 2, which may be left over from an earlier call even if the adapter is now off.
	 */
	public void startBluetooth() {
		checkBluetoothEnabled();
		BlueToothUtil.closeBluetoothConnection();
		bluetoothUtil = new BlueToothUtil(this.activity, new BlueToothHandler(this));
		if (connectionMode == 2) {
			BlueToothUtil.startDiscovery();
		}
	}
	/**
	 * Errors while closing are logged and not thrown.
	 */
	public void closeBluetooth() {
		try{
			BlueToothUtil.closeBluetoothConnection();
		}catch(Exception e){
			CoolPadState.log("SpecailCard error", e.toString());
		}
	}
	
}
