package com.icbc.mpay.driver;

/** Decoder status reported with each received byte. */
public enum ReceiveStatus {
	/**
	 * Constant names mix cases, so valueOf must match each spelling exactly.
	 */
	Idle, Success, Error, LENGTHERROR, NoResponse, EFERROR, CMD, NUMBER
}
