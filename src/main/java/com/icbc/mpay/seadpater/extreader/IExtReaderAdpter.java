/*
 * Reader lifecycle on top of ISeAdapter: init and audio setup or teardown, resource release,
 * receiver registration and version queries. ExtReaderFactory probes through initReader or
 * initAudio, and calls uninitAudio on failure.
 */
package com.icbc.mpay.seadpater.extreader;

import android.content.Context;
import android.os.Handler;

import com.icbc.mpay.seadpater.ISeAdapter;

public interface IExtReaderAdpter extends ISeAdapter {

	public boolean initReader();
	public boolean initAudio(Context context);
	public boolean uninitAudio();
	public boolean releaseResource();
	public String getAdapterVersion();
	public String getDeviceVersion();
	public String getAdapterName();
	public void registerReceiver(Context context, Handler handler);
	public void unRegisterReceiver();
	public String cardATR();
	public boolean closeCard();
	public boolean isCardConnected();
	public String sendApdu(String bytCommandApdu);
}
