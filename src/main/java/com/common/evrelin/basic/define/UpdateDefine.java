package com.common.evrelin.basic.define;

/**
 * 描述：升级对话框常量
 */
public interface UpdateDefine {
	/**
	 * 对话框标题
	 */
	String title = "版本更新";

	/**
	 * 对话框显示消息
	 */
	String updateMsg = "检测到拥有最新的软件包,是否需要更新？";

	/**
	 * 确定键显示内容
	 */
	String positive = "下载";

	/**
	 * 取消键显示内容
	 */
	String negative = "以后再说";
}
