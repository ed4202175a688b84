/*
 * Parses a record stream like the one APDUPackage reads, but does so through a lowercase hex
 * string and produces APDUObj entries. It first skips a two-byte header and keeps response codes
 * exactly as they appear in the hex. The parsed list goes into a static field shared by every
 * instance; paresAPDU must run before compAPDU, which indexes into that list.
 */
package com.icbc.mpay.iccard;

import java.util.ArrayList;
import java.util.List;

public class APDUProcess {
  /**
   * Replaced wholesale by each paresAPDU call or by setApduList.
   */
  private static List apduList = new ArrayList();

  /**
   * Emits two lowercase characters per byte, zero-padded, so 0x0A becomes "0a"; a null input gives
   * "".
   */
  private String bytesToHexString(byte[] src) {
    StringBuffer stringBuilder = new StringBuffer();
    if (src != null) {
      for (int i = 0, length = src.length; i < length; i++) {
        if ((src[i] & 0xFF) < 0x10) {
          stringBuilder.append('0');
        }
        stringBuilder.append(Integer.toHexString(src[i] & 0xFF));
      }
    }
    return stringBuilder.toString();
  }

  public static List getApduList() {
    return apduList;
  }

  /**
   * Tracing 21 zero bytes: the header is skipped, then each 3-byte record has length 0 and count
   * 0, giving six empty entries.
   */
  public static void main(String[] args) {
    APDUProcess a = new APDUProcess();
    List l = a.paresAPDU(new byte[21]);
    l.size();
  }

  public static void setApduList(List apduList) {
    APDUProcess.apduList = apduList;
  }

  /**
   * Matching ignores case, so a stored "6a88" matches "6A88". Returns false when the entry has no
   * codes, and an index outside the list throws IndexOutOfBoundsException.
   */
  public boolean compAPDU(int i, String respCode) {
    boolean ret = false;
    String[] respCodes = ((APDUObj) apduList.get(i)).getRespCode();
    for (int j = 0; j < respCodes.length; j++) {
      if (respCode.equalsIgnoreCase(respCodes[j])) {
        ret = true;
        break;
      }
    }
    return ret;
  }

  /**
   * startIndex counts hex characters, so every byte step is doubled: the length takes 4 chars, the
   * count 2, and each code 4. For example, after the header, "0002" "80ca" "01" "9000" yields APDU
   * "80ca" with codes ["9000"].
   */
  public List paresAPDU(byte[] b) {
    int startIndex = 4, length, respCodeLength;
    String[] respCode;
    List list = new ArrayList();

    String hex = bytesToHexString(b);
    // header bytes are parsed but not used
    byte id = (byte) Integer.parseInt(hex.substring(0, 2), 16);
    byte len = (byte) Integer.parseInt(hex.substring(2, 4), 16);

    // Runs while more than one byte remains; a truncated record makes substring throw
    // StringIndexOutOfBoundsException.
    while (hex.length() > startIndex + 2) {
      length = Integer.parseInt(hex.substring(startIndex, startIndex + 2 + 2), 16);
      startIndex = startIndex + 2 + 2;
      String apdu = hex.substring(startIndex, length * 2 + startIndex);

      startIndex = startIndex + length * 2;
      respCodeLength = Integer.parseInt(hex.substring(startIndex, startIndex + 2), 16);
      startIndex = startIndex + 2;
      respCode = new String[respCodeLength];
      for (int i = 0; i < respCodeLength; i++) {
        respCode[i] = hex.substring(startIndex, startIndex + 4);
        startIndex = startIndex + 4;
      }
      APDUObj apduObj = new APDUObj();
      apduObj.setAPDU(apdu);


      apduObj.setRespCode(respCode);
      list.add(apduObj);
    }

    // Overwrites the shared static list that compAPDU reads.
    apduList = list;
    return list;
  }
}
