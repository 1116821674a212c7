/*
 * Writes log entries to a text file, to Android logcat, or to both, under one of five levels
 * chosen by which public method is called. Each public method first records the caller's level for
 * its own thread, replaces null arguments with placeholder text, and then hands off to one of four
 * private trace methods that format and write the entry. File output needs setTraceFile first. The
 * file stream stays open and is reopened through setLogFile whenever an entry's level differs from
 * the level the stream was opened for; with separation on, each level gets its own subfolder.
 * Writers share the stream under the read lock, and reopening takes the write lock.
 */
package com.common.evrelin.basic.log.impl;

import android.util.Log;

import com.common.evrelin.basic.log.ILog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 文件跟踪类
 * 
 */
public class Trace implements ILog {
	/**
	 * Print stream wrapping fos that file entries go to; null until setLogFile opens a file, after
	 * close, or when opening fails, and while it is null file entries are skipped.
	 */
	private PrintStream printos = null;
	/**
	 * Append-mode file stream under printos; setLogFile and close close and replace it together
	 * with printos.
	 */
	private FileOutputStream fos = null;
	/**
	 * Never formats itself: each entry formats with its own clone, as SimpleDateFormat is not
	 * safe for threads that log at once.
	 */
	private SimpleDateFormat sdf = null;
	/**
	 * Guards printos and fos: the trace methods hold the read lock while writing, and setLogFile
	 * holds the write lock while reopening, then hands its caller the read lock.
	 */
	public ReadWriteLock fileLock = new ReentrantReadWriteLock();
	/**
	 * Base folder from setTraceFile; setLogFile trims it and adds the level folder and a trailing
	 * separator, while clearWithoutKeep may append a separator to this field itself.
	 */
	private String dir;
	/**
	 * Base name without extension; setLogFile trims it and appends ".log", so " app " becomes
	 * "app.log".
	 */
	private String filename;
	/**
	 * Level of the most recent logging call from any thread, as returned by getTraceLevel; it
	 * starts as ERROR and never filters entries.
	 */
	private int traceLevel = ERROR;
	private String traceLevelStr = "Error";
	/**
	 * The calling thread's own level, copied by initTraceLevel. The trace methods and setLogFile
	 * read these, so another thread logging at another level cannot change an entry's label, file
	 * or logcat priority midway.
	 */
	private ThreadLocal<Integer> callLevel = new ThreadLocal<Integer>();
	private ThreadLocal<String> callLevelStr = new ThreadLocal<String>();
	/**
	 * Level the open stream was opened for. The trace methods compare the caller's level to it and
	 * reopen through setLogFile on a mismatch; as an int field it starts at 0, so the first file
	 * write at any level other than 0 opens the file.
	 */
	private int lastLevel;
	/**
	 * Serialises the lines of one entry: many threads can hold the read lock at once, so without
	 * this monitor the header, object and stack lines of two entries could interleave.
	 */
	private Object writeLock = new Object();
	/**
	 * Tag passed to every android.util.Log call made here.
	 */
	private String logcatTag = "trace";
	/**
	 * When true, setLogFile puts each level's file in a subfolder named by its label, such as
	 * dir/Warning/name.log; when false, all levels share dir/name.log.
	 */
	private boolean isSeparation;
	/**
	 * Both output flags start false, so nothing is written anywhere until one of them is enabled;
	 * the trace methods read them on every call without locking.
	 */
	private boolean fileOutputEnabled;
	private boolean logcatOutputEnabled;

	@Override
	public void setKeepDay(int keepDay) {
	}

	@Override
	public void setFileOutputEnabled(boolean enabled) {
		this.fileOutputEnabled = enabled;
	}

	@Override
	public boolean isFileOutputEnabled() {
		return this.fileOutputEnabled;
	}

	@Override
	public void setConsoleOutputEnabled(boolean enabled) {
		this.logcatOutputEnabled = enabled;
	}

	@Override
	public void setLogCatTag(String tag) {
		// A null tag leaves the current one in place, which is "trace" by default.
		if (null != tag) {
			this.logcatTag = tag;
		}
	}

	@Override
	public boolean isConsoleOutputEnabled() {
		return this.logcatOutputEnabled;
	}

	/**
	 * 是否分级别日志输出
	 */
	@Override
	public boolean isSeparation() {
		return isSeparation;
	}

	/**
	 * 设定是否分级别输出日志文件
	 * 
	 * @param isSeparation
	 */
	@Override
	public void setSeparation(boolean isSeparation) {
		this.isSeparation = isSeparation;
	}

