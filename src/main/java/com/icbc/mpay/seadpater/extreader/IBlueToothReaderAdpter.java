/*
 * Bluetooth reader contract. It adds device connect and disconnect, Bluetooth setup and version
 * queries; ExtReaderFactory probes implementations through initReader or cardATR.
 */
package com.icbc.mpay.seadpater.extreader;

import android.content.Context;

public interface IBlueToothReaderAdpter extends IExtReaderAdpter {

	public boolean connectDevice();
	public boolean disconnectDeviece();
	public boolean initBluetooth(Context context);
	public boolean initReader();
	public String cardATR();
	public boolean closeCard();
	public boolean isCardConnected();
	public String sendApdu(String bytCommandApdu);
	public String getAdapterName();
	public String getAdapterVersion();
	public String getDeviceVersion();
}
