/*
 * Writes text, values and exceptions at five levels to a dated file tree, to Android logcat, or to
 * both, each output switched on by its own flag. Every public logging method first stores its
 * level for the calling thread through initTraceLevel. It then hands the text, with nulls
 * replaced, to one of five trace overloads, which stamp the time, write under the read lock of
 * fileLock and call the matching Log method. When the day or the level differs from that of the
 * open file, trace lets go of its read lock and setLogFile reopens the stream under the write
 * lock. clearWithoutKeep prunes old year, month and day entries beneath dir.
 */
package com.common.evrelin.basic.log.impl;

import android.util.Log;

import com.common.evrelin.basic.log.ILog;
import com.common.evrelin.basic.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Writes each entry to a per-day log file, to logcat, or both. Each public method sets the level
 * first and then writes; the level is kept per thread, so the entry carries its own call's level.
 */
public class SingleFileLogger implements ILog
{
	/**
	 * Root folder set by setTraceFile; setLogFile trims it, while clearWithoutKeep lists it as
	 * given.
	 */
	private String dir;
	/**
	 * Prefix of each file name: setLogFile appends the two-digit day and ".log", and deletesub
	 * splits names on it to read the day back.
	 */
	private String filename;
	/**
	 * Stream that every file entry goes to; it is null before the first file is opened or after
	 * opening fails, and the trace methods then skip the file write.
	 */
	private PrintStream printos = null;
	/**
	 * Append-mode stream under printos; setLogFile closes both before it opens the next file.
	 */
	private FileOutputStream fos = null;
	/**
	 * Never formats itself: each entry formats with its own clone, as SimpleDateFormat is not
	 * safe for threads that log at once.
	 */
	private SimpleDateFormat sdf = null;
	/**
	 * Writers hold the read lock, so several threads may write at once. Only setLogFile takes the
	 * write lock, while it swaps the streams, and then hands its caller the read lock.
	 */
	public ReadWriteLock fileLock = new ReentrantReadWriteLock();
	/**
	 * Day of month, two digits cut from the timestamp, that the open file belongs to. The starting
	 * value "1" can never equal a two-character day, so the first file entry always goes through
	 * setLogFile.
	 */
	private String latestday = "1";
	/**
	 * Shared by all threads and written only by initTraceLevel under the object's monitor; each
	 * entry works from its thread-local copy instead.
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
	 * Monitor held while one entry's lines are printed, so the lines of threads that share the
	 * read lock do not interleave.
	 */
	private Object writeLock = new Object();
	/**
	 * Tag for every logcat call; setLogCatTag replaces it, except with null.
	 */
	private String logcatTag = "trace";
	/**
	 * Both output flags start false, so nothing is written anywhere until a setter turns one on;
	 * each is read at every entry, so a change takes effect at the next call.
	 */
	private boolean fileOutputEnabled;
	private boolean logcatOutputEnabled;
	/**
	 * When true, setLogFile puts a folder named after the level between dir and the year, and
	 * clearWithoutKeep walks one folder deeper.
	 */
	private boolean isSeparation;
	/**
	 * Number of days before today whose files deletesub keeps within the current month; 0 until
	 * setKeepDay is called.
	 */
	private int keepDay;
	
	public void setKeepDay(int day) {
		keepDay = day;
	}
	
	public void setFileOutputEnabled(boolean enabled) {
		fileOutputEnabled = enabled;
	}
	
	public boolean isFileOutputEnabled() {
		return fileOutputEnabled;
	}
	
	public void setConsoleOutputEnabled(boolean enabled) {
		logcatOutputEnabled = enabled;
	}
	
	public void setLogCatTag(String tag) {
		if(tag != null) {
			logcatTag = tag;
		}
	}
	public boolean isConsoleOutputEnabled() {
		return logcatOutputEnabled;
	}

	@Override
	public boolean isSeparation() {
		return isSeparation;
	}

	@Override
	public void setSeparation(boolean isSeparation) {
		this.isSeparation = isSeparation;
	}
	
	// 5 = Debug, 4 = Verbose, 3 = Info, 2 = Warning, 1 = Error
	private synchronized void initTraceLevel(int level) {
		if(level == DEBUG) {
			traceLevel = DEBUG;
			traceLevelStr = "Debug";
		} else if(level == VERBOSE) {
			traceLevel = VERBOSE;
			traceLevelStr = "Verbose";
		} else if(level == INFO) {
			traceLevel = INFO;
			traceLevelStr = "Info";
		} else if(level == WARNING) {
			traceLevel = WARNING;
			traceLevelStr = "Warning";
		} else if(level == ERROR) {
			traceLevel = ERROR;
			traceLevelStr = "Error";
		}
		// Copied while the monitor is still held; reading traceLevel later could pick up another
		// thread's value.
		callLevel.set(traceLevel);
		callLevelStr.set(traceLevelStr);
	}
	
