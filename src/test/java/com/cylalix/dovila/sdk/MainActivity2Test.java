/*
 * Drives the demo screen MainActivity2 by clicking its buttons and reading its result text view.
 * send types a byte count and clicks send, then polls up to 2000 times at 10 ms, idling the main
 * looper each time, until the text is non-empty, so that replies posted from another thread get
 * shown. The After step stops the wave capture so no capture outlives a test.
 */
package com.cylalix.dovila.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.icbc.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The demo screen's buttons, with the stand-in reader at the far end of the jack. */
@RunWith(RobolectricTestRunner.class)
public class MainActivity2Test {
  private MainActivity2 activity;

  private String send(String count) throws InterruptedException {
    TextView result = activity.findViewById(R.id.test_tv);
    result.setText("");
    ((EditText) activity.findViewById(R.id.byte_count)).setText(count);
    activity.findViewById(R.id.send_command).performClick();
    for (int i = 0; i < 2000 && result.getText().length() == 0; i++) {
      Thread.sleep(10);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return result.getText().toString();
  }

  private void click(int id) {
    activity.findViewById(id).performClick();
  }

  @After
  public void stop() {
    click(R.id.test_StopGetWaveData);
  }

  @Test
  public void buttonsStartStopToggleAndSend() throws Exception {
    activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
    click(R.id.test_StartGetWaveData);
    // A count of 3 gives three FF bytes plus 90 00, hence retLen 5.
    assertEquals("retLen:5 bytes:FFFFFF9000", send("3"));
    click(R.id.test_StopGetWaveData);
    // With capture stopped, the send returns -4 and no bytes.
    assertEquals("retLen:-4 bytes:", send("3"));
    click(R.id.test_StartGetWaveData);
    click(R.id.toggle_rate);
    click(R.id.toggle_rate); // now 44100 samples a second
    // 7 bytes plus the status give retLen 9.
    assertEquals("retLen:9 bytes:FFFFFFFFFFFFFF9000", send("7"));
  }

  @Test
  public void countThatIsNoNumberIsShownNotSent() throws Exception {
    activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
    // Counts that aren't a non-negative number are echoed back without any command being sent.
    assertEquals("bad count:three", send("three"));
    assertEquals("bad count:-1", send("-1"));
  }
}
