package com.icbc.mpay.tsmserv;

import com.icbc.mpay.util.UtilsService;

/** One application on the card: AID, name, life cycle and privileges from GET STATUS. */
public class AppInfo {
	private byte[] aid;
	private String name;
	private byte lifecycle;
	private byte appPrevilages;

	public byte[] getAid() {
		return aid;
	}

	public void setAid(byte[] aid) {
		this.aid = aid;
	}

	/**
	 * Takes the AID as text and stores the bytes UtilsService.str2Bcd returns. TSMService presets
	 * the card manager AID this way.
	 */
	public void setAid(String aid) {
		this.aid = UtilsService.str2Bcd(aid);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setLifecycle(byte lifecycle) {
		this.lifecycle = lifecycle;
	}

	public void setAppPrevilages(byte appPrevilages) {
		this.appPrevilages = appPrevilages;
	}
}
