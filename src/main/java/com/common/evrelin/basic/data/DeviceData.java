/*
 * Holds device details as plain get/set properties: the IMEI, screen width and height, app version
 * name and code, and a uid. Nothing is validated, and unset strings stay null and unset numbers 0.
 */
package com.common.evrelin.basic.data;

/**
 * 设备信息：IMEI、屏幕尺寸、版本与uid
 */
public class DeviceData {
	private String imei;
	/**
	 * Screen sizes are stored as given; this class fixes no unit for them.
	 */
	private int screenWidth;
	private int screenHeight;
	private String versionName;
	private int versionCode;
	private int uid;

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}
}
