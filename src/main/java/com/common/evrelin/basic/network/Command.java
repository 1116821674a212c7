/*
 * Plain holder for one request: a target address, a byte payload and the charset name to go with
 * it. The byte array is stored and returned by reference, so later changes by the caller show
 * through.
 */
package com.common.evrelin.basic.network;

/**
 * 通讯信息
 * 
 */
public class Command {
	/**
	 * 网络命令地址
	 */
	private String commandUrl;
	/**
	 * 发送的内容
	 */
	private byte[] strCnt;
	/**
	 * 字符集编码
	 */
	private String charsetName;
	public String getCommandUrl() {
		return commandUrl;
	}
	public void setCommandUrl(String commandUrl) {
		this.commandUrl = commandUrl;
	}
	/**
	 * Returns the same array that was set, or null if none was set.
	 */
	public byte[] getStrCnt() {
		return strCnt;
	}
	public void setStrCnt(byte[] strCnt) {
		this.strCnt = strCnt;
	}
	public String getCharsetName() {
		return charsetName;
	}
	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}
}
