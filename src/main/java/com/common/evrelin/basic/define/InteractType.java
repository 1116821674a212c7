package com.common.evrelin.basic.define;

/**
 * 类描述：接口返回数据类型标识
 * 
 */
public interface InteractType {
	/**
	 * 返回数据格式为bytes[]
	 */
	int INITBYTES = 1;
	/**
	 * 返回数据格式为string
	 */
	int INITSTRING = INITBYTES + 1;
	/**
	 * 返回数据格式为对象
	 */
	int INITOBJECT = INITSTRING + 1;

}
