package com.common.evrelin.basic.define;

/**
 * 数据库的操作方式（SQLHelper或SQLOpenOrCreate）
 */
public interface DBOptType {
	/**
	 * 默认获取DBHelper
	 */
	int INITHELPER = 0;

	/**
	 * 获取DBOpenOrCreate
	 */
	int INITOPENORCREATE = INITHELPER + 1;
}
