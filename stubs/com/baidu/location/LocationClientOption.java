/*
 * Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption), which
 * no package registry here serves: the scan span and whether an address is wanted.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int scanSpan;
	boolean isNeedAddress;

	public void setLocationMode(LocationMode mode) {
	}

	/** Milliseconds between fixes; below 1000 means a single fix. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean isNeedAddress) {
		this.isNeedAddress = isNeedAddress;
	}
}
