package com.common.evrelin.basic.define;

/**
 * 网络访问方式接口，用于设置访问方式。
 */
public interface AccessType {
	/**
	 * 默认
	 */
	int INITTYPE = 0;
	/**
	 * 以URL编码方式发送GET请求
	 */
	int INTURLGET = 1;
	/**
	 * 以URL编码方式发送POST请求
	 */
	int INTURLPOST = INTURLGET + 1;
	/**
	 * 以HTTP编码方式发送POST请求
	 */
	int INTHTTPPOST = INTURLPOST + 1;
	/**
	 * 以HTTP编码方式发送GET请求
	 */
	int INTHTTPGET = INTHTTPPOST + 1;
}
