package com.common.evrelin.basic.define;

/**
 * 日志记录常量类
 */
public interface LogType {
	/**
	 * 输出日志至console
	 */
	public final static int INITLOG = 0;
	/**
	 * 输出日志至单独log文件
	 */
	public final static int SINGLEFILELOG = 1;
	/**
	 * 输出日志至多个log文件
	 */
	public final static int MULTIFILELOG = 2;
}
