// Stand-in for the Open Mobile API smart-card system service, which belongs to the device and not to
// this program. Its readers are an embedded element with no card and the SIM, whose card is the
// simulated PBOC card (com.sd.driver.PbocCard) computing the reply to each APDU; a basic channel
// opens on a reader with a card, and failures come back in the SmartcardError. Binding finds it only
// when the run registers it (Robolectric's ShadowApplication.setComponentNameAndServiceForBindService).
package org.simalliance.openmobileapi.service;

import android.os.IBinder;

import com.sd.driver.PbocCard;

public class SmartcardService extends SmartcardServiceStub {
  /** The card in the SIM slot; null when there is none. */
  public volatile PbocCard sim = new PbocCard();
  private long channel = 0;
  private long opened = 0;

  private static void fail(SmartcardError error, String message) {
    error.clazz = "java.io.IOException";
    error.message = message;
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  /** The readers. */
  @Override
  public String[] getReaders(SmartcardError error) {
    return new String[] {"eSE1", "SIM1"};
  }

  /** Whether a card is in the reader. */
  @Override
  public boolean isCardPresent(String reader, SmartcardError error) {
    return "SIM1".equals(reader) && sim != null;
  }

  /** The ATR of the card in the reader. */
  @Override
  public byte[] getAtr(String reader, SmartcardError error) {
    if (!isCardPresent(reader, error)) {
      fail(error, "no card in " + reader);
      return null;
    }
    return PbocCard.bytes(PbocCard.ATR);
  }

  /** Opens the basic channel of the reader's card: its handle. */
  @Override
  public long openBasicChannel(String reader, ISmartcardServiceCallback callback,
      SmartcardError error) {
    if (callback == null || !isCardPresent(reader, error)) {
      fail(error, "no card in " + reader);
      return 0;
    }
    channel = ++opened;
    return channel;
  }

  /** A basic channel selecting an applet: not offered. */
  @Override
  public long openBasicChannel(String reader, byte[] aid, ISmartcardServiceCallback callback,
      SmartcardError error) {
    fail(error, "not supported");
    return 0;
  }

  /** A logical channel: not offered. */
  @Override
  public long openLogicalChannel(String reader, byte[] aid, ISmartcardServiceCallback callback,
      SmartcardError error) {
    fail(error, "not supported");
    return 0;
  }

  /** Closes the channel. */
  @Override
  public void closeChannel(long hChannel, SmartcardError error) {
    if (hChannel == 0 || hChannel != channel) {
      fail(error, "channel not open");
    }
    channel = 0;
  }

  /** Sends an APDU on the channel: the card's reply. */
  @Override
  public byte[] transmit(long hChannel, byte[] data, SmartcardError error) {
    PbocCard card = sim;
    if (hChannel == 0 || hChannel != channel || card == null) {
      fail(error, "channel not open");
      return null;
    }
    return PbocCard.bytes(card.apdu(PbocCard.hex(data)));
  }

  /** The answer to the select that opened the channel: none, as no applet was selected. */
  @Override
  public byte[] getSelectResponse(long hChannel, SmartcardError error) {
    fail(error, "no select response");
    return null;
  }
}