	/**
	 * Every public logging method calls this before tracing. traceLevel and traceLevelStr keep the
	 * most recent call's level for getTraceLevel; the trace methods read the calling thread's copy.
	 * Values outside 1..5 leave both unchanged.
	 */
	private synchronized void initTraceLevel(int level) {
		if (level == DEBUG) {
			traceLevel = DEBUG;
			traceLevelStr = "Debug";
		} else if (level == VERBOSE) {
			traceLevel = VERBOSE;
			traceLevelStr = "Verbose";
		} else if (level == INFO) {
			traceLevel = INFO;
			traceLevelStr = "Info";
		} else if (level == WARNING) {
			traceLevel = WARNING;
			traceLevelStr = "Warning";
		} else if (level == ERROR) {
			traceLevel = ERROR;
			traceLevelStr = "Error";
		}
		// Copied inside the synchronized method so the label and level that trace reads back are
		// the pair set here, even if another thread changes the shared fields right after.
		callLevel.set(traceLevel);
		callLevelStr.set(traceLevelStr);
	}

	@Override
	public int getTraceLevel() {
		// Reports the level of the last call on any thread, not a threshold: every entry is
		// written whatever this returns.
		return traceLevel;
	}

	@Override
	public void setTraceFile(String dir, String filename) {
		// A null for either argument ignores the whole call and keeps any earlier dir, filename
		// and formatter. Until a call with both set, sdf, dir and filename are null, so file
		// output needs this call first.
		if (dir != null && filename != null) {
			// Timestamp pattern with milliseconds, built with the default locale; the trace
			// methods clone it for each entry.
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
			this.dir = dir;
			this.filename = filename;
		}
	}

	/**
	 * Opens or reuses the file stream for the calling thread's level. Only a trace method calls
	 * it, and only after releasing its read lock, because a ReentrantReadWriteLock cannot upgrade
	 * a held read lock to the write lock. It returns with the read lock held, and the caller
	 * releases that lock after writing.
	 */
	private void setLogFile() {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		try {
			// Exclusive: this waits until no thread holds the read lock, so no entry is mid-print
			// while the stream is swapped.
			fileLock.writeLock().lock();
			// 级别变化了，尝试每次切换文件流状态
			if (traceLevel != lastLevel) {
				// On a level change the print stream is dropped so the steps below open the file
				// for the new level; fos is closed further down, just before the file is reopened.
				try {
					if (printos != null) {
						printos.close();
					}
					printos = null;
				} catch (Exception e) {
				}
			}

			// Example with separator "/": dir "logs/" with separation on and level Warning gives
			// "logs/Warning/"; with separation off, dir "logs" becomes "logs/" at the next step.
			String tracedir = dir.trim();
			if (this.isSeparation) {
				if (traceLevelStr != null && traceLevelStr.trim().length() > 0) {
					if (tracedir.endsWith(File.separator)) {
						tracedir += traceLevelStr + File.separator;
					} else {
						tracedir += File.separator + traceLevelStr + File.separator;
					}
				}
			}

			if (!tracedir.endsWith(File.separator)) {
				tracedir += File.separator;
			}

			String tracefilename = filename.trim() + ".log";
			// 没有则创建相应文件
			File fdir = new File(tracedir);
			// mkdirs creates the level subfolder and any missing parents; its result is not
			// checked, so a failure shows up only as the file staying missing below.
			if (!fdir.exists()) {
				fdir.mkdirs();
			}

			// Set before the file is opened, so later calls at this level skip setLogFile whether
			// or not a stream results.
			lastLevel = traceLevel;
			// Example: dir " logs ", filename "app", separation on and level Info give
			// "logs/Info/app.log".
			String fullname = tracedir + tracefilename;
			File traceFile = new File(fullname);
			// A missing file is created first; if createNewFile fails, the exists check below
			// skips opening, and printos stays as the level-change step left it.
			if (!traceFile.exists()) {
				// 创建文件
				try {
					traceFile.createNewFile();
				} catch (Exception e) {
				}
			} else {
				// 文件已经存在，且本地流存在，则直接返回
				if (printos != null) {
					// Same level, existing file and an open stream means the stream is reused.
					// After a level change printos was nulled above, so the file is reopened
					// instead, even when separation is off and the path is unchanged.
					return;
				}
			}

			// Reached for a new file or a missing stream; leftover streams are closed first so the
			// old handle is released before a new one is opened.
			if (traceFile.exists()) {
				// 现有流没关闭，关闭一下
				if (printos != null) {
					try {
						printos.close();
					} catch (Exception e) {
					}
					printos = null;
				}
				if (fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
					fos = null;
				}

				// 为append打开一个输出流
				try {
					// The second argument opens the file for append, so new entries are added
					// after anything already in it.
					fos = new FileOutputStream(traceFile, true);
				} catch (Exception e) {
					fos = null;
				}

				if (fos != null) {
					try {
						// Autoflush with UTF-8 encoding. If the PrintStream cannot be built, fos
						// is closed as well, so neither field points at a half-open stream.
						printos = new PrintStream(fos, true, "UTF-8");
					} catch (Exception e) {
						// 输出流打开失败，关闭之
						try {
							fos.close();
						} catch (Exception ee) {
						}
						fos = null;
						printos = null;
					}
				} else {
					printos = null;
				}
			}
		} finally {
			// Released in finally so that the early return above and any failure still free the
			// write lock. The caller's read lock is taken before the write lock is let go, so its
			// entry goes to the stream opened here, not to one another level reopened in between.
			fileLock.readLock().lock();
			fileLock.writeLock().unlock();
		}
	}