	/**
	 * Returns the level of the latest call on any thread; nothing in this class filters entries by
	 * it.
	 */
	public int getTraceLevel() {
		return traceLevel;
	}

	/**
	 * Must be called with non-null arguments before any entry is written with file output on,
	 * since trace clones sdf and setLogFile trims dir and filename. A null argument leaves every
	 * earlier setting in place.
	 */
	public void setTraceFile(String dir, String filename)
	{
		if(dir == null || filename == null) {
			return;
		}
		
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
		
		this.dir = dir;
		this.filename = filename;
	}
	
	/**
	 * Level of the open file; starts at 0 and is changed only in setLogFile, under the write lock.
	 */
	private int lastLevel;
	
	/**
	 * Builds dir[/Level]/year/month/ and then filename, day and ".log", creates missing folders
	 * and the file, and opens an appending UTF-8 stream. For example, dir "logs", filename "app",
	 * level Info with separation on and day "07" give logs/Info/<year>/<month>/app07.log. Returns
	 * holding the read lock, which the caller must release.
	 */
	private void setLogFile(String year, String month, String day) {
		// Read before locking, from the values that initTraceLevel stored for this thread.
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		try {
			fileLock.writeLock().lock();
			// A new level always closes the stream. With separation off the path stays the same,
			// so alternating levels reopens the same file in append mode at each switch.
			if(traceLevel != lastLevel) {
				try {
					if(printos != null) {
						printos.close();
					}
					printos = null;
				} catch(Exception e) {
				}
			}
			
			// The separator checks keep exactly one separator between parts, whether or not dir
			// already ends with one.
			String tracedir = dir.trim();
			if(isSeparation && traceLevelStr != null && traceLevelStr.trim().length() > 0) {
				if(tracedir.endsWith(File.separator)) {
					tracedir += traceLevelStr + File.separator;
				} else {
					tracedir += File.separator + traceLevelStr + File.separator;
				}
			}
			if(tracedir.endsWith(File.separator)) {
				tracedir += year + File.separator + month + File.separator;
			} else {
				tracedir += File.separator + year + File.separator + month + File.separator;
			}
			
			String tracefilename = this.filename.trim() + day + ".log";
			
			File fdir = new File(tracedir);
			
			if(!fdir.exists()) {
				fdir.mkdirs();
			}
			
			// Set under the write lock; trace reads this pair under the read lock to decide
			// whether a switch is needed.
			latestday = day;
			lastLevel = traceLevel;
			
			String fullname = tracedir + tracefilename;
			
	    	File traceFile = new File(fullname);
	    	if(!traceFile.exists()) {
	    		try {
	    			traceFile.createNewFile();
	    		} catch(Exception e) {
	    		}
	    	} else {
	    		// Covers a second thread that saw the same change and waited for the write lock:
	    		// the first thread already opened this file, so its stream is kept.
	    		if(printos != null) {
	    			//已经创建并创建打印流...
	    			return;
	    		}
	    	}
	    	
	    	// Reached for a newly created file, or for an existing one whose stream is null, as
	    	// after a level change closed it.
	    	if(traceFile.exists()) {
	    		if(printos != null) {
					try {
						printos.close();
					} catch(Exception e1) {
					}
					printos = null;
				}
				if(fos != null) {
					try {
						fos.close();
					} catch (Exception e) {
					}
					fos = null;
				}
				
				//创建新流
				try	{
					// true opens in append mode, so reopening a file after a level switch keeps
					// its earlier entries.
					fos = new FileOutputStream(traceFile, true);
				} catch	(Exception ex) {
					fos = null;
				}
				if(fos == null) {
					printos = null;
				} else {
					try {
						// Autoflush is on. If wrapping fails, both streams end up null and file
						// entries are skipped until the next switch.
						printos = new PrintStream(fos, true, "UTF-8");
					} catch (Exception e) {
						try	{
							fos.close();
						} catch	(Exception ex) {
						}
						fos = null;
						printos = null;
					}
				}
	    	}
		} finally {
			// The caller's read lock is taken before the write lock is let go, so its entry goes
			// to the stream opened here, not to one another level reopened in between.
			fileLock.readLock().lock();
			fileLock.writeLock().unlock();
		}
	}
	
	/**
	 * 关闭日志记录
	 */
	public void close() {
		
		// The closing entry goes through the normal trace path, so it reaches the file before the
		// streams are closed; with separation on, its Verbose level may switch files first. close
		// takes neither lock.
		try
		{
			verbose("closed");
		} catch(Exception e)
		{
		}
    	
    	if(printos != null) {
			try {
				printos.flush();
			} catch(Exception e) {
			}
			try	{
				printos.close();
			} catch (Exception e) {
			}
		}
		
		if(fos != null) {
			try {
				fos.flush();
			} catch(Exception e) {
			}
			try	{
				fos.close();
			} catch (Exception e) {
			}
		}
		printos = null;
		fos = null;
	}
	
