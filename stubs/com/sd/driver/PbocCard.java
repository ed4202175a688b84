// Stand-in for the secure element on the SD vendors' cards (G&D, EP, TY) and for a contactless
// card at the NFC reader: a simulated PBOC debit card with electronic cash. It holds its own data
// (PAN, track 2, expiry, EC balance and limits, a transaction log, the issuer key of its
// cryptograms) and computes each answer from the APDU it is given. Its SD drivers (SdDriverChannel,
// SDCardJNI, the EP natives) pass it the vendors' common frame: SSC(2) OP(2) LEN(2) DATA LRC,
// answered by SSC STATUS(2) LEN(2) DATA LRC.
package com.sd.driver;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PbocCard {
  /** The card in the SD slot; null when no card is in it. */
  public static PbocCard slot = new PbocCard();
  /** The contactless card held to the phone's NFC reader; null when none is. */
  public static PbocCard field = new PbocCard();

  /** The issuer's key of this card (double-length 3DES), shared with the issuer host. */
  public static final String ISSUER_KEY = "404142434445464748494A4B4C4D4E4F";

  static final String AID = "A000000333010101";
  /** The card manager (issuer security domain) of the card's GlobalPlatform side. */
  static final String CM_AID = "A000000003000000";
  static final String PAN = "6222021001001234567";
  public static final String ATR = "3B6D000080318065B0831100C883009000";
  static final String AIP = "7C00";
  static final String CVR = "03A00000";
  static final String LOG_FORMAT = "9A039F21039F02069F03069F1A025F2A029F4E149C019F3602";
  static final String CDOL1 = "9F02069F03069F1A0295055F2A029A039C019F37049F21039F4E14";

  /** Blocked application: SELECT is refused with 6A81. */
  public boolean blocked = false;
  long balance = 10000;
  long balanceLimit = 100000;
  long singleLimit = 100000;
  long resetThreshold = 0;
  int atc = 3;
  int onlineAtc = 3;
  long freeSpace = 0x8000;
  int secureChannelCounter = 1;
  /** Log records, newest first, each laid out by LOG_FORMAT. */
  final List<String> log = new ArrayList<String>();

  private boolean powered = false;
  private String arqc = null;
  private String cdol1Data = null;
  private boolean issuerAuthenticated = false;

  public PbocCard() {
    log.add(logRecord("241105", "093015", 2000, 0x63, "ICBC", 2));
    log.add(logRecord("240320", "141500", 5000, 0x60, "LOAD", 1));
    log.add(logRecord("240115", "101010", 1000, 0x63, "ICBC", 0));
  }

  private static String logRecord(String date, String time, long amt, int type, String merchant, int logAtc) {
    StringBuilder m = new StringBuilder(hex(merchant.getBytes()));
    while (m.length() < 40) {
      m.append("20");
    }
    return date + time + amount(amt) + amount(0) + "0156" + "0156" + m + hex2(type) + String.format("%04X", logAtc);
  }

  // ---- frame of the SD drivers ----

  /** Answers one driver frame (without the 32-byte prefix). */
  public byte[] frame(byte[] req, int len) {
    int op = ((req[2] & 0xff) << 8) | (req[3] & 0xff);
    int dataLen = ((req[4] & 0xff) << 8) | (req[5] & 0xff);
    byte lrc = 0;
    for (int i = 0; i < 6 + dataLen; i++) {
      lrc ^= req[i];
    }
    byte[] data = new byte[dataLen];
    System.arraycopy(req, 6, data, 0, dataLen);
    int status = 0;
    byte[] out = new byte[0];
    if (6 + dataLen >= len || lrc != req[6 + dataLen]) {
      status = 1;
    } else if (op == 0x0101) {
      powered = false;
    } else if (op == 0x0102) {
      out = new byte[] {0, 2};
    } else if (op == 0x0103) {
      powered = true;
      out = bytes(ATR);
    } else if (op == 0x0104) {
      out = powered ? bytes(apdu(hex(data))) : new byte[0];
      status = powered ? 0 : 2;
    } else if (op == 0x0001) {
      out = bytes(AID);
    } else if (op != 0x0002 && op != 0x0003 && op != 0x0105) {
      status = 3;
    }
    byte[] resp = new byte[7 + out.length];
    resp[0] = req[0];
    resp[1] = req[1];
    resp[2] = (byte) (status >> 8);
    resp[3] = (byte) status;
    resp[4] = (byte) (out.length >> 8);
    resp[5] = (byte) out.length;
    System.arraycopy(out, 0, resp, 6, out.length);
    for (int i = 0; i < 6 + out.length; i++) {
      resp[6 + out.length] ^= resp[i];
    }
    return resp;
  }

  // ---- the PBOC application ----

  /** Answers a command APDU (hex) with data and status word (hex). */
  public String apdu(String c) {
    int cla = Integer.parseInt(c.substring(0, 2), 16);
    int ins = Integer.parseInt(c.substring(2, 4), 16);
    int p1 = Integer.parseInt(c.substring(4, 6), 16);
    int p2 = Integer.parseInt(c.substring(6, 8), 16);
    String data = c.length() > 10 ? c.substring(10, 10 + 2 * Integer.parseInt(c.substring(8, 10), 16)) : "";
    if (ins == 0xA4) {
      return select(data);
    } else if (cla == 0x80 && ins == 0xA8) {
      // PDOL: 9F7A(1) 9F02(6) 5F2A(2) in template 83
      if (!data.startsWith("8309") || data.length() != 22) {
        return "6700";
      }
      issuerAuthenticated = false;
      arqc = null;
      return "800A" + AIP + "08010100" + "10010200" + "9000";
    } else if (ins == 0xB2) {
      return readRecord(p2 >> 3, p1);
    } else if (cla == 0x80 && ins == 0xCA) {
      String r = getData(String.format("%02X%02X", p1, p2));
      // an Le other than 00 that is not the length of the answer: 6C and the right length
      int le = c.length() == 10 ? Integer.parseInt(c.substring(8), 16) : 0;
      return le == 0 || r.length() == 4 || le == r.length() / 2 - 2 ? r : String.format("6C%02X", r.length() / 2 - 2);
    } else if (cla == 0x80 && ins == 0xAE) {
      return generateAc(p1, data);
    } else if (ins == 0x82) {
      return externalAuthenticate(data);
    } else if (cla == 0x80 && ins == 0x50) {
      return initializeUpdate(data);
    } else if (cla == 0x80 && ins == 0xF2) {
      // GET STATUS of the applications: length, AID, life cycle (selectable), privileges
      return p1 == 0x40 ? "08" + AID + "07" + "00" + "9000" : "6A88";
    } else if (cla == 0x04 && ins == 0xDA) {
      return putData(c.substring(0, 10), String.format("%02X%02X", p1, p2), data);
    }
    return "6D00";
  }

  private String select(String name) {
    if (name.equals(CM_AID)) {
      return tlv("6F", tlv("84", CM_AID) + tlv("A5", tlv("9F65", "FF"))) + "9000";
    }
    if (blocked) {
      return "6A81";
    }
    if (name.length() < 10 || !(name.startsWith(AID) || AID.startsWith(name))) {
      return "6A82";
    }
    String a5 = tlv("50", hex("PBOC DEBIT".getBytes())) + tlv("87", "01") + tlv("9F38", "9F7A019F02065F2A02")
        + tlv("5F2D", "7A68") + tlv("BF0C", tlv("9F4D", "0B0A"));
    return tlv("6F", tlv("84", name) + tlv("A5", a5)) + "9000";
  }

  private String readRecord(int sfi, int rec) {
    String r = null;
    if (sfi == 1 && rec == 1) {
      r = tlv("57", PAN + "D3012220" + "0000012345" + "F") + tlv("5F20", hex("ZHANG SAN    ".getBytes()));
    } else if (sfi == 2 && rec == 1) {
      r = tlv("5A", PAN + "F") + tlv("5F24", "301231") + tlv("5F25", "200101") + tlv("5F34", "01")
          + tlv("5F28", "0156") + tlv("5F30", "0220");
    } else if (sfi == 2 && rec == 2) {
      r = tlv("8C", CDOL1) + tlv("8D", "8A02" + CDOL1) + tlv("9F08", "0030");
    } else if (sfi == 11 && rec >= 1 && rec <= log.size()) {
      return log.get(rec - 1) + "9000";
    }
    return r == null ? "6A83" : tlv("70", r) + "9000";
  }

  private String getData(String tag) {
    String v = tag.equals("9F79") ? amount(balance) : tag.equals("9F77") ? amount(balanceLimit)
        : tag.equals("9F78") ? amount(singleLimit) : tag.equals("9F6D") ? amount(resetThreshold)
        : tag.equals("9F13") ? String.format("%04X", onlineAtc) : tag.equals("9F36") ? String.format("%04X", atc)
        : tag.equals("9F4F") ? LOG_FORMAT : tag.equals("0042") ? hex("ICBC".getBytes())
        : tag.equals("FF21") ? String.format("%08X", freeSpace) : null;
    return v == null ? "6A88" : tlv(tag.replaceFirst("^00", ""), v) + "9000";
  }

  /** P1 80: ARQC over the CDOL1 data; then 40 (TC) or 00 (AAC) over the CDOL2 data. */
  private String generateAc(int p1, String data) {
    int type = p1 & 0xC0;
    String cid;
    if (arqc == null) {
      if (data.length() != 2 * 0x34) {
        return "6700";
      }
      atc++;
      cdol1Data = data;
      cid = "80";
    } else {
      if (data.length() != 2 * 0x36) {
        return "6700";
      }
      cid = type == 0x40 && issuerAuthenticated ? "40" : "00";
      if (cid.equals("40")) {
        onlineAtc = atc;
        // the log keeps 9A 9F21 9F02 9F03 9F1A 5F2A 9F4E 9C 9F36 of the transaction
        String d = cdol1Data;
        log.add(0, d.substring(42, 48) + d.substring(58, 64) + d.substring(0, 28) + d.substring(38, 42)
            + d.substring(64, 104) + d.substring(48, 50) + String.format("%04X", atc));
      }
    }
    // The cryptogram is keyed with the issuer key itself, while a PBOC card keys it with a session
    // key derived from its ATC, so the values differ from a real card's.
    String ac = mac(data + AIP + String.format("%04X", atc) + CVR);
    if (cid.equals("80")) {
      arqc = ac;
    }
    return "8012" + cid + String.format("%04X", atc) + ac + "070101" + CVR + "9000";
  }

  /** Diversification data, key information, sequence counter, card challenge and card cryptogram. */
  private String initializeUpdate(String hostChallenge) {
    if (hostChallenge.length() != 16) {
      return "6700";
    }
    String counter = String.format("%04X", secureChannelCounter++);
    // The card cryptogram here is a MAC under the static issuer key, while an SCP02 card (key
    // information 2002) computes it with a session key derived from the sequence counter.
    String cardChallenge = mac(hostChallenge + counter).substring(0, 12);
    return "0000" + PAN.substring(0, 16) + "2002" + counter + cardChallenge
        + mac(hostChallenge + counter + cardChallenge) + "9000";
  }

  private String externalAuthenticate(String data) {
    if (arqc == null || data.length() != 20) {
      return "6985";
    }
    issuerAuthenticated = data.substring(0, 16).equals(arpc(arqc, data.substring(16)));
    return issuerAuthenticated ? "9000" : "6300";
  }

  /** PUT DATA of the EC balance (9F79) or limits, with the issuer's MAC over header, ATC, ARQC and value. */
  private String putData(String header, String tag, String data) {
    if (!issuerAuthenticated || data.length() != 20) {
      return "6985";
    }
    String value = data.substring(0, 12);
    if (!data.substring(12).equals(scriptMac(header, String.format("%04X", atc), arqc, value))) {
      return "6988";
    }
    long v = Long.parseLong(value);
    if (tag.equals("9F79")) {
      if (v > balanceLimit) {
        return "6A80";
      }
      balance = v;
    } else if (tag.equals("9F77")) {
      balanceLimit = v;
    } else if (tag.equals("9F78")) {
      singleLimit = v;
    } else if (tag.equals("9F6D")) {
      resetThreshold = v;
    } else {
      return "6A88";
    }
    return "9000";
  }

  // ---- issuer side of the shared key (the bank host's part) ----

  /** ARPC = 3DES(key, ARQC xor (ARC || 00..)). */
  public static String arpc(String arqc, String arc) {
    byte[] b = bytes(arqc);
    byte[] r = bytes(arc);
    b[0] ^= r[0];
    b[1] ^= r[1];
    return hex(des(Cipher.ENCRYPT_MODE, b));
  }

  /** First 4 bytes of the MAC of an issuer script command. */
  public static String scriptMac(String header, String atc, String arqc, String value) {
    return mac(header + atc + arqc + value).substring(0, 8);
  }

  /** 3DES CBC-MAC with ISO 9797-1 padding method 2. */
  static String mac(String hexData) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] d = bytes(hexData);
    out.write(d, 0, d.length);
    out.write(0x80);
    while (out.size() % 8 != 0) {
      out.write(0);
    }
    byte[] enc = des(Cipher.ENCRYPT_MODE, out.toByteArray());
    return hex(enc).substring(enc.length * 2 - 16);
  }

  private static byte[] des(int mode, byte[] data) {
    try {
      String k = ISSUER_KEY + ISSUER_KEY.substring(0, 16);
      Cipher c = Cipher.getInstance("DESede/CBC/NoPadding");
      c.init(mode, new SecretKeySpec(bytes(k), "DESede"), new IvParameterSpec(new byte[8]));
      return c.doFinal(data);
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  // ---- encodings ----

  static String amount(long fen) {
    return String.format("%012d", fen);
  }

  static String tlv(String tag, String value) {
    int n = value.length() / 2;
    return tag + (n > 127 ? "81" : "") + hex2(n) + value;
  }

  static String hex2(int b) {
    return String.format("%02X", b & 0xff);
  }

  public static String hex(byte[] b) {
    StringBuilder s = new StringBuilder();
    for (byte x : b) {
      s.append(hex2(x));
    }
    return s.toString();
  }

  public static byte[] bytes(String hex) {
    byte[] b = new byte[hex.length() / 2];
    for (int i = 0; i < b.length; i++) {
      b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return b;
  }
}