	@Override
	public void close() {
		try {
			// Logged at VERBOSE through the normal path. This updates the shared level and, with
			// separation on, sends the entry to the Verbose file, possibly reopening the stream
			// just before it is closed.
			verbose("closed");
		} catch (Exception e) {
		}

		// Closing printos also closes the fos it wraps, so the later flush and close on fos can
		// throw; each of these calls is caught on its own.
		if (printos != null) {
			try {
				printos.flush();
			} catch (Exception e) {
			}

			try {
				printos.close();
			} catch (Exception e) {
			}
		}

		if (fos != null) {
			try {
				fos.flush();
			} catch (Exception e) {
			}
			try {
				fos.close();
			} catch (Exception e) {
			}
		}

		// Cleared even if a close failed, so later calls do not write to the old streams.
		printos = null;
		fos = null;
	}

	/**
	 * 记录调试信息
	 * 
	 * @param str
	 *            需要记录的信息字符串
	 */
	@Override
	public void debug(String str) {
		// 设置输出级别
		initTraceLevel(DEBUG);

		// initTraceLevel must run before trace, since trace reads the thread-local level; a null
		// message is logged as the text "null".
		if (str == null) {
			trace("null");
		} else {
			trace(str);
		}
	}

	/**
	 * 记录冗余信息
	 * 
	 * @param str
	 *            需要记录的信息字符串
	 */
	@Override
	public void verbose(String str) {
		// 设置输出级别
		initTraceLevel(VERBOSE);

		if (str == null) {
			trace("null");
		} else {
			trace(str);
		}
	}

	/**
	 * 记录标准信息
	 * 
	 * @param str
	 *            需要记录的信息字符串
	 */
	@Override
	public void info(String str) {
		// 设置输出级别
		initTraceLevel(INFO);

		if (str == null) {
			trace("null");
		} else {
			trace(str);
		}
	}

	/**
	 * 记录警控信息
	 * 
	 * @param str
	 *            需要记录的信息字符串
	 */
	@Override
	public void warning(String str) {
		// 设置输出级别
		initTraceLevel(WARNING);

		if (str == null) {
			trace("null");
		} else {
			trace(str);
		}
	}

	/**
	 * 记录错误信息
	 * 
	 * @param str
	 *            需要记录的信息字符串
	 */
	@Override
	public void error(String str) {
		// 设置输出级别
		initTraceLevel(ERROR);

		if (str == null) {
			trace("null");
		} else {
			trace(str);
		}
	}

