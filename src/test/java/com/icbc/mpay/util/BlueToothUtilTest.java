package com.icbc.mpay.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reader discovery: a found device is listed, and the list's choices reach the handler. */
@RunWith(RobolectricTestRunner.class)
public class BlueToothUtilTest {

  @Test
  public void foundDeviceIsListedAndAudioCanBeChosen() {
    final List<String> events = new ArrayList<String>();
    final android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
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
    shadowOf(Looper.getMainLooper()).idle();

    AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
    assertEquals(3, dialog.getListView().getCount());
    shadowOf(dialog).clickOnItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[found 00:11:22:33:44:55, audio]", events.toString());
  }
}
