/*
 * Holds the current menu as a list of items plus the default and custom ids read with it. setData
 * replaces the list's contents in place, so a list obtained earlier from getItems shows the new
 * entries.
 */
package com.icbc.coolpad.menu;

import com.icbc.coolpad.util.CoolPadState;

import java.util.ArrayList;

public class MenuData {
	ArrayList<MenuItem> items = null;
	ArrayList<MenuItem> backupItems = null;

	private String defaultId;

	private String customId;

	
	public MenuData() {
		items = new ArrayList<MenuItem>();
		defaultId = "";
		customId = "";
	}

	
	public ArrayList<MenuItem> getItems() {
		return items;
	}

	
	public void setData(ArrayList<MenuItem> items, String defaultId, String customId) {
		if (this.items != null)
			this.items.clear();
		this.items.addAll(items);
		this.defaultId = defaultId;
		this.customId = customId;
	}

	
	public String getDefaultId() {
		return defaultId;
	}

	
	public String getCustomId() {
		return customId;
	}

	
	/**
	 * Logs each item's leafId, id and name, then both menu ids.
	 */
	public void dump() {
		for (int i = 0; i < items.size(); i++) {
			MenuItem item = items.get(i);
			item.logFields();
		}
		CoolPadState.log("defaultId==", defaultId);
		CoolPadState.log("customId==", customId);
	}
}
