package com.icbc.mpay.util;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The phone's Bluetooth adapter and the reader devices found so far, by address in the order found.
 */
public class BlueToothConfig {
	/**
	 * getDefaultAdapter returns null on a device without Bluetooth, and every static method that
	 * uses it shares this one value.
	 */
	public static BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

	private static Map<String, BluetoothDevice> deviceMap = new LinkedHashMap<String, BluetoothDevice>();

	public static void addDevice(BluetoothDevice device) {
		// A device found again under the same address replaces the stored object but keeps its
		// first place in the order.
		deviceMap.put(device.getAddress(), device);
	}

	public static Map<String, BluetoothDevice> getDeviceMap() {
		return deviceMap;
	}
}
