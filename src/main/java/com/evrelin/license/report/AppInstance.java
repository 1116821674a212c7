package com.evrelin.license.report;

import android.app.Application;

import com.common.evrelin.basic.define.LogType;
import com.common.evrelin.basic.log.LoggerTrace;
import com.common.evrelin.basic.util.Util;
import com.evrelin.license.report.define.PathDefine;

import java.io.File;

/**
 * 应用实例：保存设备信息、版本信息、当前位置，并给出应用自己的文件和缓存目录
 */
public class AppInstance extends Application {

	private static AppInstance instance;

	private String imei;
	private int screenHeight;
	private int screenWidth;
	private String versionName;
	private int versionCode;
	private String versionUrl;
	private String updateUrl;
	// 0/0 表示尚未获取到坐标
	private double latitude;
	private double longitude;
	private String address;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// 日志写到应用目录下的log文件夹(个人中心"清除缓存"删除的就是它)
		LoggerTrace.LogSetting("license.report", PathDefine.INITIALDIR + "/log", "trace", LogType.SINGLEFILELOG, false, 7);
	}

	public static AppInstance getInstance() {
		return instance;
	}

	/**
	 * 应用文件目录（数据库、待上传照片、日志），以分隔符结尾；系统会建好该目录
	 */
	public String getAppFilePath() {
		return Util.getExternalFilesDir(this);
	}

	/**
	 * 拍照缓存目录，以分隔符结尾；相机应用写入此处，所以放在外部存储的应用缓存目录下
	 */
	public String getAppCachePath() {
		return getExternalCacheDir().getAbsolutePath() + File.separator;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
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

	public void setVersionUrl(String versionUrl) {
		this.versionUrl = versionUrl;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
