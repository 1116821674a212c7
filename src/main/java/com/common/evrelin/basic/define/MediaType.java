/*
 * Maps a file name's extension to a media type code.
 */
package com.common.evrelin.basic.define;

import java.util.Locale;

/**
 * 媒体类型：1为照片，2为视频，3为音频，0为未知
 */
public class MediaType {
	public static int getType(String fileName) {
		// Fixed-locale lower-casing lets "A.JPG" match; a null name gives 0.
		String name = fileName == null ? "" : fileName.toLowerCase(Locale.ENGLISH);
		if (name.matches(".*\\.(jpg|jpeg|png|bmp|gif)$")) {
			return 1;
		} else if (name.matches(".*\\.(mp4|3gp|avi|mkv)$")) {
			return 2;
		} else if (name.matches(".*\\.(amr|mp3|wav|aac|m4a)$")) {
			return 3;
		}
		return 0;
	}
}