	/**
	 * Writes a message-only entry as "[Level]-[timestamp]: message" followed by a blank line. If
	 * the stream is already open for this level, the entry is written at once under the read lock.
	 * Otherwise the lock is released, setLogFile reopens the stream, and the entry is written
	 * under the read lock it hands back. Logcat output follows, independent of the file.
	 */
	private void trace(String str) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		if (this.fileOutputEnabled){
			Calendar calendar = Calendar.getInstance();
			// The timestamp is taken before any lock, so it marks the call time; an entry that
			// waits on a reopen can land after entries with later stamps.
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			boolean needspin = false;
			try {
				fileLock.readLock().lock();
				// setLogFile changes lastLevel and printos only under the write lock, so they hold
				// still while this entry is written under the read lock.
				if (traceLevel != lastLevel) {
					needspin = true;
				} else {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + str;
							synchronized (writeLock) {
								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch (Exception ee) {
						}
					}
				}
			} finally {
				fileLock.readLock().unlock();
			}

			// The stream was open for another level, so the write above was skipped; it is
			// repeated here once setLogFile has run.
			if (needspin) {
				setLogFile();
				try {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + str;
							synchronized (writeLock) {
								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch (Exception ee) {
						}
					}
				} finally {
					// Releases the read lock that setLogFile took in its finally block; without
					// this unlock, later write-lock requests would block forever.
					fileLock.readLock().unlock();
				}
			}
		}

