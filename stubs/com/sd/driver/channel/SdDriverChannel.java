// Stand-in for the G&D SD-card driver channel (outside vendor code): it passes the MPAY SSD frame
// written to the card's transport file to the simulated card in the slot (PbocCard) and returns
// the card's frame behind the driver's 32-byte reply prefix.
package com.sd.driver.channel;

import card.AbstractCardChannel;

import com.sd.driver.PbocCard;

import java.io.FileNotFoundException;

public class SdDriverChannel extends AbstractCardChannel {
  private static final byte[] REPLY_PREFIX = {6, 15, 25, 22, 31, 22, 12, 11, 31, 31, 24, 14, 26, 25, 3, 2,
      31, 12, 4, 18, 22, 15, 5, 13, 6, 27, (byte) 208, 81, (byte) 161, 48, (byte) 177, 33};

  private final PbocCard card;

  /** The transport file cannot be opened when no card is in the slot. */
  public SdDriverChannel(String sdPath) throws FileNotFoundException {
    portName = sdPath;
    card = PbocCard.slot;
    if (card == null) {
      throw new FileNotFoundException(sdPath + ": no SD card");
    }
  }

  @Override
  public byte[] transceive(byte[] cmdApdu) {
    byte[] frame = new byte[cmdApdu.length - 32];
    System.arraycopy(cmdApdu, 32, frame, 0, frame.length);
    byte[] resp = card.frame(frame, frame.length);
    byte[] out = new byte[32 + resp.length];
    System.arraycopy(REPLY_PREFIX, 0, out, 0, 32);
    System.arraycopy(resp, 0, out, 32, resp.length);
    return out;
  }
}
