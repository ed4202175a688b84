package com.icbc.mpay.bluetooth;

/** Whether the reader thread has a whole reply for the client. */
public enum ReceiveState {
	/**
	 * DATA_SUCCESS is set only after received holds the reply body.
	 */
	DATA_NONE, DATA_SUCCESS
}
