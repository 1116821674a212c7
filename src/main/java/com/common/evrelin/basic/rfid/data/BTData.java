/*
 * Holds one Bluetooth list entry's name, address, summary and bond state; only the name and
 * address can be read back, while the summary and bond state have setters only.
 */
package com.common.evrelin.basic.rfid.data;

/**
 * 蓝牙设备列表中的一项
 */
public class BTData {

	private String name;
	private String summary;
	private String address;
	private int bondState;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setBondState(int bondState) {
		this.bondState = bondState;
	}
}
