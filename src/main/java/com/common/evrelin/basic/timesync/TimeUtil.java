package com.common.evrelin.basic.timesync;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间串与日期的转换
 */
public class TimeUtil {
	private static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * @param pattern 为null时使用"yyyy-MM-dd HH:mm:ss"
	 */
	public static Date strToDate(String s, String pattern) {
		SimpleDateFormat format = new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern);
		format.setLenient(false);
		try {
			return format.parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String dateToStr(Date date, String pattern) {
		return new SimpleDateFormat(pattern == null ? DEFAULT_PATTERN : pattern).format(date);
	}

	/**
	 * @return 是否为"yyyy-MM-dd HH:mm:ss"格式的时间串
	 */
	public static boolean isAvailableTime(String s) {
		return s != null && s.length() == DEFAULT_PATTERN.length() && strToDate(s, null) != null;
	}
}
