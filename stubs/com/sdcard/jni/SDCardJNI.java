// Stand-in for the TY SD vendor's JNI driver (outside vendor code): the transport file is the
// simulated card in the slot (com.sd.driver.PbocCard); card type 1 frames have no prefix, type 2
// frames carry the 32-byte prefix both ways.
package com.sdcard.jni;

import com.sd.driver.PbocCard;

public class SDCardJNI {
  private PbocCard card;
  private int cardType = 1;

  public int initSDCard() {
    return 0;
  }

  /** 0 when the card's transport file is there, -1 without a card. */
  public int setFileName(String fileName) {
    card = PbocCard.slot;
    return card == null ? -1 : 0;
  }

  public int removeFile() {
    card = null;
    return 0;
  }

  public void setCardType(int type) {
    cardType = type;
  }

  public void setCountSleepTimer(long timer) {
  }

  public boolean setPrintLog(boolean isPrintLog) {
    return isPrintLog;
  }

  public int shutdownSDCard() {
    return 0;
  }

  /** Sends one frame and writes the card's reply frame to out; 0 = done. */
  public int interactSDCard(byte[] req, short len, byte[] out, short[] outLen) {
    if (card == null) {
      return -1;
    }
    int skip = cardType == 1 ? 0 : 32;
    byte[] frame = new byte[len - skip];
    System.arraycopy(req, skip, frame, 0, frame.length);
    byte[] resp = card.frame(frame, frame.length);
    System.arraycopy(req, 0, out, 0, skip);
    System.arraycopy(resp, 0, out, skip, resp.length);
    outLen[0] = (short) (skip + resp.length);
    return 0;
  }
}
