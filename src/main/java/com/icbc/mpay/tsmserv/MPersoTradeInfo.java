/*
 * Builds and reads the GBK XML messages of a card personalization exchange with a TSM service,
 * keeping every message field as mutable state on one object. The constructor fills defaults and
 * picks a log directory. Callers then set fields and call one of three write methods, each of
 * which serializes a different subset of fields under APPROOT/PRIVATE into tsmPostXml. The reply
 * goes to parseMPersoXML, which copies TRANSOK, ERRMSG, SESSIONID, APDUFLAG and APDU back into
 * fields, so the parsed SESSIONID and APDU are what the next writeCmdReqXml sends. Writers and
 * parser all overwrite tsmPostXml, so it reflects only the latest call.
 */
package com.icbc.mpay.tsmserv;

import android.util.Xml;

import com.icbc.mpay.util.MPayLog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class MPersoTradeInfo {
	private String zoneNo;
	private String branchNo;
	private String tellerNo;
	/**
	 * The constructor does not set this, so it stays null until a reply containing TRANSOK is
	 * parsed or setTransOk is called.
	 */
	private String transOk;
	private String sessionId;
	private String errMsg;
	private String apduFlag ;
	private String apdu;
	private String resetAns ;
	private String extAppFlag ;
	private String persoChanel ;
	private String cardNo;
	private String chipType ;
	private String newCardFlag ;
	private String guomiFlag ;
	private String flag; // 指令flag|数据flag
	private String action; // 服务指令号
	private String resp; // APDU指令的响应结果
	private String cardKind; // 卡类型
	private String brand; // 卡品牌
	private String cardData; // 卡面板号
	private String cardType;
	private String pamid ;
	private String instanceId ;
	/**
	 * Holds whichever came last: a request built by a write method or the reply text passed to
	 * parseMPersoXML.
	 */
	private String tsmPostXml;
	/** 调用TSM服务返回信息 */
	private String tsmRespXml;
	/**
	 * The log directory is fixed once, at construction, from whatever getSDPath returned; an empty
	 * result is passed as is.
	 */
	private MPayLog log;
	private static String logTag = "MPersoTradeInfo";

	/**
	 * The log is created first, so every construction runs the external mount command. The other
	 * fields start as empty strings rather than null so the writers emit empty elements. The
	 * non-empty defaults (apduFlag "P", persoChanel "4", action "2", cardType "0") are sent
	 * unchanged unless a setter replaces them.
	 */
	public MPersoTradeInfo(String zoneNo,String branchNo,String tellerNo) {
		this.log = new MPayLog(getSDPath());
		this.zoneNo = zoneNo;
		this.branchNo = branchNo;
		this.tellerNo = tellerNo;
		this.sessionId = "" ;
		this.errMsg = "" ;
		this.apduFlag = "P" ;
		this.apdu = "" ;
		this.resetAns = "" ;
		this.extAppFlag = "" ;
		this.persoChanel = "4" ;
		this.cardNo = "" ;
		this.chipType = "" ;
		this.newCardFlag = "" ;
		this.guomiFlag = "" ;
		this.flag = "" ;
		this.action = "2" ;
		this.resp = "" ;
		this.cardKind = "" ;
		this.brand = "" ;
		this.cardData = "" ;
		this.cardType = "0" ;
		this.pamid = "";
		this.instanceId = "";
	}

	/**
	 * 获取指定的SD卡路径
	 * @return String SD卡路径
	 */
	private String getSDPath() {
		// Runs the system "mount" command and collects candidate mount points. It returns the
		// first one that holds either marker file, or "" when none matches.
		List<String> list = new ArrayList<String>();
		String commond = "mount";
		String res = "";
		try {
			boolean flag = "".equals("") ;
			if(flag){
				Runtime rst = Runtime.getRuntime();
				Process pcs = rst.exec(commond);
				InputStream ins = pcs.getInputStream();
				InputStreamReader isr = new InputStreamReader(ins);
				BufferedReader bir = new BufferedReader(isr);
				String line = null;
				while ((line = bir.readLine()) != null) {
					// Lines mentioning secure or asec mounts are dropped before the filesystem
					// checks, even if they also contain "fat" or "fuse".
					if (line.contains("secure"))
						continue;
					if (line.contains("asec"))
						continue;
					// "fat" also matches "vfat". The second space-separated token is taken as the
					// mount point; for example, "/dev/block/vold/179:1 /mnt/sdcard vfat rw 0 0"
					// yields "/mnt/sdcard".
					if (line.contains("fat")) {
						String columns[] = line.split(" ");
						if (columns != null && columns.length > 1) {
							list.add(columns[1]);
						}
					} else if (line.contains("fuse")) {
						String columns[] = line.split(" ");
						if (columns != null && columns.length > 1) {
							list.add(columns[1]);
						}
					}
				}
				// Candidates are tried in the order mount printed them. The first whose directory
				// contains MPAY_SSD.sys or MPAYSSD0.sys wins, and later matches are ignored.
				for (int i = 0; i < list.size(); i++) {
					File fFile = new File(
							list.get(i).concat(File.separator)
									.concat("MPAY_SSD.sys"));
					File cFile = new File(
							list.get(i).concat(File.separator)
									.concat("MPAYSSD0.sys"));
					if (fFile.exists() || cFile.exists()) {
						res = list.get(i);
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		// Gives "" when nothing matched and also when any exception occurred, including failure to
		// start the process; callers cannot tell these cases apart.
		return res;
	}

	public String getAction() {
		return action;
	}

	public String getApdu() {
		return apdu;
	}

	public String getApduFlag() {
		return apduFlag;
	}

	public String getBranchNo() {
		return branchNo;
	}

	public String getBrand() {
		return brand;
	}

	public String getCardData() {
		return cardData;
	}

	public String getCardKind() {
		return cardKind;
	}

	public String getCardNo() {
		return cardNo;
	}

	public String getCardType() {
		return cardType;
	}

	public String getChipType() {
		return chipType;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public String getExtAppFlag() {
		return extAppFlag;
	}

	public String getFlag() {
		return flag;
	}

	public String getGuomiFlag() {
		return guomiFlag;
	}

	public String getInstanceId() {
		return instanceId;
	}

	public String getNewCardFlag() {
		return newCardFlag;
	}

	public String getPamid() {
		return pamid;
	}

	public String getPersoChanel() {
		return persoChanel;
	}

	public String getResetAns() {
		return resetAns;
	}

	public String getResp() {
		return resp;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getTellerNo() {
		return tellerNo;
	}

	public String getTransOk() {
		return transOk;
	}

	public String getTsmPostXml() {
		return tsmPostXml;
	}

	public String getTsmRespXml() {
		return tsmRespXml;
	}

	public String getZoneNo() {
		return zoneNo;
	}

	/**
	 * 解析perso返回报文,
	 * 
	 * @param tsmPostXml
	 *            perso返回报文
	 */
	public void parseMPersoXML(String tsmPostXml) {
		// The reply replaces any request previously built into tsmPostXml. On null input the field
		// becomes null and the getBytes call below throws NullPointerException, which is not
		// caught.
		this.tsmPostXml = tsmPostXml;
		String tagName = null;
		XmlPullParser parser = null;
		int eventType;
		try {
			XmlPullParserFactory fac = XmlPullParserFactory.newInstance();
			// The text is encoded as GBK and the parser is told GBK, so bytes and decoding agree.
			// String.getBytes replaces characters that GBK cannot represent with '?'.
			ByteArrayInputStream inputStream = new ByteArrayInputStream(
					tsmPostXml.getBytes(Charset.forName("GBK")));
			parser = fac.newPullParser();
			parser.setInput(inputStream, "GBK");
			eventType = parser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					// Tag names are compared case-sensitively and at any nesting depth, so a
					// matching tag anywhere in the document updates the field.
					tagName = parser.getName();
					switch (eventType) {
					case XmlPullParser.START_TAG:
						// nextText reads the element's text and leaves the parser on its END_TAG.
						// If a tag repeats, the last value wins. Absent tags leave fields
						// unchanged, so apduFlag keeps its previous value, e.g. the default "P".
						if ("TRANSOK".equals(tagName)) {
							transOk = parser.nextText();
							log.d(logTag, "transOk:" + transOk);
						} else if ("ERRMSG".equals(tagName)) {
							errMsg= parser.nextText();
							log.d(logTag, "ERRMSG:" + errMsg);
						} else if ("SESSIONID".equals(tagName)) {
							sessionId= parser.nextText();
							log.d(logTag, "sessionId:" + sessionId);
						} else if ("APDUFLAG".equals(tagName)) {
							apduFlag= parser.nextText();
							log.d(logTag, "apduFlag:" + apduFlag);
						} else if ("APDU".equals(tagName)) {
							apdu = parser.nextText();
							log.d(logTag, "apdu:" + apdu);
						}
					default:
						break;
					}
					// Advances to the next event. The loop ends at END_DOCUMENT or when one of the
					// catches below breaks out.
					eventType = parser.next();
				} catch (NumberFormatException e) {
					e.printStackTrace();
					// An I/O or number error stops the loop, keeping whatever fields were already
					// assigned.
					break;
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} catch (XmlPullParserException e) {
			// A malformed document, or nextText on an element that has child elements, also ends
			// parsing silently with partial results. Callers can only inspect the fields
			// afterwards.
			e.printStackTrace();
		}
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setApdu(String apdu) {
		this.apdu = apdu;
	}

	public void setApduFlag(String apduFlag) {
		this.apduFlag = apduFlag;
	}

	public void setBranchNo(String branchNo) {
		this.branchNo = branchNo;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public void setCardData(String cardData) {
		this.cardData = cardData;
	}

	public void setCardKind(String cardKind) {
		this.cardKind = cardKind;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public void setChipType(String chipType) {
		this.chipType = chipType;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public void setExtAppFlag(String extAppFlag) {
		this.extAppFlag = extAppFlag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public void setGuomiFlag(String guomiFlag) {
		this.guomiFlag = guomiFlag;
	}

	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	public void setNewCardFlag(String newCardFlag) {
		this.newCardFlag = newCardFlag;
	}

	public void setPamid(String pamid) {
		this.pamid = pamid;
	}

	public void setPersoChanel(String persoChanel) {
		this.persoChanel = persoChanel;
	}

	public void setResetAns(String resetAns) {
		this.resetAns = resetAns;
	}

	public void setResp(String resp) {
		this.resp = resp;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setTellerNo(String tellerNo) {
		this.tellerNo = tellerNo;
	}

	public void setTransOk(String transOk) {
		this.transOk = transOk;
	}

	public void setTsmPostXml(String tsmPostXml) {
		this.tsmPostXml = tsmPostXml;
	}

	public void setTsmRespXml(String tsmRespXml) {
		this.tsmRespXml = tsmRespXml;
	}

	public void setZoneNo(String zoneNo) {
		this.zoneNo = zoneNo;
	}

	/**
	 * 写APDU指令发送入参文件
	 */
	public void writeCmdReqXml() {
		// An empty namespace makes every element and attribute unprefixed.
		String namespace = "";
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			serializer.setOutput(stringWriter);
			// GBK is only written into the declaration, because the StringWriter stores
			// characters. The caller must encode the string as GBK for the bytes to match the
			// declaration.
			serializer.startDocument("GBK", true);
			serializer.startTag(namespace, "APPROOT");
			serializer.attribute(namespace, "from", "CTS");
			serializer.attribute(namespace, "to", "GTCG");
			serializer.attribute(namespace, "mode", "syn");
			serializer.startTag(namespace, "PRIVATE");
			serializer.startTag(namespace, "SESSIONID");
			// Appending "" turns a null field into the text "null" rather than passing null to the
			// serializer. This applies to every text element in all three writers.
			serializer.text(sessionId + "");
			serializer.endTag(namespace, "SESSIONID");
			serializer.startTag(namespace, "FLAG");
			serializer.text(flag + "");
			serializer.endTag(namespace, "FLAG");
			serializer.startTag(namespace, "APDU");
			// The apdu and sessionId sent here are normally the values the previous parseMPersoXML
			// stored; resp and flag must be set by the caller first.
			serializer.text(apdu + "");
			serializer.endTag(namespace, "APDU");
			serializer.startTag(namespace, "RESP");
			serializer.text(resp + "");
			serializer.endTag(namespace, "RESP");
			serializer.startTag(namespace, "CARDTYPE");
			serializer.text(cardType + "");
			serializer.endTag(namespace, "CARDTYPE");
			serializer.startTag(namespace, "PAMID");
			serializer.text(pamid + "");
			serializer.endTag(namespace, "PAMID");
			serializer.startTag(namespace, "INSTAID");
			serializer.text(instanceId + "");
			serializer.endTag(namespace, "INSTAID");
			serializer.startTag(namespace, "ZONENO");
			serializer.text(zoneNo + "");
			serializer.endTag(namespace, "ZONENO");
			serializer.endTag(namespace, "PRIVATE");
			serializer.endTag(namespace, "APPROOT");
			serializer.endDocument();
			// The result replaces tsmPostXml. Read it through getTsmPostXml before calling another
			// writer or parseMPersoXML.
			tsmPostXml = stringWriter.toString();
		} catch (Exception e) {
			// Writers surface any serializer failure as an unchecked exception, unlike the parser,
			// which swallows its errors.
			throw new RuntimeException(e);
		}
	}
	/**
	 * 写数据导入信息
	 */
	public void writeDataImpXml() {
		// Carries zone, branch, teller and card identity fields only; no session or APDU data is
		// included.
		String namespace = "";
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			serializer.setOutput(stringWriter);
			serializer.startDocument("GBK", true);
			serializer.startTag(namespace, "APPROOT");
			serializer.attribute(namespace, "from", "CTS");
			serializer.attribute(namespace, "to", "GTCG");
			serializer.attribute(namespace, "mode", "syn");
			serializer.startTag(namespace, "PRIVATE");
			serializer.startTag(namespace, "ZONENO");
			serializer.text(zoneNo + "");
			serializer.endTag(namespace, "ZONENO");
			serializer.startTag(namespace, "BRANCHNO");
			serializer.text(branchNo + "");
			serializer.endTag(namespace, "BRANCHNO");
			serializer.startTag(namespace, "TELLERNO");
			serializer.text(tellerNo + "");
			serializer.endTag(namespace, "TELLERNO");
			serializer.startTag(namespace, "CARDNO");
			serializer.text(cardNo + "");
			serializer.endTag(namespace, "CARDNO");
			serializer.startTag(namespace, "BRAND");
			serializer.text(brand + "");
			serializer.endTag(namespace, "BRAND");
			serializer.startTag(namespace, "CARDKIND");
			serializer.text(cardKind + "");
			serializer.endTag(namespace, "CARDKIND");
			serializer.startTag(namespace, "CARDDATA");
			serializer.text(cardData + "");
			serializer.endTag(namespace, "CARDDATA");
			serializer.endTag(namespace, "PRIVATE");
			serializer.endTag(namespace, "APPROOT");
			serializer.endDocument();
			// Overwrites tsmPostXml in the same way as the other writers.
			tsmPostXml = stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	/**
	 * 写perso入参文件
	 */
	public void writePersoReqXml() {
		// Builds the request that carries action (default "2") together with the teller and card
		// attributes, including resetAns and chipType.
		String namespace = "";
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter stringWriter = new StringWriter();
		try {
			serializer.setOutput(stringWriter);
			serializer.startDocument("GBK", true);
			serializer.startTag(namespace, "APPROOT");
			serializer.attribute(namespace, "from", "CTS");
			serializer.attribute(namespace, "to", "GTCG");
			serializer.attribute(namespace, "mode", "syn");
			serializer.startTag(namespace, "PRIVATE");
			serializer.startTag(namespace, "ACTION");
			serializer.text(action + "");
			serializer.endTag(namespace, "ACTION");
			serializer.startTag(namespace, "ZONENO");
			serializer.text(zoneNo + "");
			serializer.endTag(namespace, "ZONENO");
			serializer.startTag(namespace, "BRANCHNO");
			serializer.text(branchNo + "");
			serializer.endTag(namespace, "BRANCHNO");
			serializer.startTag(namespace, "TELLERNO");
			serializer.text(tellerNo + "");
			serializer.endTag(namespace, "TELLERNO");
			serializer.startTag(namespace, "RESETANS");
			serializer.text(resetAns + "");
			serializer.endTag(namespace, "RESETANS");
			serializer.startTag(namespace, "CARDNO");
			serializer.text(cardNo + "");
			serializer.endTag(namespace, "CARDNO");
			serializer.startTag(namespace, "CHIPTYPE");
			serializer.text(chipType + "");
			serializer.endTag(namespace, "CHIPTYPE");
			serializer.startTag(namespace, "NEWCARDFLAG");
			serializer.text(newCardFlag + "");
			serializer.endTag(namespace, "NEWCARDFLAG");
			serializer.startTag(namespace, "PERSOCHANEL");
			serializer.text(persoChanel + "");
			serializer.endTag(namespace, "PERSOCHANEL");
			serializer.startTag(namespace, "GUOMIFLAG");
			serializer.text(guomiFlag + "");
			serializer.endTag(namespace, "GUOMIFLAG");
			serializer.startTag(namespace, "EXTAPPFLAG");
			serializer.text(extAppFlag + "");
			serializer.endTag(namespace, "EXTAPPFLAG");
			serializer.startTag(namespace, "EXTAPPFLAG");
			serializer.text(extAppFlag + "");
			serializer.endTag(namespace, "EXTAPPFLAG");
			serializer.endTag(namespace, "PRIVATE");
			serializer.endTag(namespace, "APPROOT");
			serializer.endDocument();
			// Overwrites tsmPostXml in the same way as the other writers.
			tsmPostXml = stringWriter.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
