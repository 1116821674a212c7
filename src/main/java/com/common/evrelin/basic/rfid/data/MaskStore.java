/*
 * Shares one SelectMask, created at class load, through a static getter.
 */
package com.common.evrelin.basic.rfid.data;

/**
 * 盘点时使用的标签选择掩码。Bits 为 0 时不做选择。
 */
public class MaskStore {

	private static SelectMask selectMask = new SelectMask();

	public static SelectMask getSelectMask() {
		return selectMask;
	}
}
