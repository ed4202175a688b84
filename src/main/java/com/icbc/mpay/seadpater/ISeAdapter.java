/*
 * Contract for a card channel: reset for an ATR, exchange APDU strings, power off, and report
 * connection.
 */
package com.icbc.mpay.seadpater;

public interface ISeAdapter {

	//复位卡
	public String cardATR();
	
	//发送APDU指令
	public String sendApdu(String bytCommandApdu);
	
	//断电
	public boolean closeCard();
	
	//判断是否上电
	public boolean isCardConnected();
}
