/*
 * Integer codes for the map functions. INITSZ uses 9, which has no entry in PropertyType.initIds
 * or items, and INITTSFX is 8 although it is declared after INITSZ.
 */
package com.common.evrelin.basic.define;

/**
 * 功能类型定义类，1-8与PropertyType.initIds及items的顺序相对应
 */
public interface FunctionType {

	/** 周边查询 */
	static final int INITZBCH = 1;

	/** 拉框查询 */
	static final int INITLKCH = 2;

	/** 单点查询 */
	static final int INITDDCH = 3;

	/** 通用查询 */
	static final int INITTYCH = 4;

	/** 测距 */
	static final int INITCJ = 5;

	/** 测面 */
	static final int INITCM = 6;

	/** 事件上报 */
	static final int INITSJSB = 7;

	static final int INITSZ = 9;
	/** 停水分析 */
	static final int INITTSFX = 8;
}
