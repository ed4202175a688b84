/*
 * Holds one menu entry built by MenuLoader: its ids, display name, resolved URL, close flag,
 * sequence, link type and position in the parsed array. Group and child indexes are kept apart
 * from these and are set later through setIndexes.
 */
package com.icbc.coolpad.menu;

import com.icbc.coolpad.util.CoolPadState;

public class MenuItem {
	private int groupIndex;// 组索引
	private int childIndex;// 孩子索引
	final MenuData menu;// 菜单
	private String leafId;// 叶子ID
	private String id;// 菜单的ID
	private String name;// 菜单的名字
	private String url;// 菜单项的地址
	private String isClose;
	private String seq;
	/**
	 * The constructor always overwrites this. parseItem passes "2" only for not-logged-in items
	 * whose url does not start with "/", and "1" for all others.
	 */
	private String linkType = "1"; // 默认值为1
	private int index;// 菜单的索引

	
	public MenuItem(MenuData menu, String leafId, String id, String name,
			String url, String isClose, String seq, String linkType, int index) {
		this.menu = menu;// 菜单
		this.leafId = leafId;
		this.id = id;
		this.name = name;
		this.url = url;
		this.isClose = isClose;
		this.seq = seq;
		this.linkType = linkType;
		this.index = index;// 索引
	}

	
	public String getLinkType() {
		return linkType;
	}

	
	/**
	 * Both indexes stay 0 until this is called.
	 */
	public void setIndexes(int groupIndex, int childIndex) {
		this.groupIndex = groupIndex;
		this.childIndex = childIndex;
	}

	
	public String getLeafId() {
		return leafId;
	}

	
	public String getId() {
		return id;
	}

	
	public String getName() {
		return name;
	}

	
	public String getUrl() {
		return url;
	}

	
	public int getIndex() {
		return index;
	}

	
	public int getGroupIndex() {
		return groupIndex;
	}
	
	public int getChildIndex() {
		return childIndex;
	}
	
	public void logFields() {
		CoolPadState.log("leafId==", leafId);
		CoolPadState.log("id==", id);
		CoolPadState.log("name==", name);
	}
}
