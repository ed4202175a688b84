/*
 * Checks DataService's TLV parsing and ISOCommandAPDU's encoding on byte strings built with
 * str2Bcd, and that EMVSevice follows up 61 and 6C status words by sending further commands to a
 * map-backed ISeAdapter.
 */
package com.icbc.mpay.iccard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.util.MPayLog;
import com.icbc.mpay.util.UtilsService;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The TLV and APDU rules the card jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CardRulesTest {

  @Test
  public void tagValuesAreUpperCaseHexAndAbsentTagsEmpty() {
    DataService data = new DataService();
    assertEquals("", data.getStrTagValue(DataService.TAG_APPLICATION_PAN));
    // Template 70 of 7 bytes holds tag 5A with the 5 bytes 6222021001; before any parse the same
    // tag reads as an empty string.
    byte[] record = UtilsService.str2Bcd("70075A056222021001");
    assertTrue(data.parseTLV(record, record.length, DataService.CMD_READ_RECORD, false, true));
    assertEquals("6222021001", data.getStrTagValue(DataService.TAG_APPLICATION_PAN));
    // the ATC (9F36) belongs to GET DATA and GENERATE AC, not to a record
    byte[] wrong = UtilsService.str2Bcd("70059F36020004");
    assertFalse(new DataService().parseTLV(wrong, wrong.length, DataService.CMD_READ_RECORD, false, true));
  }

  @Test
  public void paddingToTheEndAndCommandWithDataAndLe() {
    // The same record followed by 0000FF still parses, so bytes after the template are taken as
    // padding.
    byte[] padded = UtilsService.str2Bcd("70075A0562220210010000FF");
    assertTrue(new DataService().parseTLV(padded, padded.length, DataService.CMD_READ_RECORD, false, true));
    ISOCommandAPDU select = new ISOCommandAPDU((byte) 0, (byte) 0xA4, (byte) 4, (byte) 0, UtilsService.str2Bcd("A000000003000000"), 0);
    // Encoded as CLA 00, INS A4, P1 04, P2 00, Lc 08, the 8 data bytes, then Le 00 for the final
    // argument 0.
    assertEquals("00A4040008A00000000300000000", UtilsService.convertArraytoString(select.getBytes(), ""));
  }

  @Test
  public void statusWords61And6CAreFollowedUp() {
    // Each command maps to one answer: 6109 must lead to GET RESPONSE 00C0000009 for the 9 waiting
    // bytes, and 6C09 to GET DATA sent again with Le 09; a command not in the map answers null.
    final Map<String, String> card = new HashMap<String, String>();
    card.put("80CA9F7900", "6109");
    card.put("00C0000009", "9F79060000000100009000");
    card.put("80CA9F7700", "6C09");
    card.put("80CA9F7709", "9F77060000001000009000");
    EMVSevice emv = new EMVSevice(new ISeAdapter() {
      public String cardATR() {
        return "3B00";
      }

      public String sendApdu(String apdu) {
        return card.get(apdu);
      }

      public boolean closeCard() {
        return true;
      }

      public boolean isCardConnected() {
        return true;
      }
    }, new MPayLog());
    assertEquals("9F79060000000100009000", UtilsService.convertArraytoString(emv.getData((short) 0x9F79), ""));
    assertEquals("9F77060000001000009000", UtilsService.convertArraytoString(emv.getData((short) 0x9F77), ""));
  }
}
