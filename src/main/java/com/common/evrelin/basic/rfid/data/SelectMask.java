/*
 * Tag-select mask holder; the select is sent only when Bits > 0 and Pattern is non-empty.
 */
package com.common.evrelin.basic.rfid.data;

public class SelectMask {

	public String TagId;
	public int Bits;
	public int Bank;
	public int Offset;
	public String Pattern;
}
