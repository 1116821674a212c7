package com.common.evrelin.basic.bluetooth;

/**
 * 蓝牙相关的错误异常定义
 *
 */
public class BluetoothError {
	
	/**
	 * 错误
	 */
	public static int ERROR = 1;
	
	/**
	 * 没有找到设备
	 */
	public static int ERRORFOUND = 2;
	
	/**
	 * 非规范数据
	 */
	public static int ERRORDATA = 3;
	
	/**
	 * 无效
	 */
	public static int ERRORINVAILD = 4;
	
	/**
	 * 连接错误
	 */
	public static int ERRORCONNECT = 5;
	
	/**
	 * 没有数据
	 */
	public static int ERRORNODATE = 6;
	
	/**
	 * 没有发现：NoFoundEqument
	 */
	public static int NOFOUNDEQU = 7;
	
	/**
	 * 找到设备
	 */
	public static int FOUNDEQU = 8;
	
	/**
	 * Hint
	 */
	public static int HINT = 9;
}
