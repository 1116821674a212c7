/*
 * Plain holder for a file upload: the target address, a map from names to files to send, and a
 * boolean flag passed along with them. The map is kept and returned by reference, not copied.
 */
package com.common.evrelin.basic.network;

import java.io.File;
import java.util.HashMap;

/**
 * 通讯信息
 * 
 */
public class FileCommand {
	/**
	 * 网络命令地址
	 */
	private String commandUrl;
	/**
	 * 上传的文件信息
	 */
	private HashMap<String,File> cntMap;
	/**
	 * 文件是否加密
	 */
	private boolean isSign;

	public String getCommandUrl() {
		return commandUrl;
	}
	public void setCommandUrl(String commandUrl) {
		this.commandUrl = commandUrl;
	}
	public HashMap<String, File> getCntMap() {
		return cntMap;
	}
	public void setCntMap(HashMap<String, File> cntMap) {
		this.cntMap = cntMap;
	}
	public boolean isSign() {
		return isSign;
	}
	/**
	 * Unset, the flag is false; NetworkFileAccess and NetworkFileSynchroAccess set it to true by
	 * default.
	 */
	public void setSign(boolean isSign) {
		this.isSign = isSign;
	}
}
