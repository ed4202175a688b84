/*
 * Holds one terminal's descriptive data: position, address, contacts, status and the set of type
 * codes it offers. One constructor seeds the code set with a single code and addType adds more,
 * while the other takes a ready-made names string and leaves the set empty. getTypeNames rebuilds
 * the names from the codes whenever any exist and otherwise returns the stored string. The id and
 * sequence come only from setters.
 */
package com.icbc.coolpad.terminal;

import java.util.HashSet;
import java.util.Iterator;

public class TerminalInfo {
	
	private String name;
	
	/** 终端唯一id */
	private String terminalId;
	
	/**
	 * 终端流水号
	 */
	private int sequence;
	
	/**
	 * 终端编码
	 */
	private HashSet<Integer> typeCodes = new HashSet<Integer>();
	
	/**
	 * 拥有的所有类型名称，名称拼接方式：类型一，类型二，...
	 */
	private String typeNames;
	
	/**
	 * 设备纬度
	 */
	private double latitude;
	
	/**
	 * 设备经度
	 */
	private double longitude;
	
	/**
	 * 终端类型(4网点自助设备)
	 */
	private int type;
	
	/**
	 * 终端所在地址
	 */
	private String address;
	
	/**
	 * 联系电话
	 */
	private String phone;

	/**
	 * 位置
	 */
	private String location;
	
	/**
	 * 负责人
	 */
	private String manager;
	
	/**
	 * 终端服务状态
	 */
	private String status;
	
	/**
	 * 备注
	 */
	private String remark;
	
	/**
	 * 终端编号
	 */
	private String serialNumber;
	
	/**
	 * Seeds the empty code set with one code, so getTypeNames builds names from codes and
	 * typeNames starts null.
	 */
	public TerminalInfo(String name, double latitude, double longitude, int typeCode, 
			int type, String address, String phone, String location,
			String manager, String status, String remark, String serialNumber) {
		super();
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.typeCodes.add(typeCode);
		this.type = type;
		this.address = address;
		this.phone = phone;
		this.location = location;
		this.status = status;
		this.manager = manager;
		this.remark = remark;
		this.serialNumber = serialNumber;
	}
	
	/**
	 * Leaves the code set empty, so getTypeNames returns this string until addType adds a code,
	 * after which the string is replaced.
	 */
	public TerminalInfo(String name, double latitude, double longitude, String typeNames,
			int type, String address, String phone, String location,
			String manager, String status, String remark, String serialNumber) {
		super();
		this.name = name;
		this.latitude = latitude;
		this.longitude = longitude;
		this.typeNames = typeNames;
		this.type = type;
		this.address = address;
		this.phone = phone;
		this.location = location;
		this.status = status;
		this.manager = manager;
		this.remark = remark;
		this.serialNumber = serialNumber;
	}

	/** 类型编码对应的名称，仅网点自助设备(类型4)有名称 */
	private String typeLabel(int type) {
		String name = "";
		// Tests the terminal's own type field, not the argument, so for any terminal not of type 4
		// every code gives an empty label.
		if (this.type == 4) {
			switch (type) {
			case 1:
				name = "查询机";
				break;
			case 2:
				name = "取款机";
				break;
			case 3:
				name = "存款机";
				break;
			case 4:
				name = "一体机";
				break;
			case 5:
				name = "兑换机";
				break;
			case 6:
				name = "自助终端";
				break;
			default:
				break;
			}
		}
		
		return name;
	}
	
	public int addType(int type){
		// A duplicate code leaves the set unchanged; the result is always 0.
		this.typeCodes.add(type);
		return 0;
	}
	
	public String getName() {
		return name;
	}

	public void setTerminalId(String id) {
		this.terminalId = id;
	}

	public String getAddress() {
		return address;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public String getPhone() {
		return phone;
	}

	public int getType() {
		return type;
	}

	public String getTypeNames() {
		// The joined result is written back into typeNames, and labels follow the HashSet's
		// iteration order, which is not tied to insertion order.
		if (!this.typeCodes.isEmpty()) {
			Iterator<Integer> iterator = this.typeCodes.iterator();
			typeNames = typeLabel(iterator.next());
			while (iterator.hasNext()) {
				// A type-4 terminal with codes 2 and 3 yields 取款机，存款机 in iteration order, joined
				// by a full-width comma.
				typeNames += "，" + typeLabel(iterator.next());
			}
		}
		return typeNames;
	}

	public String getLocation() {
		return location;
	}

	public String getManager() {
		return manager;
	}

	public String getStatus() {
		return status;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getRemark() {
		return remark;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public String getTerminalId() {
		return terminalId;
	}

	public int getSequence() {
		return sequence;
	}

}