	public void debug(String message)
	{
		// The level must be set before trace, because trace reads this thread's level for the label,
		// the file choice and the logcat call.
		initTraceLevel(DEBUG);
		// A null message is written as the text "null", so trace never receives null.
		if (message == null)
		{
			trace("null");
		} else
		{
			trace(message);
		}
	}
	
	public void verbose(String message)
	{
		initTraceLevel(VERBOSE);
		if (message == null)
		{
			trace("null");
		} else
		{
			trace(message);
		}
	}
	
	public void info(String message)
	{
		initTraceLevel(INFO);
		if (message == null)
		{
			trace("null");
		} else
		{
			trace(message);
		}
	}
	
	public void warning(String message)
	{
		initTraceLevel(WARNING);
		if (message == null)
		{
			trace("null");
		} else
		{
			trace(message);
		}
	}
	
	public void error(String message)
	{
		initTraceLevel(ERROR);
		if (message == null)
		{
			trace("null");
		} else
		{
			trace(message);
		}
	}
	
	/**
	 * Both the file line and the logcat priority come from the level this thread stored. File
	 * format: "[Level]-[yyyy-MM-dd HH:mm:ss.SSS]: message", followed by a blank line that
	 * separates entries.
	 */
	private void trace(String message) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		
		if(fileOutputEnabled) {
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			// In "yyyy-MM-dd HH:mm:ss.SSS" the characters 0-3, 5-6 and 8-9 are year, month and
			// day, all zero-padded, so a day such as "07" compares with latestday as text.
			String year = timestamp.substring(0, 4);
			String month = timestamp.substring(5, 7);
			String day = timestamp.substring(8, 10);
			boolean needspin = false;
			try {
				fileLock.readLock().lock();
				// The day and level pair is read under the read lock, because setLogFile changes
				// it only under the write lock.
				if(!latestday.equals(day) || traceLevel != lastLevel) {
					//需要重新创建日志文件...
					needspin = true;
				} else {
					if(printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + message;
							synchronized (writeLock) {
								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch(Exception e) {
						}
					} else {
						//打印流不存在...
					}
				}
			} finally {
				// The read lock must be let go before setLogFile, because ReentrantReadWriteLock
				// cannot upgrade a held read lock; asking for the write lock while holding it
				// would block forever.
				fileLock.readLock().unlock();
			}
			
			// setLogFile returns with this thread holding the read lock; the finally below is the
			// matching unlock.
			if(needspin) {
				//需要重新创建日志文件...
				setLogFile(year, month, day);
				
				try {
					if(printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + message;
							synchronized (writeLock) {
								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch(Exception e) {
						}
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}
		// Runs whether or not file output is on or succeeded; the priority follows this thread's
		// level, and any exception from Log is dropped.
		if(logcatOutputEnabled) {
			try {
				if(traceLevel == DEBUG) {
					Log.d(logcatTag, message);
				} else if(traceLevel == VERBOSE) {
					Log.v(logcatTag, message);
				} else if(traceLevel == INFO) {
					Log.i(logcatTag, message);
				} else if(traceLevel == WARNING) {
					Log.w(logcatTag, message);
				} else if(traceLevel == ERROR) {
					Log.e(logcatTag, message);
				}
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * The value is logged as Double.toString text, so 1.5 gives "1.5", through the tag and object
	 * form; a null tag becomes "null".
	 */
	public void debug(String tag, double obj)
	{
		initTraceLevel(DEBUG);
		if (tag == null)
		{
			trace("null", Double.toString(obj));
		} else
		{
			trace(tag, Double.toString(obj));
		}
	}
	
	public void verbose(String tag, double obj)
	{
		initTraceLevel(VERBOSE);
		if (tag == null)
		{
			trace("null", Double.toString(obj));
		} else
		{
			trace(tag, Double.toString(obj));
		}
	}
	
	public void info(String tag, double obj)
	{
		initTraceLevel(INFO);
		if (tag == null)
		{
			trace("null", Double.toString(obj));
		} else
		{
			trace(tag, Double.toString(obj));
		}
	}
	
	public void warning(String tag, double obj)
	{
		initTraceLevel(WARNING);
		if (tag == null)
		{
			trace("null", Double.toString(obj));
		} else
		{
			trace(tag, Double.toString(obj));
		}
	}
	
	public void error(String tag, double obj)
	{
		initTraceLevel(ERROR);
		if (tag == null)
		{
			trace("null", Double.toString(obj));
		} else
		{
			trace(tag, Double.toString(obj));
		}
	}
	
	/**
	 * true or false is logged as text, by the same path as the double overloads.
	 */
	public void debug(String tag, boolean obj)
	{
		initTraceLevel(DEBUG);
		if (tag == null)
		{
			trace("null", Boolean.toString(obj));
		} else
		{
			trace(tag, Boolean.toString(obj));
		}
	}
	
	public void verbose(String tag, boolean obj)
	{
		initTraceLevel(VERBOSE);
		if (tag == null)
		{
			trace("null", Boolean.toString(obj));
		} else
		{
			trace(tag, Boolean.toString(obj));
		}
	}
	
	public void info(String tag, boolean obj)
	{
		initTraceLevel(INFO);
		if (tag == null)
		{
			trace("null", Boolean.toString(obj));
		} else
		{
			trace(tag, Boolean.toString(obj));
		}
	}
	
	public void warning(String tag, boolean obj)
	{
		initTraceLevel(WARNING);
		if (tag == null)
		{
			trace("null", Boolean.toString(obj));
		} else
		{
			trace(tag, Boolean.toString(obj));
		}
	}
	
	public void error(String tag, boolean obj)
	{
		initTraceLevel(ERROR);
		if (tag == null)
		{
			trace("null", Boolean.toString(obj));
		} else
		{
			trace(tag, Boolean.toString(obj));
		}
	}
	
	/**
	 * Either null argument is replaced by the text "null" before trace, so both lines of the
	 * two-line format are always filled.
	 */
	public void debug(String tag, String obj)
	{
		initTraceLevel(DEBUG);
		if (obj == null)
		{
			if(tag == null) {
				trace("null", "null");
			} else {
				trace(tag, "null");
			}
		} else
		{
			if(tag == null) {
				trace("null", obj);
			} else {
				trace(tag, obj);
			}
		}
	}
	
	public void verbose(String tag, String obj)
	{
		initTraceLevel(VERBOSE);
		if (obj == null)
		{
			if(tag == null) {
				trace("null", "null");
			} else {
				trace(tag, "null");
			}
		} else
		{
			if(tag == null) {
				trace("null", obj);
			} else {
				trace(tag, obj);
			}
		}
	}
	
	public void info(String tag, String obj)
	{
		initTraceLevel(INFO);
		if (obj == null)
		{
			if(tag == null) {
				trace("null", "null");
			} else {
				trace(tag, "null");
			}
		} else
		{
			if(tag == null) {
				trace("null", obj);
			} else {
				trace(tag, obj);
			}
		}
	}
	
	public void warning(String tag, String obj)
	{
		initTraceLevel(WARNING);
		if (obj == null)
		{
			if(tag == null) {
				trace("null", "null");
			} else {
				trace(tag, "null");
			}
		} else
		{
			if(tag == null) {
				trace("null", obj);
			} else {
				trace(tag, obj);
			}
		}
	}
	
	public void error(String tag, String obj)
	{
		initTraceLevel(ERROR);
		if (obj == null)
		{
			if(tag == null) {
				trace("null", "null");
			} else {
				trace(tag, "null");
			}
		} else
		{
			if(tag == null) {
				trace("null", obj);
			} else {
				trace(tag, obj);
			}
		}
	}
	
	/**
	 * Writes "[Level]-[timestamp]: tag", then "        [Object]:obj", then a blank line; logcat
	 * gets "tag:obj" as one message, so tag "net" and obj "up" at Info show as "net:up". The lock
	 * sequence matches trace(String).
	 */
	private void trace(String tag, String obj) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		
		if(fileOutputEnabled) {
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			String year = timestamp.substring(0,4);
			String month = timestamp.substring(5,7);
			String day = timestamp.substring(8,10);
			boolean needspin = false;
			try {
				fileLock.readLock().lock();
				if(!latestday.equals(day) || lastLevel != traceLevel) {
					//需要重新创建日志文件...
					needspin = true;
				} else {
					if(printos != null) {
						try {
					    	String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + tag;
					    	synchronized (writeLock) {
								printos.println(line);
								line = "        [Object]:" + obj;
								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch(Exception e) {
						}
					} else {
						//打印流不存在...
					}
				}
			} finally {
				fileLock.readLock().unlock();
			}
			
			if(needspin) {
				//需要重新创建日志文件...
				setLogFile(year, month, day);
				
				try {
					if(printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + tag;
					    	synchronized (writeLock) {
								printos.println(line);
								line = "        [Object]:" + obj;
								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch(Exception e) {
						}
					} else {
						//打印流不存在...
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}
		if(logcatOutputEnabled) {
			try {
				if(traceLevel == DEBUG) {
					Log.d(logcatTag, tag + ":" + obj);
				} else if(traceLevel == VERBOSE) {
					Log.v(logcatTag, tag + ":" + obj);
				} else if(traceLevel == INFO) {
					Log.i(logcatTag, tag + ":" + obj);
				} else if(traceLevel == WARNING) {
					Log.w(logcatTag, tag + ":" + obj);
				} else if(traceLevel == ERROR) {
					Log.e(logcatTag, tag + ":" + obj);
				}
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * A null exception is logged as the message "exception-null" through trace(String), so no
	 * stack is printed.
	 */
	public void debug(Throwable ex)
	{
		initTraceLevel(DEBUG);
		if (ex == null)
		{
			trace("exception-null");
		} else
		{
			trace(ex);
		}
	}
	
	public void verbose(Throwable ex)
	{
		initTraceLevel(VERBOSE);
		if (ex == null)
		{
			trace("exception-null");
		} else
		{
			trace(ex);
		}
	}
	
	public void info(Throwable ex)
	{
		initTraceLevel(INFO);
		if (ex == null)
		{
			trace("exception-null");
		} else
		{
			trace(ex);
		}
	}
	
	public void warning(Throwable ex)
	{
		initTraceLevel(WARNING);
		if (ex == null)
		{
			trace("exception-null");
		} else
		{
			trace(ex);
		}
	}
	
	public void error(Throwable ex)
	{
		initTraceLevel(ERROR);
		if (ex == null)
		{
			trace("exception-null");
		} else
		{
			trace(ex);
		}
	}
	
	/**
	 * The header names the exception class and its message, as in
	 * "[Error]-[timestamp]-[java.io.IOException]: timeout", and each stack frame follows on its
	 * own line, indented by eight spaces.
	 */
	private void trace(Throwable ex) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		if(fileOutputEnabled) {
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			String year = timestamp.substring(0,4);
			String month = timestamp.substring(5,7);
			String day = timestamp.substring(8,10);
			boolean needspin = false;
			try {
				fileLock.readLock().lock();
				if(!latestday.equals(day) || lastLevel != traceLevel) {
					//需要重新创建日志文件...
					needspin = true;
				} else {
					if(printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]-[" + ex.getClass().getName() + "]: " + ex.getMessage();
							synchronized (writeLock) {
								printos.println(line);
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								for(int i=0;i<exStackTrace.length;i++) {
									String line1 = "        " + exStackTrace[i].toString();
									printos.println(line1);
								}
								printos.println();
								printos.flush();
							}
						} catch(Exception e) {
						}
					} else {
						//打印流不存在...
					}
				}
			} finally {
				fileLock.readLock().unlock();
			}
			
			if(needspin) {
				//需要重新创建日志文件...
				setLogFile(year, month, day);
				
				try {
					if(printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]-[" + ex.getClass().getName() + "]: " + ex.getMessage();
							synchronized (writeLock) {
								printos.println(line);
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								for(int i=0;i<exStackTrace.length;i++) {
									String line1 = "        " + exStackTrace[i].toString();
									printos.println(line1);
								}
								printos.println();
								printos.flush();
							}
						} catch(Exception e) {
						}
					} else {
						//打印流不存在...
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}
		// Log receives the exception itself, so logcat shows its stack as well as its message.
		if(logcatOutputEnabled) {
			try {
				if(traceLevel == DEBUG) {
					Log.d(logcatTag, ex.getMessage(), ex);
				} else if(traceLevel == VERBOSE) {
					Log.v(logcatTag, ex.getMessage(), ex);
				} else if(traceLevel == INFO) {
					Log.i(logcatTag, ex.getMessage(), ex);
				} else if(traceLevel == WARNING) {
					Log.w(logcatTag, ex.getMessage(), ex);
				} else if(traceLevel == ERROR) {
					Log.e(logcatTag, ex.getMessage(), ex);
				}
			} catch(Exception e) {
			}
		}
	}
	
	/**
	 * With no exception and a non-null object, tag and object merge into one tag and
	 * "exception-null" fills the object line: tag "net" and obj 5 give "[Debug]-[timestamp]:
	 * [net]-[5]", then "        [Object]:exception-null". With no object either, only the tag, or
	 * "null", is kept. With an exception, a null tag or object becomes "null".
	 */
	public void debug(String tag, Object obj, Throwable ex)
	{
		initTraceLevel(DEBUG);
		if (tag == null)
		{
			if (obj == null)
			{
				if (ex == null)
				{
					trace("null", "exception-null");
				} else
				{
					trace("null", "null", ex);
				}
			} else
			{
				if (ex == null)
				{
					trace("[null]-[" + obj + "]", "exception-null");
				} else
				{
					trace("null", obj, ex);
				}
			}
		} else
		{
			if (obj == null)
			{
				if (ex == null)
				{
					trace(tag, "exception-null");
				} else
				{
					trace(tag, "null", ex);
				}
			} else
			{
				if (ex == null)
				{
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				} else
				{
					trace(tag, obj, ex);
				}
			}
		}
	}
	
	public void verbose(String tag, Object obj, Throwable ex)
	{
		initTraceLevel(VERBOSE);
		if (tag == null)
		{
			if (obj == null)
			{
				if (ex == null)
				{
					trace("null", "exception-null");
				} else
				{
					trace("null", "null", ex);
				}
			} else
			{
				if (ex == null)
				{
					trace("[null]-[" + obj + "]", "exception-null");
				} else
				{
					trace("null", obj, ex);
				}
			}
		} else
		{
			if (obj == null)
			{
				if (ex == null)
				{
					trace(tag, "exception-null");
				} else
				{
					trace(tag, "null", ex);
				}
			} else
			{
				if (ex == null)
				{
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				} else
				{
					trace(tag, obj, ex);
				}
			}
		}
	}
	
	public void info(String tag, Object obj, Throwable ex)
	{
		initTraceLevel(INFO);
		if (tag == null)
		{
			if (obj == null)
			{
				if (ex == null)
				{
					trace("null", "exception-null");
				} else
				{
					trace("null", "null", ex);
				}
			} else
			{
				if (ex == null)
				{
					trace("[null]-[" + obj + "]", "exception-null");
				} else
				{
					trace("null", obj, ex);
				}
			}
		} else
		{
			if (obj == null)
			{
				if (ex == null)
				{
					trace(tag, "exception-null");
				} else
				{
					trace(tag, "null", ex);
				}
			} else
			{
				if (ex == null)
				{
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				} else
				{
					trace(tag, obj, ex);
				}
			}
		}
	}
	
	public void warning(String tag, Object obj, Throwable ex)
	{
		initTraceLevel(WARNING);
		if (tag == null)
		{
			if (obj == null)
			{
				if (ex == null)
				{
					trace("null", "exception-null");
				} else
				{
					trace("null", "null", ex);
				}
			} else
			{
				if (ex == null)
				{
					trace("[null]-[" + obj + "]", "exception-null");
				} else
				{
					trace("null", obj, ex);
				}
			}
		} else
		{
			if (obj == null)
			{
				if (ex == null)
				{
					trace(tag, "exception-null");
				} else
				{
					trace(tag, "null", ex);
				}
			} else
			{
				if (ex == null)
				{
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				} else
				{
					trace(tag, obj, ex);
				}
			}
		}
	}
	
	public void error(String tag, Object obj, Throwable ex)
	{
		initTraceLevel(ERROR);
		if (tag == null)
		{
			if (obj == null)
			{
				if (ex == null)
				{
					trace("null", "exception-null");
				} else
				{
					trace("null", "null", ex);
				}
			} else
			{
				if (ex == null)
				{
					trace("[null]-[" + obj + "]", "exception-null");
				} else
				{
					trace("null", obj, ex);
				}
			}
		} else
		{
			if (obj == null)
			{
				if (ex == null)
				{
					trace(tag, "exception-null");
				} else
				{
					trace(tag, "null", ex);
				}
			} else
			{
				if (ex == null)
				{
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				} else
				{
					trace(tag, obj, ex);
				}
			}
		}
	}
	
	/**
	 * Writes the tag line, the object line, an indented "[class] message" line and the stack
	 * frames. obj becomes text by string concatenation, so its toString is used. Logcat gets
	 * "tag:obj" with the exception attached.
	 */
	private void trace(String tag, Object obj, Throwable ex)
	{
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		if(fileOutputEnabled) {
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			String year = timestamp.substring(0, 4);
			String month = timestamp.substring(5, 7);
			String day = timestamp.substring(8, 10);
			boolean needspin = false;
			try {
				fileLock.readLock().lock();
				if(!latestday.equals(day) || lastLevel != traceLevel) {
					//需要重新创建日志文件...
					needspin = true;
				} else {
					if(printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + tag;
							synchronized (writeLock) {
								printos.println(line);
								line = "        [Object]:" + obj;
								printos.println(line);
								line = "        [" + ex.getClass().getName() + "] " + ex.getMessage();
								printos.println(line);
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								for(int i=0;i<exStackTrace.length;i++) {
									String line1 = "        " + exStackTrace[i].toString();
									printos.println(line1);
								}
								printos.println();
								printos.flush();
							}
						} catch(Exception e) {
						}
					} else {
						//打印流不存在...
					}
				}
			} finally {
				fileLock.readLock().unlock();
			}
			
			if(needspin) {
				//需要重新创建日志文件...
				setLogFile(year, month, day);
				
				try {
					if(printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + tag;
							synchronized (writeLock) {
								printos.println(line);
								line = "        [Object]:" + obj;
								printos.println(line);
								line = "        [" + ex.getClass().getName() + "] " + ex.getMessage();
								printos.println(line);
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								for(int i=0;i<exStackTrace.length;i++) {
									String line1 = "        " + exStackTrace[i].toString();
									printos.println(line1);
								}
								printos.println();
								printos.flush();
							}
						} catch(Exception e) {
						}
					} else {
						//打印流不存在...
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}
		if (logcatOutputEnabled)
		{
			try
			{
				if (traceLevel == DEBUG)
				{
					Log.d(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == VERBOSE)
				{
					Log.v(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == INFO)
				{
					Log.i(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == WARNING)
				{
					Log.w(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == ERROR)
				{
					Log.e(logcatTag, tag + ":" + obj, ex);
				}
			} catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * A missing exception falls back to the two-string form, with "exception-null" on the object
	 * line; a null message becomes "null".
	 */
	public void debug(String message, Throwable ex)
	{
		initTraceLevel(DEBUG);
		if (message == null)
		{
			if (ex == null)
			{
				trace("null", "exception-null");
			} else
			{
				trace("null", ex);
			}
		} else
		{
			if (ex == null)
			{
				trace(message, "exception-null");
			} else
			{
				trace(message, ex);
			}
		}
	}
	
	public void verbose(String message, Throwable ex)
	{
		initTraceLevel(VERBOSE);
		if (message == null)
		{
			if (ex == null)
			{
				trace("null", "exception-null");
			} else
			{
				trace("null", ex);
			}
		} else
		{
			if (ex == null)
			{
				trace(message, "exception-null");
			} else
			{
				trace(message, ex);
			}
		}
	}
	
	public void info(String message, Throwable ex)
	{
		initTraceLevel(INFO);
		if (message == null)
		{
			if (ex == null)
			{
				trace("null", "exception-null");
			} else
			{
				trace("null", ex);
			}
		} else
		{
			if (ex == null)
			{
				trace(message, "exception-null");
			} else
			{
				trace(message, ex);
			}
		}
	}
	
	public void warning(String message, Throwable ex)
	{
		initTraceLevel(WARNING);
		if (message == null)
		{
			if (ex == null)
			{
				trace("null", "exception-null");
			} else
			{
				trace("null", ex);
			}
		} else
		{
			if (ex == null)
			{
				trace(message, "exception-null");
			} else
			{
				trace(message, ex);
			}
		}
	}
	
	public void error(String message, Throwable ex)
	{
		initTraceLevel(ERROR);
		if (message == null)
		{
			if (ex == null)
			{
				trace("null", "exception-null");
			} else
			{
				trace("null", ex);
			}
		} else
		{
			if (ex == null)
			{
				trace(message, "exception-null");
			} else
			{
				trace(message, ex);
			}
		}
	}
	
	/**
	 * Same layout as trace(String, Object, Throwable), without the object line.
	 */
	private void trace(String message, Throwable ex)
	{
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		if(fileOutputEnabled) {
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			String year = timestamp.substring(0, 4);
			String month = timestamp.substring(5, 7);
			String day = timestamp.substring(8, 10);
			boolean needspin = false;
			try {
				fileLock.readLock().lock();
				if(!latestday.equals(day) || lastLevel != traceLevel) {
					//需要重新创建日志文件...
					needspin = true;
				} else {
					if(printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + message;
							synchronized (writeLock) {
								printos.println(line);
								line = "        [" + ex.getClass().getName() + "] " + ex.getMessage();
								printos.println(line);
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								for(int i=0;i<exStackTrace.length;i++) {
									String line1 = "        " + exStackTrace[i].toString();
									printos.println(line1);
								}
								printos.println();
								printos.flush();
							}
						} catch(Exception e) {
						}
					} else {
						//打印流不存在...
					}
				}
			} finally {
				fileLock.readLock().unlock();
			}
			
			if(needspin) {
				//需要重新创建日志文件...
				setLogFile(year, month, day);
				
				try {
					if(printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-[" + timestamp + "]: " + message;
							synchronized (writeLock) {
								printos.println(line);
								line = "        [" + ex.getClass().getName() + "] " + ex.getMessage();
								printos.println(line);
								StackTraceElement[] exStackTrace = ex.getStackTrace();
								for(int i=0;i<exStackTrace.length;i++) {
									String line1 = "        " + exStackTrace[i].toString();
									printos.println(line1);
								}
								printos.println();
								printos.flush();
							}
						} catch(Exception e) {
						}
					} else {
						//打印流不存在...
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}
		if (logcatOutputEnabled)
		{
			try
			{
				if (traceLevel == DEBUG)
				{
					Log.d(logcatTag, message, ex);
				} else if (traceLevel == VERBOSE)
				{
					Log.v(logcatTag, message, ex);
				} else if (traceLevel == INFO)
				{
					Log.i(logcatTag, message, ex);
				} else if (traceLevel == WARNING)
				{
					Log.w(logcatTag, message, ex);
				} else if (traceLevel == ERROR)
				{
					Log.e(logcatTag, message, ex);
				}
			} catch (Exception e)
			{
			}
		}
	}
	
	/**
	 * Today's "yyyy-MM-dd" text drives deletesub. With separation on, each entry directly under
	 * dir is treated as a level folder and pruned on its own; otherwise dir itself holds the year
	 * folders.
	 */
	@Override
	public void clearWithoutKeep() {
		// A local date-only formatter; the field sdf is neither used nor changed here.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String strtime = sdf.format(Calendar.getInstance().getTime());
		if (strtime != null && strtime.trim().length() > 0) {
			// 仅保留当年数据...
			File logfile = new File(dir);
			// Returns at once when dir is missing, is not a folder or is empty, since listFiles
			// then gives null or no entries.
			File[] files = logfile.listFiles();
			if (files == null || files.length == 0){
				return;
			}
			if(isSeparation) {
				//分类存放..
				for(File fdir : files) {
					File[] subfiles = fdir.listFiles();
					deletesub(subfiles, fdir.getAbsolutePath(), strtime);
				}
			} else {
				deletesub(files, dir, strtime);
			}
		}
	}
	
	/**
	 * Prunes in three passes. Every entry under logPath not named after the current year goes to
	 * Util.deleteDir, then every entry under that year not named after the current month, then the
	 * current month's day files that are older than the cutoff or larger than 300 MB. Files from
	 * the previous month are therefore removed at the month change, whatever keepDay is.
	 */
	private void deletesub(File[] files, String logPath, String strtime) {
		// strtime is "yyyy-MM-dd", so the split yields year, month and day, in that order.
		String[] strsplits = strtime.split("\\-");
		String stryear = strsplits[0];
		String strmonth = strsplits[1];
		String strday = strsplits[2];
		for (File dir : files) {
			String dirName = dir.getName();
			if(!dirName.equals(stryear)) {
				Util.deleteDir(dir);
			}
		}
		//仅需要保留本月数据...
		File mFile = new File(logPath + "/" + stryear);
		files = mFile.listFiles();
		if(files == null || files.length == 0) {
			return;
		}
		for (File dir : files) {
			String dirName = dir.getName();
			if(!dirName.equals(strmonth)) {
				Util.deleteDir(dir);
			}
		}
		int initday = 0;
		try {
			initday = Integer.parseInt(strday);
		} catch (Exception e) {
			// A failed parse is logged through this same logger at Error level and leaves initday
			// at 0.
			error(e);
		}
		// 剥离当月日志中的日期数据...
		File dFile = new File(logPath + "/" + stryear + "/" + strmonth);
		files = dFile.listFiles();
		if(files == null || files.length == 0) {
			return;
		}
		for (File dir : files) {
			String dirName = dir.getName();
			String strDayTime;
			// The extension is cut at the last dot, so "app07.log" becomes "app07".
			if(dirName.contains(".")) {
				strDayTime = dirName.substring(0,dirName.lastIndexOf("."));
			}else {
				strDayTime = dirName.substring(0,dirName.length());
			}
			// Splitting on filename leaves the day digits: with filename "app", "app07" gives
			// "07". split takes filename as a regular expression.
			strDayTime = strDayTime.split(filename)[1];
			// An empty day part returns from the whole method, so later files in the list are left
			// as they are.
			if(strDayTime == null || strDayTime.trim().length() == 0) {
				//忽略..
				return;
			}
			int initdir = 0;
			try {
				initdir = Integer.parseInt(strDayTime);
			} catch (Exception e) {
				// An unparsable day leaves initdir at 0, which counts as older than the cutoff
				// whenever initday is greater than keepDay.
				error(e);
			}
			// Keeps today and the keepDay days before it: with today 10 and keepDay 3 the cutoff
			// is 7, so day 06 goes to Util.deleteDir while 07 to 10 stay.
			if(initdir != initday && initdir < (initday - keepDay)) {
				Util.deleteDir(dir);
			} else {
				// A kept file is still removed once it exceeds 300 MB. dir.length() is its size in
				// bytes, so 314572801 bytes is just over the limit.
				long fileLength = dir.length();
				if(fileLength > (1024*1024)) {
					double fileSize = fileLength/(1024.0*1024.0);
					if(fileSize > 300) {
						Util.deleteDir(dir);
					}
				}
			}
		}
	}
}
