package com.common.evrelin.basic.log;

import com.common.evrelin.basic.define.LogType;
import com.common.evrelin.basic.log.impl.MultiFileLogger;
import com.common.evrelin.basic.log.impl.SingleFileLogger;
import com.common.evrelin.basic.log.impl.Trace;
import com.common.evrelin.basic.util.Util;

/**
 * 日志输出管理
 */
public class LoggerTrace {

	private static boolean isSeparation;
	/**
	 * The overloads that take no tag argument use this value.
	 */
	private static String tag = "logTag";

	public LoggerTrace() {

	}

	private static String logPath;
	private static String logName;
	/**
	 * With the default 0, the no-argument LogSetting builds a Trace, because only 1 and 2 select
	 * other classes.
	 */
	private static int intType = 0;
	/**
	 * This is the keep-day count used only by the no-argument LogSetting.
	 */
	private static int intDay = 5;

	static {
		// The class initializer runs once. No separator is inserted before "log", so the path
		// depends on what getSdCardDir returns.
		logPath = Util.getSdCardDir() + "log";
		logName = "trace";
	}

	public static String getTag() {
		return tag;
	}

	public static void setTag(String tag) {
		LoggerTrace.tag = tag;
	}

	public void setSeparation(boolean isSeparation) {
		LoggerTrace.isSeparation = isSeparation;
	}

	public boolean isSeparation() {
		return LoggerTrace.isSeparation;
	}

	public static String getLogPath() {
		return logPath;
	}

	public static void setLogPath(String logPath) {
		LoggerTrace.logPath = logPath;
	}

	public static String getLogName() {
		return logName;
	}

	public static void setLogName(String logName) {
		LoggerTrace.logName = logName;
	}

	public static int getIntType() {
		return intType;
	}

	/**
	 * This only takes effect if set before the no-argument LogSetting installs a logger.
	 */
	public static void setIntType(int intType) {
		LoggerTrace.intType = intType;
	}

	/**
	 * This writes intDay, which only the no-argument LogSetting reads.
	 */
	public static void setInitDay(int initDay) {
		intDay = initDay;
	}

