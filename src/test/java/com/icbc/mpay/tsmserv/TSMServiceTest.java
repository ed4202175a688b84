package com.icbc.mpay.tsmserv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.icbc.mpay.seadpater.SeCommInfo;
import com.icbc.mpay.util.UtilsService;
import com.sd.driver.PbocCard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The TSM session on the SD card: card state, secure channel start and the application list. */
@RunWith(RobolectricTestRunner.class)
public class TSMServiceTest {

  private TSMService tsm() {
    return new TSMService(new SeCommInfo(1, RuntimeEnvironment.getApplication(), ""));
  }

  @Test
  public void cardUpdateAndContent() {
    PbocCard.slot = new PbocCard();
    TSMService tsm = tsm();
    assertTrue(tsm.initCardUpdate());
    assertEquals(1, tsm.getMpaySecElmt().getSeLifeCycle());
    // 0x8000 is 32768 bytes free.
    assertEquals(0x8000, tsm.getMpaySecElmt().getFreeSpaceSize());
    // 56 hex digits are 28 bytes.
    assertEquals(56, tsm.getIntialUpdateReturn().length());
    // one GET STATUS whose answer must be 9000
    assertTrue(tsm.doGetCardContent("000580F2400000019000"));
    assertEquals("A000000333010101", tsm.getStrCardAppList());
  }

  /** A raw APDU over the EP driver whose answer is longer than 255 bytes. */
  @Test
  public void longAnswerOverTheEpDriver() {
    // 256 bytes of 5A are 512 hex digits, more than a one-byte length of 255 can hold.
    final String data = "5A".repeat(256);
    PbocCard.slot = new PbocCard() {
      @Override
      public String apdu(String c) {
        return c.startsWith("00B0") ? data + "9000" : super.apdu(c);
      }
    };
    TSMService tsm = new TSMService(new SeCommInfo(1, RuntimeEnvironment.getApplication(), "/mnt/sdcard"));
    tsm.TransmitMessage("2", "RESET".getBytes());
    assertEquals(data + "9000", tsm.TransmitMessage("1", new byte[] {0, (byte) 0xB0, 0, 0, 0}));
    // The subclassed card would otherwise stay in the static slot for later tests.
    PbocCard.slot = new PbocCard();
  }

  @Test
  public void wrongLengthIsAskedAgain() {
    PbocCard.slot = new PbocCard();
    TSMService tsm = tsm();
    // Message type "2" with "RESET" answers the card's ATR.
    assertEquals(PbocCard.ATR, tsm.TransmitMessage("2", "RESET".getBytes()));
    // Le 04 is answered 6C06; the command goes again with Le 06
    assertEquals("4204494342439000", tsm.TransmitMessage("1", UtilsService.str2Bcd("80CA004204")));
  }

  @Test
  public void resetWithoutCard() {
    PbocCard.slot = null;
    TSMService tsm = tsm();
    // With no card, the reset gives null and the same -103 as ICCommon.
    assertNull(tsm.TransmitMessage("2", "RESET".getBytes()));
    assertEquals(-103, tsm.getTrxRslt());
    PbocCard.slot = new PbocCard();
  }
}
