/*
 * Holds one media file entry as a name, a full path and a tag string, all plain properties that
 * start as null.
 */
package com.common.evrelin.basic.media.data;

/**
 * 媒体文件项：文件名、完整路径及覆盖图标记
 */
public class ItemData {
	private String name;
	private String path;
	private String tag;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
