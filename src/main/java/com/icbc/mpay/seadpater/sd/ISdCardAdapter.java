/*
 * Contract for SD-card secure element adapters: initialise against a card path, report connection
 * and ATR, exchange hex APDU strings, and close.
 */
package com.icbc.mpay.seadpater.sd;

import com.icbc.mpay.seadpater.ISeAdapter;

public interface ISdCardAdapter extends ISeAdapter {
	public String getAdapterName();
	
	public String getAdapterVersion();
	
	public boolean initcard(String path);
	
	public boolean isCardConnected();
	
	public String cardATR();
	
	public boolean closeCard();
	
	public String sendApdu(String apdu);
}
