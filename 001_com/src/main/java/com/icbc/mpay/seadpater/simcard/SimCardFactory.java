package com.icbc.mpay.seadpater.simcard;

import android.content.Context;

import com.icbc.mpay.seadpater.ISeAdapter;

/**
 * SIM secure element. The Open Mobile API service it would bind is not part of this program, so
 * the SIM reports no card: no ATR, no reply, never powered.
 */
public class SimCardFactory implements ISeAdapter {

	public SimCardFactory(Context context) {
	}

	@Override
	public String cardATR() {
		return null;
	}

	@Override
	public String sendApdu(String bytCommandApdu) {
		return null;
	}

	@Override
	public boolean closeCard() {
		return false;
	}

	@Override
	public boolean isCardConnected() {
		return false;
	}
}
