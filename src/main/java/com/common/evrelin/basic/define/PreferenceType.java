package com.common.evrelin.basic.define;

/**
 * 设置项类型
 */
public interface PreferenceType {
	/**
	 * 复选框类型
	 */
	int INITCHECKBOX = 1;
	/**
	 * 文本类型，点击后执行某种操作，而非输入内容进行设置
	 */
	int INITTEXT = INITCHECKBOX + 1;
	/**
	 * 编辑框类型
	 */
	int INITEDIT = INITTEXT + 1;
	/**
	 * 选择对话框类型
	 */
	int INITLIST = INITEDIT + 1;
	/**
	 * 开关类型
	 */
	int INITSWITCH = INITLIST + 1;
}
