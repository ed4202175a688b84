/*
 * Mutable holder of the values SeFactory reads to choose an adapter: the SeType code, an Android
 * Context, an SD card path and an NFC Tag. The no-argument constructor gives type 0, which
 * SeFactory sends down its fallback chain. The three-argument constructor leaves the tag unset, so
 * an NFC caller must also call setM_tag.
 */
package com.icbc.mpay.seadpater;

import android.content.Context;
import android.nfc.Tag;

public class SeCommInfo {
	
	private int m_SeType;
	private Context m_context;
	private String	m_sdPath;
	private Tag		m_tag;
	
	public SeCommInfo() {
		m_SeType = 0;
		m_context = null;
		m_sdPath = "";
		m_tag = null;
	}
	
	public SeCommInfo(int seType, Context context, String sdPath) {
		m_SeType = seType;
		m_context = context;
		m_sdPath = sdPath;
	}
	public Context getContext() {
		return m_context;
	}
	public Tag getM_tag() {
		return m_tag;
	}
	public String getSDPath() {
		return m_sdPath;
	}
	public int getSeType() {
		return m_SeType;
	}
	public void setContext(Context context) {
		m_context = context;
	}
	public void setM_tag(Tag m_tag) {
		this.m_tag = m_tag;
	}
	public void setSDPath(String path) {
		m_sdPath = path;
	}
	public void setSeType(int seType) {
		m_SeType = seType;
	}
	
	

}
