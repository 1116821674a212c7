package com.common.evrelin.basic.define;

/**
 * 类描述：设置界面用到的各种key
 */
public interface SettingKey {
	/**
	 * 强制更新策略
	 */
	String ISFORCEUPDATE = "ty.force.update";

	/**
	 * 批量上传设置
	 */
	String BATCHUPLOAD = "ty.upload.batch";

	/**
	 * 时间间隔设置
	 */
	String TIMEINTERVAL = "ty.time.interval";

	/**
	 * wifi上传设置
	 */
	String ISWIFIUPLOAD = "ty.upload.wifi";

	/**
	 * 3g上传设置
	 */
	String IS3GUPLOAD = "ty.upload.3g";

	/**
	 * 版本更新设置
	 */
	String VERSIONUPDATE = "ty.version.update";

	/**
	 * 照片大小
	 */
	String PHOTOPIXEL = "ty.photo.pixel";

	/**
	 * 自动跳过开关
	 */
	String AUTOSKIP = "ty.autoskip";

	/**
	 * 关于对话框
	 */
	String ABOUT = "ty.about";

	/**
	 * 人员账号
	 */
	String LOGINGNAME = "userdata.name";

	/**
	 * 人员imei
	 */
	String IMEI = "userdata.imei";

	/**
	 * 使用流量
	 */
	String TRAFFIC = "userdata.traffic";
}
