package com.common.evrelin.basic.define;

/**
 * 数据库初始化参数类型
 */
public interface DBHelperType {
	/**
	 * 默认参数初始化
	 */
	int INITTYPE = 0;

	/**
	 * 根据数据库名进行初始化
	 */
	int INITNAME = INITTYPE + 1;
	/**
	 * 根据数据库名,cursorFactory,和数据库版本进行初始化
	 */
	int INITALL = INITNAME + 1;
}
