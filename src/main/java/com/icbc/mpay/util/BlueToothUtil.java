/*
 * Drives the choice of a card reader. The constructor's receiver forwards each device that
 * discovery finds to the handler, and listDevice shows the devices for the user to pick. The pick
 * is connected off the main thread, and the outcome is posted back as a message. The static
 * helpers start and stop discovery, drop both reader links and hand out the reader adapter from
 * ExtReaderFactory.
 */
package com.icbc.mpay.util;

import android.app.AlertDialog;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;

import com.cylalix.bluetooth.BluetoothReader;
import com.icbc.mpay.seadpater.ISeAdapter;
import com.icbc.mpay.seadpater.extreader.ExtReaderFactory;
import com.icbc.mpay.seadpater.extreader.impl.BlueToothReaderAdpter;
import com.icbc.mpay.seadpater.extreader.impl.VeReaderAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Finds Bluetooth card readers, lets the user pick one, connects it and reports through the handler.
 */
public class BlueToothUtil {

	public BlueToothUtil(Context context, final BlueToothConnHandler handler) {
		// Each ACTION_FOUND broadcast becomes a MSG_BLUETOOTH_FOUND message with the device as
		// obj; the receiver itself keeps no list.
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				handler.obtainMessage(IBlueToothMsg.MSG_BLUETOOTH_FOUND, device).sendToTarget();
			}
		}, new IntentFilter(BluetoothDevice.ACTION_FOUND));
	}

	public static void startDiscovery() {
		BlueToothConfig.mBluetoothAdapter.startDiscovery();
	}

	public static void cancelDiscovery() {
		BlueToothConfig.mBluetoothAdapter.cancelDiscovery();
	}

	public static void closeBluetoothConnection() {
		// Both links are dropped because after listDevice either reader type may be the connected
		// one.
		VeReaderAPI.disconnectDevice();
		BluetoothReader.disconnect();
	}

	public static ISeAdapter getBlueToothAdapter() {
		return ExtReaderFactory.getBlueToothAdapter();
	}

	/**
	 * Lists the devices, then "use audio" and "close Bluetooth"; a device is connected on a worker thread, as the
	 * generic reader when it tells its name over that link, else as the Vanstone reader.
	 */
	public void listDevice(Context context, Map<String, BluetoothDevice> devices, final BlueToothConnHandler handler) {
		// A snapshot of the map's values in insertion order, so a clicked index still names the
		// same device. With three devices, items 0 to 2 are devices, 3 is audio and 4 is close.
		final List<BluetoothDevice> list = new ArrayList<BluetoothDevice>(devices.values());
		String[] items = new String[list.size() + 2];
		for (int i = 0; i < list.size(); i++)
			items[i] = list.get(i).getName() + " " + list.get(i).getAddress();
		items[list.size()] = "使用音频读卡器";
		items[list.size() + 1] = "关闭蓝牙";
		new AlertDialog.Builder(context).setTitle("选择蓝牙读卡器").setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The indices at and just past the device count are the two extra items; with no
				// devices, 0 is audio and 1 is close.
				if (which == list.size()) {
					handler.sendEmptyMessage(IBlueToothMsg.MSG_BLUETOOTH_USEAUDIO);
				} else if (which == list.size() + 1) {
					handler.sendEmptyMessage(IBlueToothMsg.MSG_BLUETOOTH_CLOSE);
				} else {
					final BluetoothDevice device = list.get(which);
					// Discovery is stopped before connecting, since a running scan slows Bluetooth
					// connections.
					cancelDiscovery();
					new Thread() {
						public void run() {
							// A link counts only if the generic reader also reports an adapter
							// name. Otherwise that link is closed and the other reader type is
							// tried on the same device, and only the final outcome is posted.
							boolean ok = BluetoothReader.connect(device) && BlueToothReaderAdpter.getInstance().getAdapterName() != null;
							if (!ok) {
								BluetoothReader.disconnect();
								ok = VeReaderAPI.connectDevice(device);
							}
							handler.sendEmptyMessage(ok ? IBlueToothMsg.MSG_BLUETOOTH_CONNECT_SUCCESS
									: IBlueToothMsg.MSG_BLUETOOTH_CONNECT_FAILED);
						}
					}.start();
				}
			}
		}).show();
	}
}
