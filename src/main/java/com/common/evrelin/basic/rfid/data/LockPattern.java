/*
 * Plain holder of lock flags: an index and an enable flag for five memory areas, plus lockPerma.
 */
package com.common.evrelin.basic.rfid.data;

public class LockPattern {

	public boolean indexKillPwd;
	public boolean indexAcsPwd;
	public boolean indexTid;
	public boolean indexUser;
	public boolean indexUii;
	public boolean lockPerma;
	public boolean enableKillPwd;
	public boolean enableAcsPwd;
	public boolean enableTid;
	public boolean enableUser;
	public boolean enableUii;
}
