/*
 * Bundles a request's target address, its key-value parameters and a charset name as plain
 * properties; nothing here sends or encodes anything.
 */
package com.common.evrelin.basic.network;

import java.util.HashMap;

/**
 * 通讯信息：网络地址与键值对参数
 */
public class AttrCommand {
	/**
	 * 网络命令地址
	 */
	private String attrUrl;
	/**
	 * 发送的键值对
	 */
	private HashMap<String, String> entityMap;
	/**
	 * 字符集编码
	 */
	private String charsetName;

	public String getAttrUrl() {
		return attrUrl;
	}

	public void setAttrUrl(String attrUrl) {
		this.attrUrl = attrUrl;
	}

	/**
	 * Returns the stored map itself, so entries a caller adds change this command.
	 */
	public HashMap<String, String> getEntityMap() {
		return entityMap;
	}

	public void setEntityMap(HashMap<String, String> entityMap) {
		this.entityMap = entityMap;
	}

	public String getCharsetName() {
		return charsetName;
	}

	public void setCharsetName(String charsetName) {
		this.charsetName = charsetName;
	}
}