		// Priority follows the level: DEBUG to Log.d, VERBOSE to Log.v, INFO to Log.i, WARNING to
		// Log.w, ERROR to Log.e. A level matching none writes nothing, and exceptions from Log are
		// swallowed.
		if (this.logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(this.logcatTag, str);
				} else if (traceLevel == VERBOSE) {
					Log.v(this.logcatTag, str);
				} else if (traceLevel == INFO) {
					Log.i(this.logcatTag, str);
				} else if (traceLevel == WARNING) {
					Log.w(this.logcatTag, str);
				} else if (traceLevel == ERROR) {
					Log.e(this.logcatTag, str);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 记录调试信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void debug(String tag, double obj) {
		// 设置输出级别
		initTraceLevel(DEBUG);

		// The value goes through Double.toString, so 2.5 becomes "2.5" and NaN becomes "NaN"; a
		// null tag becomes "null".
		if (tag == null) {
			trace("null", Double.toString(obj));
		} else {
			trace(tag, Double.toString(obj));
		}
	}

	/**
	 * 记录冗余信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void verbose(String tag, double obj) {
		// 设置输出级别
		initTraceLevel(VERBOSE);

		if (tag == null) {
			trace("null", Double.toString(obj));
		} else {
			trace(tag, Double.toString(obj));
		}
	}

	/**
	 * 记录标准信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void info(String tag, double obj) {
		// 设置输出级别
		initTraceLevel(INFO);

		if (tag == null) {
			trace("null", Double.toString(obj));
		} else {
			trace(tag, Double.toString(obj));
		}
	}

	/**
	 * 记录警控信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void warning(String tag, double obj) {
		// 设置输出级别
		initTraceLevel(WARNING);

		if (tag == null) {
			trace("null", Double.toString(obj));
		} else {
			trace(tag, Double.toString(obj));
		}
	}

	/**
	 * 记录错误信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void error(String tag, double obj) {
		// 设置输出级别
		initTraceLevel(ERROR);

		if (tag == null) {
			trace("null", Double.toString(obj));
		} else {
			trace(tag, Double.toString(obj));
		}
	}

	/**
	 * 记录调试信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void debug(String tag, boolean obj) {
		// 设置输出级别
		initTraceLevel(DEBUG);

		if (tag == null) {
			trace("null", Boolean.toString(obj));
		} else {
			trace(tag, Boolean.toString(obj));
		}
	}

	/**
	 * 记录冗余信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void verbose(String tag, boolean obj) {
		// 设置输出级别
		initTraceLevel(VERBOSE);

		if (tag == null) {
			trace("null", Boolean.toString(obj));
		} else {
			trace(tag, Boolean.toString(obj));
		}
	}

	/**
	 * 记录标准信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void info(String tag, boolean obj) {
		// 设置输出级别
		initTraceLevel(INFO);

		if (tag == null) {
			trace("null", Boolean.toString(obj));
		} else {
			trace(tag, Boolean.toString(obj));
		}
	}

	/**
	 * 记录警控信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void warning(String tag, boolean obj) {
		// 设置输出级别
		initTraceLevel(WARNING);

		if (tag == null) {
			trace("null", Boolean.toString(obj));
		} else {
			trace(tag, Boolean.toString(obj));
		}
	}

	/**
	 * 记录错误信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void error(String tag, boolean obj) {
		// 设置输出级别
		initTraceLevel(ERROR);

		if (tag == null) {
			trace("null", Boolean.toString(obj));
		} else {
			trace(tag, Boolean.toString(obj));
		}
	}

	/**
	 * 记录调试信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void debug(String tag, String obj) {
		// 设置输出级别
		initTraceLevel(DEBUG);

		// Each null argument is replaced by the text "null", so trace never receives a null
		// string.
		if (obj == null) {
			if (tag == null) {
				trace("null", "null");
			} else {
				trace(tag, "null");
			}
		} else {
			if (tag == null) {
				trace("null", obj);
			} else {
				trace(tag, obj);
			}
		}
	}

	/**
	 * 记录冗余信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void verbose(String tag, String obj) {
		// 设置输出级别
		initTraceLevel(VERBOSE);

		if (obj == null) {
			if (tag == null) {
				trace("null", "null");
			} else {
				trace(tag, "null");
			}
		} else {
			if (tag == null) {
				trace("null", obj);
			} else {
				trace(tag, obj);
			}
		}
	}

	/**
	 * 记录标准信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void info(String tag, String obj) {
		// 设置输出级别
		initTraceLevel(INFO);

		if (obj == null) {
			if (tag == null) {
				trace("null", "null");
			} else {
				trace(tag, "null");
			}
		} else {
			if (tag == null) {
				trace("null", obj);
			} else {
				trace(tag, obj);
			}
		}
	}

	/**
	 * 记录警控信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void warning(String tag, String obj) {
		// 设置输出级别
		initTraceLevel(WARNING);

		if (obj == null) {
			if (tag == null) {
				trace("null", "null");
			} else {
				trace(tag, "null");
			}

		} else {
			if (tag == null) {
				trace("null", obj);
			} else {
				trace(tag, obj);
			}
		}
	}

	/**
	 * 记录错误信息
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 */
	@Override
	public void error(String tag, String obj) {
		// 设置输出级别
		initTraceLevel(ERROR);

		if (obj == null) {
			if (tag == null) {
				trace("null", "null");
			} else {
				trace(tag, "null");
			}
		} else {
			if (tag == null) {
				trace("null", obj);
			} else {
				trace(tag, obj);
			}
		}
	}

	/**
	 * Writes a tagged entry as a "[Level]-[timestamp]: tag" line, an indented "[Object]:" line
	 * with the value, and a blank line. It uses the same lock flow as trace(String); logcat gets
	 * "tag:obj".
	 */
	private void trace(String tag, String obj) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		if (this.fileOutputEnabled){
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			boolean needspin = false;
			try {
				fileLock.readLock().lock();
				if (lastLevel != traceLevel) {
					needspin = true;
				} else {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + tag;
							synchronized (writeLock) {
								printos.println(line);
								line = "        [Object]:" + obj;
								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch (Exception e) {
						}
					}
				}
			} finally {
				fileLock.readLock().unlock();
			}

			if (needspin) {
				setLogFile();
				try {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + tag;
							synchronized (writeLock) {
								printos.println(line);
								line = "        [Object]:" + obj;
								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch (Exception e) {
						}
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}

		if (this.logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					// Example: tag "size" and obj "3" are logged as "size:3" under logcatTag.
					Log.d(this.logcatTag, tag + ":" + obj);
				} else if (traceLevel == VERBOSE) {
					Log.v(this.logcatTag, tag + ":" + obj);
				} else if (traceLevel == INFO) {
					Log.i(this.logcatTag, tag + ":" + obj);
				} else if (traceLevel == WARNING) {
					Log.w(this.logcatTag, tag + ":" + obj);
				} else if (traceLevel == ERROR) {
					Log.e(this.logcatTag, tag + ":" + obj);
				}				
			}catch(Exception e){				
			}
		}
	}

	/**
	 * 记录调试异常信息
	 * 
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void debug(Throwable ex) {
		// 设置输出级别
		initTraceLevel(DEBUG);

		// A null throwable is logged as the plain text "exception-null" rather than through
		// trace(Throwable).
		if (ex == null) {
			trace("exception-null");
		} else {
			trace(ex);
		}
	}

	/**
	 * 记录冗余异常信息
	 * 
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void verbose(Throwable ex) {
		// 设置输出级别
		initTraceLevel(VERBOSE);

		if (ex == null) {
			trace("exception-null");
		} else {
			trace(ex);
		}
	}

	/**
	 * 记录标准异常信息
	 * 
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void info(Throwable ex) {
		// 设置输出级别
		initTraceLevel(INFO);

		if (ex == null) {
			trace("exception-null");
		} else {
			trace(ex);
		}
	}

	/**
	 * 记录警控异常信息
	 * 
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void warning(Throwable ex) {
		// 设置输出级别
		initTraceLevel(WARNING);

		if (ex == null) {
			trace("exception-null");
		} else {
			trace(ex);
		}
	}

	/**
	 * 记录错误异常信息
	 * 
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void error(Throwable ex) {
		// 设置输出级别
		initTraceLevel(ERROR);

		if (ex == null) {
			trace("exception-null");
		} else {
			trace(ex);
		}
	}

	/**
	 * Writes the throwable itself: a header with its class name and message (a null message prints
	 * as "null"), then one indented line per stack frame, then a blank line. Only this throwable's
	 * getStackTrace is written, not its causes; logcat gets the message and the throwable.
	 */
	private void trace(Throwable ex) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		if (this.fileOutputEnabled){
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			boolean needspin = false;
			try {
				fileLock.readLock().lock();
				if (lastLevel == traceLevel) {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]-[" + ex.getClass().getName() + "]: " + ex.getMessage();
							synchronized (writeLock) {
								printos.println(line);
								// write stack info
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								// Frames are written in getStackTrace order, innermost call first.
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        " + exStackTrace[i].toString();
									printos.println(line);
								}
								printos.println();
								printos.flush();
							}
						} catch (Exception ee) {
						}
					}
				} else {
					needspin = true;
				}
			} finally {
				fileLock.readLock().unlock();
			}

			if (needspin) {
				setLogFile();
				try {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]-[" + ex.getClass().getName() + "]: " + ex.getMessage();
							synchronized (writeLock) {
								printos.println(line);
								// write stack info
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        " + exStackTrace[i].toString();
									printos.println(line);
								}
								printos.println();
								printos.flush();
							}
						} catch (Exception ee) {
						}
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}
		
		if (this.logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					// android.util.Log appends the throwable's stack trace to the logcat message
					// itself.
					Log.d(this.logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == VERBOSE) {
					Log.v(this.logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == INFO) {
					Log.i(this.logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == WARNING) {
					Log.w(this.logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == ERROR) {
					Log.e(this.logcatTag, ex.getMessage(), ex);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 记录调试信息及异常
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void debug(String tag, Object obj, Throwable ex) {
		// 设置输出级别
		initTraceLevel(DEBUG);

		// Eight cases, by which of tag, obj and ex are null. With no ex but an obj, tag and obj
		// are merged: tag "id" and obj 7 give "[id]-[7]", and "exception-null" fills the object
		// line of trace(String, String). With ex present, all three go to trace(String, Object,
		// Throwable), with a null tag or obj shown as "null".
		if (tag == null) {
			if (obj == null) {
				if (ex == null) {
					trace("null", "exception-null");
				} else {
					trace("null", "null", ex);
				}
			} else {
				if (ex == null) {
					// obj is joined by string concatenation, which calls its toString; with a null
					// tag and obj 7 this gives "[null]-[7]".
					trace("[null]-[" + obj + "]", "exception-null");
				} else {
					trace("null", obj, ex);
				}
			}
		} else {
			if (obj == null) {
				if (ex == null) {
					trace(tag, "exception-null");
				} else {
					trace(tag, "null", ex);
				}
			} else {
				if (ex == null) {
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				} else {
					trace(tag, obj, ex);
				}
			}
		}
	}

	/**
	 * 记录冗余信息及异常
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void verbose(String tag, Object obj, Throwable ex) {
		// 设置输出级别
		initTraceLevel(VERBOSE);

		if (tag == null) {
			if (obj == null) {
				if (ex == null) {
					trace("null", "exception-null");
				} else {
					trace("null", "null", ex);
				}
			} else {
				if (ex == null) {
					trace("[null]-[" + obj + "]", "exception-null");
				} else {
					trace("null", obj, ex);
				}
			}
		} else {
			if (obj == null) {
				if (ex == null) {
					trace(tag, "exception-null");
				} else {
					trace(tag, "null", ex);
				}
			} else {
				if (ex == null) {
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				} else {
					trace(tag, obj, ex);
				}
			}
		}
	}

	/**
	 * 记录标准信息及异常
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void info(String tag, Object obj, Throwable ex) {
		// 设置输出级别
		initTraceLevel(INFO);

		if (tag == null) {
			if (obj == null) {
				if (ex == null) {
					trace("null", "exception-null");
				} else {
					trace("null", "null", ex);
				}
			} else {
				if (ex == null) {
					trace("[null]-[" + obj + "]", "exception-null");
				} else {
					trace("null", obj, ex);
				}
			}
		} else {
			if (obj == null) {
				if (ex == null) {
					trace(tag, "exception-null");
				} else {
					trace(tag, "null", ex);
				}
			} else {
				if (ex == null) {
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				} else {
					trace(tag, obj, ex);
				}
			}
		}
	}

	/**
	 * 记录警控信息及异常
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void warning(String tag, Object obj, Throwable ex) {
		// 设置输出级别
		initTraceLevel(WARNING);

		if (tag == null) {
			if (obj == null) {
				if (ex == null) {
					trace("null", "exception-null");
				} else {
					trace("null", "null", ex);
				}
			} else {
				if (ex == null) {
					trace("[null]-[" + obj + "]", "exception-null");
				} else {
					trace("null", obj, ex);
				}
			}
		} else {
			if (obj == null) {
				if (ex == null) {
					trace(tag, "exception-null");
				} else {
					trace(tag, "null", ex);
				}
			} else {
				if (ex == null) {
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				} else {
					trace(tag, obj, ex);
				}
			}
		}
	}

	/**
	 * 记录错误信息及异常
	 * 
	 * @param tag
	 *            需要记录的信息字符串
	 * @param obj
	 *            对象对应的值
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void error(String tag, Object obj, Throwable ex) {
		// 设置输出级别
		initTraceLevel(ERROR);

		if (tag == null) {
			if (obj == null) {
				if (ex == null) {
					trace("null", "exception-null");
				} else {
					trace("null", "null", ex);
				}
			} else {
				if (ex == null) {
					trace("[null]-[" + obj + "]", "exception-null");
				} else {
					trace("null", obj, ex);
				}
			}
		} else {
			if (obj == null) {
				if (ex == null) {
					trace(tag, "exception-null");
				} else {
					trace(tag, "null", ex);
				}
			} else {
				if (ex == null) {
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				} else {
					trace(tag, obj, ex);
				}
			}
		}
	}

	/**
	 * Writes tag, object and throwable: a "[Level]-[timestamp]: tag" header, an indented
	 * "[Object]:" line, an indented "[ClassName] message" line, one line per stack frame, and a
	 * blank line. Logcat gets "tag:obj" together with the throwable.
	 */
	private void trace(String tag, Object obj, Throwable ex) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		if (this.fileOutputEnabled){
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			boolean needspin = false;
			try {
				fileLock.readLock().lock();
				if (lastLevel == traceLevel) {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + tag;
							synchronized (writeLock) {
								printos.println(line);
								line = "        [Object]:" + obj;
								printos.println(line);
								// Example of this line: an IOException with message "disk full"
								// prints as "        [java.io.IOException] disk full".
								line = "        [" + ex.getClass().getName() + "] " + ex.getMessage();
								printos.println(line);
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        " + exStackTrace[i].toString();
									printos.println(line);
								}
								printos.println();
								printos.flush();
							}
						} catch (Exception e) {
						}
					}
				} else {
					needspin = true;
				}
			} finally {
				fileLock.readLock().unlock();
			}

			if (needspin) {
				setLogFile();
				try {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + tag;
							synchronized (writeLock) {
								printos.println(line);
								line = "        [Object]:" + obj;
								printos.println(line);
								line = "        [" + ex.getClass().getName() + "] " + ex.getMessage();
								printos.println(line);
								// write stack info
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        " + exStackTrace[i].toString();
									printos.println(line);
								}
								printos.println();
								printos.flush();
							}
						} catch (Exception e) {
						}
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}

		if (this.logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(this.logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == VERBOSE) {
					Log.v(this.logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == INFO) {
					Log.i(this.logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == WARNING) {
					Log.w(this.logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == ERROR) {
					Log.e(this.logcatTag, tag + ":" + obj, ex);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 记录调试信息及异常
	 * 
	 * @param str
	 *            需要记录的信息字符串
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void debug(String str, Throwable ex) {
		// 设置输出级别
		initTraceLevel(DEBUG);

		// With no throwable, the call falls back to the two-string form, so the file shows the
		// message followed by an "[Object]:exception-null" line.
		if (str == null) {
			if (ex == null) {
				trace("null", "exception-null");
			} else {
				trace("null", ex);
			}
		} else {
			if (ex == null) {
				trace(str, "exception-null");
			} else {
				trace(str, ex);
			}
		}
	}

	/**
	 * 记录冗余信息及异常
	 * 
	 * @param str
	 *            需要记录的信息字符串
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void verbose(String str, Throwable ex) {
		// 设置输出级别
		initTraceLevel(VERBOSE);

		if (str == null) {
			if (ex == null) {
				trace("null", "exception-null");
			} else {
				trace("null", ex);
			}
		} else {
			if (ex == null) {
				trace(str, "exception-null");
			} else {
				trace(str, ex);
			}
		}
	}

	/**
	 * 记录标准信息及异常
	 * 
	 * @param str
	 *            需要记录的信息字符串
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void info(String str, Throwable ex) {
		// 设置输出级别
		initTraceLevel(INFO);

		if (str == null) {
			if (ex == null) {
				trace("null", "exception-null");
			} else {
				trace("null", ex);
			}
		} else {
			if (ex == null) {
				trace(str, "exception-null");
			} else {
				trace(str, ex);
			}
		}
	}

	/**
	 * 记录警控信息及异常
	 * 
	 * @param str
	 *            需要记录的信息字符串
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void warning(String str, Throwable ex) {
		// 设置输出级别
		initTraceLevel(WARNING);

		if (str == null) {
			if (ex == null) {
				trace("null", "exception-null");
			} else {
				trace("null", ex);
			}
		} else {
			if (ex == null) {
				trace(str, "exception-null");
			} else {
				trace(str, ex);
			}
		}
	}

	/**
	 * 记录错误信息及异常
	 * 
	 * @param str
	 *            需要记录的信息字符串
	 * @param ex
	 *            需要记录的异常
	 */
	@Override
	public void error(String str, Throwable ex) {
		// 设置输出级别
		initTraceLevel(ERROR);

		if (str == null) {
			if (ex == null) {
				trace("null", "exception-null");
			} else {
				trace("null", ex);
			}
		} else {
			if (ex == null) {
				trace(str, "exception-null");
			} else {
				trace(str, ex);
			}
		}
	}

	/**
	 * Like trace(Throwable), except that the header carries str in place of the class name, and
	 * the class name and message go on their own indented line before the frames.
	 */
	private void trace(String str, Throwable ex) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		if (this.fileOutputEnabled){
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			boolean needspin = false;
			try {
				fileLock.readLock().lock();
				if (lastLevel == traceLevel) {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + str;
							synchronized (writeLock) {
								printos.println(line);
								line = "        [" + ex.getClass().getName() + "] " + ex.getMessage();
								printos.println(line);
								// write stack info
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        " + exStackTrace[i].toString();
									printos.println(line);
								}
								printos.println();
								printos.flush();
							}
						} catch (Exception e) {
						}
					}
				} else {
					needspin = true;
				}
			} finally {
				fileLock.readLock().unlock();
			}

			if (needspin) {
				setLogFile();
				try {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + str;
							synchronized (writeLock) {
								printos.println(line);
								line = "        [" + ex.getClass().getName() + "] " + ex.getMessage();
								printos.println(line);
								// write stack info
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        " + exStackTrace[i].toString();
									printos.println(line);
								}
								printos.println();
								printos.flush();
							}
						} catch (Exception e) {
						}
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}
		
		if (this.logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(this.logcatTag, str, ex);
				} else if (traceLevel == VERBOSE) {
					Log.v(this.logcatTag, str, ex);
				} else if (traceLevel == INFO) {
					Log.i(this.logcatTag, str, ex);
				} else if (traceLevel == WARNING) {
					Log.w(this.logcatTag, str, ex);
				} else if (traceLevel == ERROR) {
					Log.e(this.logcatTag, str, ex);
				}
			} catch (Exception e) {
			}
		}
	}	

	/**
	 * 清除日记
	 */
	@Override
	public void clearWithoutKeep(){
		// Deletes only the base file dir/filename.log; files in level subfolders, written when
		// separation is on, are left alone. It reads dir and filename, so setTraceFile must have
		// set them, and it does not close an open stream.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		String strtime = sdf.format(Calendar.getInstance().getTime());
		if (strtime != null && strtime.trim().length() > 0) {
			// The separator is added to the dir field itself, so later setLogFile calls see the
			// changed value; unlike setLogFile, this does not trim dir.
			if (!dir.endsWith(File.separator)) {
				dir += File.separator;
			}

			String tracefilename = filename.trim() + ".log";
			File logfile = new File(dir + tracefilename);
			if (logfile.exists()) {
				// The result of delete is not checked; a file that cannot be removed stays as it
				// was.
				logfile.delete();
			}
		}
	}
}
