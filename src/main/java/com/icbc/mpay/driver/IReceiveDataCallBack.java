package com.icbc.mpay.driver;

/** Receives each byte the decoder finds, with its status. */
public interface IReceiveDataCallBack {
	/**
	 * Each call carries one decoded value; read data together with status, not alone.
	 */
	void onDataReceived(int data, ReceiveStatus status);
}