	/**
	 * 日志输出编写
	 * 
	 * @param tag
	 *            自定义日志输出标记tag
	 * @param logPath
	 *            自定义日志输出路径
	 * @param logName
	 *            自定义日志输出名称（暂不需加后缀）
	 * @param type
	 *            输出模式 1,单一大日志文件。2,多日志文件。其它,日志文件
	 * @param isSeparation
	 *            时间分割 true,分割。false,不分割
	 * @param initKeepDay
	 *            保留天数
	 */
	public static void LogSetting(String tag, String logPath, String logName,
			int type, boolean isSeparation, int initKeepDay) {
		// Only the first call installs a logger. Later calls with different arguments do nothing
		// until Log.close clears it.
		if (Log.getLogger() == null) {// 未加载，才进行加载
			String strLogName = logName;
			if (logName != null && logName.trim().length() > 0) {
				// Only the last extension is stripped: "app.log" becomes "app" and "a.b.txt"
				// becomes "a.b".
				if (logName.contains(".")) {
					strLogName = logName.substring(0, logName.lastIndexOf("."));
				} else {
					strLogName = logName;
				}
			} else {
				// A null or whitespace-only name falls back to "trace".
				strLogName = "trace";
			}
			ILog trace = null;
			if (type == LogType.SINGLEFILELOG)// 1单一, 2多日志，其它
			{
				trace = new SingleFileLogger();
			} else if (type == LogType.MULTIFILELOG) {
				trace = new MultiFileLogger();
			} else {
				trace = new Trace();
			}
			if (trace != null) {
				trace.setFileOutputEnabled(true);
				trace.setConsoleOutputEnabled(true);
				trace.setSeparation(isSeparation);
				trace.setLogCatTag(tag);
				trace.setKeepDay(initKeepDay);
				// The logger is fully configured before Log.setLogger publishes it, so the first
				// "started" message already uses these settings.
				trace.setTraceFile(logPath, strLogName);
				Log.setLogger(trace);
				// Old logs are cleared first, so the start marker stays in the new one.
				Log.clearWithoutKeep();
				Log.verbose("started");
			}
		}// end if
	}
	/**
	 * 日志输出编写
	 * 
	 * @param logPath
	 *            自定义日志输出路径
	 * @param logName
	 *            自定义日志输出名称（不加后缀）
	 * @param isSeparation
	 *            时间分割 true,分割。false,不分割
	 * @param initKeepDay
	 *            保留天数
	 */
	public static void LogSetting(String logPath, String logName, boolean isSeparation, int initKeepDay){
		// Unlike the other overloads, this one always builds a Trace and never calls
		// clearWithoutKeep.
		if (Log.getLogger() == null) {// 未加载，才进行加载
			String strLogName = logName;
			if (logName != null && logName.trim().length() > 0) {
				if (logName.contains(".")) {
					strLogName = logName.substring(0, logName.lastIndexOf("."));
				} else {
					strLogName = logName;
				}
			} else {
				strLogName = "trace";
			}
			ILog trace = new Trace();
			trace.setFileOutputEnabled(true);
			trace.setConsoleOutputEnabled(true);
			trace.setSeparation(isSeparation);
			// The static tag is used here, not a parameter.
			trace.setLogCatTag(tag);
			trace.setKeepDay(initKeepDay);
			trace.setTraceFile(logPath, strLogName);
			Log.setLogger(trace);
			Log.verbose("started");
		}
	}
	/**
	 * 日志输出编写
	 * 
	 * @param logPath
	 *            自定义日志输出路径
	 * @param logName
	 *            自定义日志输出名称（不加后缀）
	 * @param type
	 *            输出模式 1,单一大日志文件。2,多日志文件。其它,日志文件
	 * @param isSeparation
	 *            时间分割 true,分割。false,不分割
	 * @param initKeepDay
	 *            保留天数
	 */
	public static void LogSetting(String logPath, String logName,
			int type, boolean isSeparation, int initKeepDay) {
		// This is the same as the six-argument form but takes the tag from the static field.
		if (Log.getLogger() == null) {// 未加载，才进行加载
			String strLogName = logName;
			if (logName != null && logName.trim().length() > 0) {
				if (logName.contains(".")) {
					strLogName = logName.substring(0, logName.lastIndexOf("."));
				} else {
					strLogName = logName;
				}
			} else {
				strLogName = "trace";
			}
			ILog trace = null;
			if (type == LogType.SINGLEFILELOG)// 1单一, 2多日志，其它
			{
				trace = new SingleFileLogger();
			} else if (type == LogType.MULTIFILELOG) {
				trace = new MultiFileLogger();
			} else {
				trace = new Trace();
			}
			if (trace != null) {
				trace.setFileOutputEnabled(true);
				trace.setConsoleOutputEnabled(true);
				trace.setSeparation(isSeparation);
				trace.setLogCatTag(tag);
				trace.setKeepDay(initKeepDay);
				trace.setTraceFile(logPath, strLogName);
				Log.setLogger(trace);
				Log.clearWithoutKeep();
				Log.verbose("started");
			}
		}// end if
	}
	/**
	 * 日志输出编写
	 */
	public static void LogSetting() {
		// This reads the static logPath, logName, intType, intDay and isSeparation, so set them
		// through the setters before calling.
		if (Log.getLogger() == null) {// 未加载，才进行加载
			String strLogName = logName;
			if (logName != null && logName.trim().length() > 0) {
				if (logName.contains(".")) {
					strLogName = logName.substring(0, logName.lastIndexOf("."));
				} else {
					strLogName = logName;
				}
			} else {
				strLogName = "trace";
			}
			ILog trace = null;
			if (intType == LogType.SINGLEFILELOG)// 1单一, 2多日志，其它
			{
				trace = new SingleFileLogger();
			} else if (intType == LogType.MULTIFILELOG) {
				trace = new MultiFileLogger();
			} else {
				trace = new Trace();
			}
			if (trace != null) {
				trace.setFileOutputEnabled(true);
				trace.setConsoleOutputEnabled(true);
				trace.setSeparation(isSeparation);
				trace.setLogCatTag(tag);
				trace.setKeepDay(intDay);
				trace.setTraceFile(logPath, strLogName);
				Log.setLogger(trace);
				Log.clearWithoutKeep();
				Log.verbose("started");
			}
		}// end if
	}

}
