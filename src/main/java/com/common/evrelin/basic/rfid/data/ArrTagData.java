/*
 * Holds one read tag's id, read count, and first and last read times as plain strings, plus a
 * summary that can be set but has no getter.
 */
package com.common.evrelin.basic.rfid.data;

/**
 * 最后读到的标签：标签号、次数（十进制字符串）、首次与最后读取时间
 */
public class ArrTagData {

	private String tagid;
	/**
	 * Kept as a string, so any arithmetic needs parsing first.
	 */
	private String count;
	private String firstTime;
	private String endTime;
	private String summary;

	public String getTagid() {
		return tagid;
	}

	public void setTagid(String tagid) {
		this.tagid = tagid;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getFirstTime() {
		return firstTime;
	}

	public void setFirstTime(String firstTime) {
		this.firstTime = firstTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}
}
