/*
 * Exercises reader discovery through BlueToothUtil and the framing of BluetoothCommThread. In the
 * first test the handler records events and, on a found device, adds it to BlueToothConfig and
 * calls listDevice, so the list dialog comes from the handler's own callback once the ACTION_FOUND
 * broadcast is delivered on the main looper. The second test feeds bytes into a shadow socket's
 * input while sendCommand waits on another thread, moving real time and the host clock together so
 * the link's waits can both read data and run out.
 */
package com.icbc.mpay.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.icbc.mpay.seadpater.extreader.BluetoothCommThread;
import com.sd.driver.PbocCard;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothSocket;

/** Reader discovery: a found device is listed, and the list's choices reach the handler; the generic reader's link. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothUtilTest {

  @Test
  public void foundDeviceIsListedAndAudioCanBeChosen() {
    final List<String> events = new ArrayList<String>();
    final android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
    // A one-slot array lets the handler, made before the util, call listDevice on it.
    final BlueToothUtil[] util = new BlueToothUtil[1];
    BlueToothConnHandler handler = new BlueToothConnHandler() {
      public void onBlueToothDevice_Found(BluetoothDevice device) {
        events.add("found " + device.getAddress());
        BlueToothConfig.addDevice(device);
        util[0].listDevice(activity, BlueToothConfig.getDeviceMap(), this);
      }

      public void onBlueToothDevice_ConnectSuccess() {
      }

      public void onBlueToothDevice_ConnectFail() {
      }

      public void onBlueToothDevice_UseAudio() {
        events.add("audio");
      }

      public void onBlueToothDevice_CloseBluetooth() {
      }

      public void onBlueToothDevice_Disconnect() {
      }
    };
    util[0] = new BlueToothUtil(activity, handler);
    BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
    Application app = RuntimeEnvironment.getApplication();
    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    // Idling the main looper delivers the broadcast to BlueToothUtil's receiver, which calls the
    // handler.
    shadowOf(Looper.getMainLooper()).idle();

    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    // The dialog lists 3 entries; a click on item 1 must reach onBlueToothDevice_UseAudio, so
    // events end with found then audio.
    assertEquals(3, dialog.getListView().getCount());
    shadowOf(dialog).clickOnItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[found 00:11:22:33:44:55, audio]", events.toString());
  }

  /** Real time passes, and the host's clock at half its pace. */
  private static void pass(int ms) throws InterruptedException {
    // Each step sleeps 10 ms for real and moves the host clock 5 ms, so pass(100) is 10 steps: 100
    // ms real, 50 ms host.
    for (int i = 0; i < ms; i += 10) {
      Thread.sleep(10);
      SystemClock.sleep(5);
    }
  }

  /** The generic reader tells of a card put in, then answers in two pieces, the second running on into its next notice. */
  @Test
  public void readerAnswersInPieces() throws Exception {
    BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
    OutputStream reader = ((ShadowBluetoothSocket) Shadow.extract(socket)).getInputStreamFeeder();
    final BluetoothCommThread link = new BluetoothCommThread(socket);
    final byte[] out = new byte[300];
    // sendCommand blocks until its answer is read, so it runs on its own thread; it returns the
    // answer length and writes the bytes into out.
    FutureTask<Integer> answer = new FutureTask<Integer>(() -> link.sendCommand(new byte[] {0, (byte) 0xB2, 1, 0x0C}, 4, out));
    new Thread(answer).start();
    // AB at the end of the second piece and 129000 at the head of the third form the 4-byte
    // answer; the rest of the third piece is the next notice and must be left out of it.
    for (String piece : new String[] {"800200000000000000005002", "80040000000000000000AB", "129000800200000000000000005003"}) {
      reader.write(PbocCard.bytes(piece));
      reader.flush();
      pass(100);
    }
    // Both clocks keep moving so the receive loop can finish reading before the answer is checked.
    while (!answer.isDone()) {
      pass(10);
    }
    assertEquals(4, (int) answer.get());
    assertEquals("AB129000", PbocCard.hex(Arrays.copyOf(out, 4)));
    link.close();
    reader.close();
    // the closed link's receive loop ends at its 3 s timeout
    SystemClock.sleep(3100);
  }
}
