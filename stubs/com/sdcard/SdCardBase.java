// Stand-in for the TY SD vendor's card base class (outside vendor code): the request prefix of the
// MPAY SSD frame and the card operations its adapters implement.
package com.sdcard;

public abstract class SdCardBase {
  protected byte[] prefix = {6, 15, 25, 22, 31, 22, 12, 11, 31, 31, 24, 14, 26, 25, 3, 2, 31, 12, 4, 18, 22,
      15, 5, 13, 6, 27, 13, 21, 26, 3, 27, 18};

  public abstract int initSDCard(String... parmas) throws Exception;

  public abstract String sendApdu(byte[] apdu) throws Exception;

  public abstract boolean setPrintLog(boolean isPrintLog);

  public abstract int shutdownSDCard() throws Exception;
}
