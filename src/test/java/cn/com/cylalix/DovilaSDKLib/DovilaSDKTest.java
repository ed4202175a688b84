/*
 * Robolectric tests of DovilaSDK over the audio jack. Each test reports a wired headset so that
 * handleHeadSet opens the link, and the After step closes it so the next test starts unplugged.
 * The reader answers ISO 7816 GET CHALLENGE commands (00 84 with a length), so answers are checked
 * by their byte count and the trailing 90 00 status.
 */
package cn.com.cylalix.DovilaSDKLib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.cylalix.dovila.sdk.DovilaApi;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reader at the far end of the jack is the stand-in DovilaReader, reached through the audio shadows. */
@RunWith(RobolectricTestRunner.class)
public class DovilaSDKTest {
  private final Context context = RuntimeEnvironment.getApplication();
  /**
   * One shared 300-byte answer buffer, large enough for the 258-byte answer.
   */
  private final byte[] res = new byte[300];

  private void plugAndCheck() throws Exception {
    ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
    assertTrue(DovilaSDK.handleHeadSet(context, true));
  }

  @After
  public void release() throws Exception {
    DovilaSDK.handleHeadSet(context, false);
  }

  @Test
  public void autoCheckFindsTheReaderOnlyWithAHeadset() throws Exception {
    // autoCheck gives a different code before and after the headset is reported.
    assertEquals(1001, DovilaSDK.autoCheck(context));
    plugAndCheck();
    assertEquals(1002, DovilaSDK.autoCheck(context));
  }

  @Test
  public void cardAnswersAtBothBaudsAlsoInParts() throws Exception {
    plugAndCheck();
    // Baud codes 3 and 0 are both run, and the same two commands must work at each.
    for (int code : new int[] {3, 0}) {
      assertTrue(DovilaApi.changeBaudrate(code));
      // Asking for 8 bytes returns 10: the data plus the status at index 8 and 9.
      assertEquals(10, DovilaSDK.transCommand(new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x08}, 5, res));
      assertEquals("9000", DataUtil.toHexString(new byte[] {res[8], res[9]}, 2));
      // 256 bytes and 90 00 come in three parts fetched with F0 80
      assertEquals(258, DovilaSDK.transCommand(new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x00}, 5, res));
      // The status follows the 256 data bytes, at index 256 and 257.
      assertEquals("9000", DataUtil.toHexString(new byte[] {res[256], res[257]}, 2));
    }
  }

  @Test
  public void answerInPartsFillsAShortBuffer() throws Exception {
    plugAndCheck();
    byte[] small = new byte[250];
    // 248 bytes and 90 00 fit exactly, in two parts; 256 bytes and 90 00 (three parts) fill it
    assertEquals(250, DovilaSDK.transCommand(new byte[] {0x00, (byte) 0x84, 0x00, 0x00, (byte) 0xF8}, 5, small));
    // 0xF8 asks for 248 bytes, so the status fills the last two places of the 250-byte buffer.
    assertEquals("9000", DataUtil.toHexString(new byte[] {small[248], small[249]}, 2));
    // A 258-byte answer is cut at the buffer's 250 bytes, and the count reports what was written.
    assertEquals(250, DovilaSDK.transCommand(new byte[] {0x00, (byte) 0x84, 0x00, 0x00, 0x00}, 5, small));
  }

  @Test
  public void silentReaderEndsInTimeout() throws Exception {
    plugAndCheck();
    // With the reader silent and a 100 ms timeout, transCommand returns -3. The finally restores
    // the static flag so later tests still get answers.
    DovilaReader.answering = false;
    DovilaApi.setTimeOut(100);
    try {
      assertEquals(-3, DovilaSDK.transCommand(new byte[] {(byte) 0xF0, (byte) 0xC2, 0x00, 0x00, 0x00}, 5, res));
    } finally {
      DovilaReader.answering = true;
    }
  }
}
