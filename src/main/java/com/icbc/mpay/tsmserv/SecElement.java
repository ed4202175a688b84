/*
 * Holds the state reported for a secure element: named life-cycle constants, free space, history
 * bytes, package and instance AID lists and a cardMange entry. It has no logic of its own and is
 * filled through setters and read through getters.
 */
package com.icbc.mpay.tsmserv;

import java.util.ArrayList;
import java.util.List;

public class SecElement {
	
	/**
	 * Some constants share values: SECURITY_DOMAIN_PERSONALIZED and CARD_SECURED are both 0x0f,
	 * and APPLICATION_SELECTABLE and CARD_INITIALIZED are both 0x7. A value therefore only has
	 * meaning once you know whether it is a card or application state.
	 */
	public static final byte CVM_GLOBAL_PIN = 0x11;
	
	public static final byte SECURITY_DOMAIN_PERSONALIZED = 0x0f;
	
	public static final byte APPLICATION_INSTALLED = 0x3;
	
	public static final byte APPLICATION_SELECTABLE = 0x7;
	
	public static final byte CARD_OP_READY = 0x1;
	
	public static final byte CARD_INITIALIZED = 0x7;
	
	public static final byte CARD_SECURED = 0x0f;
	
	public static final byte CARD_LOCKED = 0x7f;
	
	/**
	 * As a byte, -1 is 0xFF. Compared with the int seLifeCycle it widens to -1, so a stored 255
	 * would not equal it.
	 */
	public static final byte CARD_TERMINATED = -1;

	private int totalSpaceSize = 0;
	
	private int freeSpaceSize = 0;
	
	private byte[] historyBytes;
	
	/**
	 * Both lists start empty, never null. The getters return these same objects, so adding through
	 * them changes this element's state.
	 */
	private List packageAidList = new ArrayList();
	
	private List instanceAidList = new ArrayList();
	
	private int seLifeCycle; 
	
	private AppInfo cardMange;

	public AppInfo getCardMange() {
		return cardMange;
	}

	public int getFreeSpaceSize() {
		return freeSpaceSize;
	}

	/**
	 * Null until setHistoryBytes is called; the stored array itself is returned.
	 */
	public byte[] getHistoryBytes() {
		return historyBytes;
	}

	public List getInstanceAidList() {
		return instanceAidList;
	}

	public List getPackageAidList() {
		return packageAidList;
	}

	public int getSeLifeCycle() {
		return seLifeCycle;
	}

	public void setCardMange(AppInfo cardMange) {
		this.cardMange = cardMange;
	}

	public void setFreeSpaceSize(int freeSpaceSize) {
		this.freeSpaceSize = freeSpaceSize;
	}

	public void setHistoryBytes(byte[] historyBytes) {
		this.historyBytes = historyBytes;
	}

	public void setInstanceAidList(List instanceAidList) {
		this.instanceAidList = instanceAidList;
	}

	public void setPackageAidList(List packageAidList) {
		this.packageAidList = packageAidList;
	}

	public void setSeLifeCycle(int seLifeCycle) {
		this.seLifeCycle = seLifeCycle;
	}
	
	
}
