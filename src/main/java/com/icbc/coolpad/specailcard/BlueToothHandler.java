/*
 * Reacts to Bluetooth card-reader events for an ICBCSpecailCardService by showing toasts on the
 * service's activity, logging, and setting the shared static connectionMode. The mode is set to 2
 * after a successful connection, and to 1 after the adapter is closed or audio mode is chosen.
 * Each found device is added to the BlueToothConfig map, and then the whole map is listed again.
 */
package com.icbc.coolpad.specailcard;

import android.bluetooth.BluetoothDevice;
import android.widget.Toast;

import com.icbc.coolpad.util.CoolPadState;
import com.icbc.mpay.util.BlueToothConfig;
import com.icbc.mpay.util.BlueToothConnHandler;
import com.icbc.mpay.util.BlueToothUtil;

class BlueToothHandler extends BlueToothConnHandler {
	
	final ICBCSpecailCardService service;
	
	BlueToothHandler(ICBCSpecailCardService sp) {
		service = sp;
	}

	@Override
	public void onBlueToothDevice_CloseBluetooth() {
		ICBCSpecailCardService.connectionMode = 1;
		BlueToothUtil.cancelDiscovery();
		BlueToothConfig.mBluetoothAdapter.disable();
	}

	@Override
	public void onBlueToothDevice_ConnectFail() {
		Toast.makeText(service.activity,"蓝牙读卡设备连接失败，请检查设备！", Toast.LENGTH_SHORT).show();
		CoolPadState.log("BlueTooth","蓝牙连接失败");
	}

	@Override
	public void onBlueToothDevice_ConnectSuccess() {
		Toast.makeText(service.activity,"蓝牙读卡设备连接成功！", Toast.LENGTH_SHORT).show();
		ICBCSpecailCardService.connectionMode = 2 ;
		CoolPadState.log("BlueTooth","蓝牙连接成功");
	}

	@Override
	public void onBlueToothDevice_Disconnect() {
		Toast.makeText(service.activity,"蓝牙读卡设备已断开连接！", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onBlueToothDevice_Found(BluetoothDevice device) {
		BlueToothConfig.addDevice(device);
		// The full map is listed again on each find, so the list grows as devices arrive; this
		// handler is passed as the list's callback.
		service.bluetoothUtil.listDevice(service.activity,BlueToothConfig.getDeviceMap(), this);
	}

	@Override
	public void onBlueToothDevice_UseAudio() {
		ICBCSpecailCardService.connectionMode = 1 ;
	}
	

}
