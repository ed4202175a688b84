// Stand-in for the EP SD vendor's native driver (libEPSDCard, outside this program), as a
// Robolectric shadow of EPSdCardAdapter's two natives: a block written to the card's transport
// file goes to the simulated card in the slot (com.sd.driver.PbocCard), whose reply frame is read
// back behind the driver's 32-byte reply prefix. Without the library (installed false), the first
// native call throws UnsatisfiedLinkError, as on a phone that lacks it.
package com.icbc.mpay.seadpater.sd.impl;

import com.sd.driver.PbocCard;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(EPSdCardAdapter.class)
public class ShadowEPSdCardAdapter {
  private static final byte[] REPLY_PREFIX = {6, 15, 25, 22, 31, 22, 12, 11, 31, 31, 24, 14, 26, 25, 3, 2,
      31, 12, 4, 18, 22, 15, 5, 13, 6, 27, (byte) 208, 81, (byte) 161, 48, (byte) 177, 33};

  /** False: the phone lacks the library. */
  public static volatile boolean installed = true;

  private byte[] reply = null;

  @Implementation
  protected int sdInterfaceWrite(String path, int dataLen, byte[] dataBuffer) {
    if (!installed) {
      throw new UnsatisfiedLinkError("no EPSDCard library");
    }
    PbocCard card = PbocCard.slot;
    reply = null;
    if (card == null) {
      return -1;
    }
    byte[] frame = new byte[dataLen - 32];
    System.arraycopy(dataBuffer, 32, frame, 0, frame.length);
    reply = card.frame(frame, frame.length);
    return dataLen;
  }

  @Implementation
  protected int sdInterfaceRead(String path, byte[] dataBuffer) {
    if (reply == null) {
      return -1;
    }
    System.arraycopy(REPLY_PREFIX, 0, dataBuffer, 0, 32);
    System.arraycopy(reply, 0, dataBuffer, 32, reply.length);
    reply = null;
    return dataBuffer.length;
  }
}
