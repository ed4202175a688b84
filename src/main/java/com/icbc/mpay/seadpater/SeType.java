package com.icbc.mpay.seadpater;

/**
 * sdCard and PBCSDCARD share the value 1, so they cannot be told apart.
 */
public final class SeType {

	public static final int sdCard       	= 1;   //SD卡
	public static final int simCard			= 2;   //SIM卡
	public static final int dovila			= 3;   //dovila Reader
	public static final int NFC				= 4;   //NFC手机
	public static final int BLUETOOTH		= 5;   //Bluetooth
	public static final int PBCSDCARD		= 1;   //PBC SD卡
}
