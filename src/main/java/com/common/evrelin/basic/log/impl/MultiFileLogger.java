/*
 * Writes log entries at five levels to hourly files in a year/month/day directory tree and, if
 * enabled, to logcat. Each public level method first stores its level for the calling thread
 * through initTraceLevel, then hands the entry to one of five private trace overloads. Each trace
 * writes under the read lock of fileLock when the open stream matches the entry's hour and level.
 * Otherwise it calls setLogFile, which reopens the stream under the write lock and returns still
 * holding a read lock that trace must release. File output needs setTraceFile to have run first,
 * and clearWithoutKeep prunes that same tree by directory name.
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
 * One instance keeps at most one file open, so a change of hour or of level between entries closes
 * the current stream and opens the file for the new pair.
 */
public class MultiFileLogger implements ILog {

	/**
	 * Root of the log tree as given to setTraceFile; setLogFile trims it, while clearWithoutKeep
	 * uses it untrimmed.
	 */
	private String dir;

	/**
	 * When true, a directory named by the level label, such as "Error", sits between dir and the
	 * year directory, and clearWithoutKeep walks one level deeper to match.
	 */
	private boolean isSeparation;
	/**
	 * Number of earlier days in the current month that deletesub keeps; it defaults to 0, which
	 * keeps only today.
	 */
	private int keepDay;

	/**
	 * Base name of each hourly file: the trimmed name, then the two-digit hour, then ".log", so
	 * "app" at hour 14 gives "app14.log".
	 */
	private String filename;
	/**
	 * UTF-8 autoflush stream over fos. While it is null, file entries are dropped without error.
	 */
	private PrintStream printos = null;
	private FileOutputStream fos = null;
	/**
	 * Never formats itself: each entry formats with its own clone, as SimpleDateFormat is not
	 * safe for threads that log at once.
	 */
	private SimpleDateFormat sdf = null;

	/**
	 * Both output flags start false, so nothing is written anywhere until a setter turns them on.
	 */
	private boolean fileOutputEnabled;
	private boolean logcatOutputEnabled;

	/**
	 * The read lock is held while writing to printos, and the write lock while setLogFile replaces
	 * it; setLogFile then hands its caller the read lock.
	 */
	public ReadWriteLock fileLock = new ReentrantReadWriteLock();

	/**
	 * "99" never equals an hour sliced from the timestamp (00 to 23), so the first entry always
	 * goes through setLogFile.
	 */
	private String latesthour = "99";

	/**
	 * Level and label of the most recent call from any thread; getTraceLevel reports them, and
	 * they start as ERROR.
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
	 * Level whose file printos currently has open. It is written only under the write lock in
	 * setLogFile, and any trace whose thread level differs from it triggers a reopen.
	 */
	private int lastLevel;

	/**
	 * Many threads can hold the read lock at once, so this monitor keeps the several println calls
	 * of one entry together; without it, lines from two entries could interleave in the file.
	 */
	private Object writeLock = new Object();

	private String logcatTag = "trace";

	/**
	 * Read by deletesub each time clearWithoutKeep runs, so a change applies to the next cleanup.
	 */
	public void setKeepDay(int keepDay) {
		this.keepDay = keepDay;
	}

	public void setFileOutputEnabled(boolean enabled) {
		this.fileOutputEnabled = enabled;
	}

	public boolean isFileOutputEnabled() {
		return fileOutputEnabled;
	}

	public void setConsoleOutputEnabled(boolean enabled) {
		this.logcatOutputEnabled = enabled;
	}

	public void setLogCatTag(String tag) {
		// A null tag is ignored, so logcatTag stays non-null for every Log call.
		if (tag != null) {
			logcatTag = tag;
		}
	}

	public boolean isConsoleOutputEnabled() {
		return logcatOutputEnabled;
	}

	public boolean isSeparation() {
		return isSeparation;
	}

	public void setSeparation(boolean isSeparation) {
		this.isSeparation = isSeparation;
	}

	// Levels: 5 = debug, 4 = verbose, 3 = info, 2 = warning, 1 = error
	private synchronized void initTraceLevel(int _traceLevel) {

		if (_traceLevel == DEBUG) {

			traceLevel = DEBUG;
			traceLevelStr = "Debug";
		} else if (_traceLevel == VERBOSE) {

			traceLevel = VERBOSE;
			traceLevelStr = "Verbose";
		} else if (_traceLevel == INFO) {

			traceLevel = INFO;
			traceLevelStr = "Info";
		} else if (_traceLevel == WARNING) {

			traceLevel = WARNING;
			traceLevelStr = "Warning";
		} else if (_traceLevel == ERROR) {

			traceLevel = ERROR;
			traceLevelStr = "Error";
		}
		// The copies are taken inside the synchronized block, so this thread's level and label
		// always match each other even if another thread changes the instance fields right after.
		callLevel.set(traceLevel);
		callLevelStr.set(traceLevelStr);
	}

	/**
	 * This is the level of the latest call from any thread; nothing in the class filters entries
	 * by it.
	 */
	public int getTraceLevel() {
		return traceLevel;
	}

	/**
	 * If either argument is null, the earlier settings stay, including a null sdf. The pattern set
	 * here has fixed widths, and trace depends on them when it slices out year, month, day and
	 * hour. A new dir does not reopen the current stream; it takes effect at the next hour or
	 * level change.
	 */
	public void setTraceFile(String dir, String filename) {
		if (dir == null || filename == null)
			return;



		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS",
				Locale.getDefault());
		this.dir = dir;
		this.filename = filename;
	}

	/**
	 * The caller must not hold the read lock, because a ReentrantReadWriteLock cannot upgrade a
	 * read lock to a write lock. On every exit, early return and exception included, the finally
	 * block leaves this thread holding one read lock. Level and label come from this thread's
	 * copies, so initTraceLevel must have run on this thread first.
	 */
	private void setLogFile(String year, String month, String day, String hour) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		try {
			fileLock.writeLock().lock();
			// A level switch closes the current stream. Closing printos also closes fos beneath
			// it, so the later fos.close at this point has nothing left to release.
			if (traceLevel != this.lastLevel) {
				try {
					if (printos != null) {
						printos.close();
					}
					printos = null;
				} catch (Exception ex) {
				}
			}

			// Builds the directory path. For example, dir "logs" with separation on at Error level
			// gives "logs/Error/<year>/<month>/<day>/".
			String tracedir = dir.trim();

			if (isSeparation) {
				if (traceLevelStr != null && traceLevelStr.trim().length() > 0) {
					if (tracedir.endsWith(File.separator))
						tracedir = tracedir + traceLevelStr
								+ File.separator;
					else
						tracedir = tracedir + File.separator
								+ traceLevelStr + File.separator;
				}
			}

			// The endsWith checks here and above prevent a doubled separator when dir already ends
			// with one.
			if (tracedir.endsWith(File.separator))
				tracedir = tracedir + year + File.separator + month
						+ File.separator + day + File.separator;
			else
				tracedir = tracedir + File.separator + year + File.separator
						+ month + File.separator + day + File.separator;

			// For example, filename " app " at hour "09" gives "app09.log".
			String tracefilename = filename.trim() + hour + ".log";

			File fdir = new File(tracedir);
			// The result of mkdirs is not checked. A failure shows up only as a missing file at
			// the check below.
			if (fdir.exists() == false) {
				fdir.mkdirs();
			}

			// Both markers are set before the file is opened. If opening then fails, later entries
			// in the same hour and level skip setLogFile and are dropped while printos stays null.
			this.latesthour = hour;
			this.lastLevel = traceLevel;

			String fullname = tracedir + tracefilename;
			File traceFile = new File(fullname);
			// When the file already exists and a stream is open, the current stream is kept. For
			// example, another thread may have reopened for this hour and level while this one
			// waited for the write lock.
			if (traceFile.exists() == false) {
				try {
					traceFile.createNewFile();
				} catch (Exception oex) {
				}
			} else {
				if (this.printos != null) {
					return;
				}
			}
			// If createNewFile failed without an exception and the file is still missing, this
			// returns without touching either stream.
			if (traceFile.exists() == false)
				return;
			if (printos != null) {
				try {
					printos.close();
				} catch (Exception ex) {
				}
				printos = null;
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
				fos = null;
			}
			try {
				// Append mode, so reopening an hour's file after a level switch keeps the entries
				// already in it.
				fos = new FileOutputStream(traceFile, true);
			} catch (Exception ex) {
				fos = null;
			}

			if (fos != null) {
				try {
					// If the PrintStream cannot be built, fos is closed and both fields end up
					// null, so file entries are dropped until the next reopen.
					printos = new PrintStream(fos, true, "UTF-8");
				} catch (Exception ex) {
					try {
						fos.close();
					} catch (Exception cex) {
					}
					fos = null;
					printos = null;
				}
				return;
			} else
				printos = null;
		} finally {
			// The caller's read lock is taken before the write lock is let go, so its entry goes
			// to the stream opened here, not to one another level reopened in between.
			fileLock.readLock().lock();
			// ReentrantReadWriteLock allows this downgrade of taking the read lock while holding
			// the write lock. The reverse would block forever, which is why trace releases its
			// read lock before calling setLogFile.
			fileLock.writeLock().unlock();
		}
	}

	/**
	 * Logs "closed" at VERBOSE first, which can itself reopen a file if the hour or level differs.
	 * It then flushes and closes both streams. Afterwards, entries with the same hour and level as
	 * the last one write nothing to file, while a different hour or level reopens a file.
	 */
	public void close() {

		try {
			// This entry also reaches logcat if that output is on. Any exception is ignored so the
			// streams still get closed.
			verbose("closed");
		} catch (Exception e) {
		}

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

		printos = null;
		fos = null;
	}

	/**
	 * Stores the level in the instance and for this thread before trace runs. trace reads this
	 * thread's level for the tag, the file choice and the logcat priority; the instance's stays in
	 * effect after the call.
	 */
	public void debug(String str) {

		initTraceLevel(DEBUG);

		// A null message is logged as the literal text "null" rather than passed on.
		if (str == null)
			trace("null");
		else
			trace(str);
	}

	public void verbose(String str) {

		initTraceLevel(VERBOSE);

		if (str == null)
			trace("null");
		else
			trace(str);
	}

	public void info(String str) {

		initTraceLevel(INFO);

		if (str == null)
			trace("null");
		else
			trace(str);
	}

	public void warning(String str) {

		initTraceLevel(WARNING);

		if (str == null)
			trace("null");
		else
			trace(str);
	}

	public void error(String str) {

		initTraceLevel(ERROR);

		if (str == null)
			trace("null");
		else
			trace(str);
	}

	/**
	 * Writes an entry as a header line "[Label]-[timestamp]: message" followed by a blank line. If
	 * this thread's stream matches the hour and level, it writes under the read lock. Otherwise it
	 * lets setLogFile reopen and then writes on the read lock that setLogFile returns with. It
	 * throws if file output is on before setTraceFile has set sdf.
	 */
	private void trace(String str) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();

		if (fileOutputEnabled == true) {
			Calendar calendar = Calendar.getInstance();
			// The year, month, day and hour are sliced at fixed positions of "yyyy-MM-dd
			// HH:mm:ss.SSS": characters 0-3, 5-6, 8-9 and 11-12.
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			String year = timestamp.substring(0, 4);
			String month = timestamp.substring(5, 7);
			String day = timestamp.substring(8, 10);
			String hour = timestamp.substring(11, 13);

			boolean needspin = false;
			try {
				fileLock.readLock().lock();

				// Only the hour text and the level are compared; a mismatch sends this entry
				// through setLogFile instead of writing here.
				if (latesthour.equals(hour) == false
						|| traceLevel != lastLevel) {
					needspin = true;
				} else {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-["
									+ timestamp + "]: " + str;

							synchronized (writeLock) {

								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch (Exception ex) {
						}
					}
				}
			} finally {
				// The read lock must be released before setLogFile, which needs the write lock.
				fileLock.readLock().unlock();
			}

			if (needspin == true) {
				// When this returns, the thread holds a read lock again, which the finally block
				// below releases. printos can still be null here if the open failed, and then the
				// entry is skipped.
				setLogFile(year, month, day, hour);
				try {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-["
									+ timestamp + "]: " + str;
							synchronized (writeLock) {

								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch (Exception ex) {
						}
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}

		// Logcat output is independent of the file flag. This thread's level picks the priority,
		// so DEBUG maps to Log.d, ERROR to Log.e, and so on.
		if (logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(logcatTag, str);
				} else if (traceLevel == VERBOSE) {
					Log.v(logcatTag, str);
				} else if (traceLevel == INFO) {
					Log.i(logcatTag, str);
				} else if (traceLevel == WARNING) {
					Log.w(logcatTag, str);
				} else if (traceLevel == ERROR) {
					Log.e(logcatTag, str);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * The double, boolean and String overloads all route to trace(String, String), with the value
	 * converted to text. A null tag becomes "null".
	 */
	public void debug(String tag, double obj) {

		initTraceLevel(DEBUG);

		if (tag == null)
			trace("null", Double.toString(obj));
		else
			trace(tag, Double.toString(obj));
	}

	public void verbose(String tag, double obj) {

		initTraceLevel(VERBOSE);

		if (tag == null)
			trace("null", Double.toString(obj));
		else
			trace(tag, Double.toString(obj));
	}

	public void info(String tag, double obj) {

		initTraceLevel(INFO);

		if (tag == null)
			trace("null", Double.toString(obj));
		else
			trace(tag, Double.toString(obj));
	}

	public void warning(String tag, double obj) {

		initTraceLevel(WARNING);

		if (tag == null)
			trace("null", Double.toString(obj));
		else
			trace(tag, Double.toString(obj));
	}

	public void error(String tag, double obj) {

		initTraceLevel(ERROR);

		if (tag == null)
			trace("null", Double.toString(obj));
		else
			trace(tag, Double.toString(obj));
	}

	public void debug(String tag, boolean obj) {

		initTraceLevel(DEBUG);

		if (tag == null)
			trace("null", Boolean.toString(obj));
		else
			trace(tag, Boolean.toString(obj));
	}

	public void verbose(String tag, boolean obj) {

		initTraceLevel(VERBOSE);

		if (tag == null)
			trace("null", Boolean.toString(obj));
		else
			trace(tag, Boolean.toString(obj));
	}

	public void info(String tag, boolean obj) {

		initTraceLevel(INFO);

		if (tag == null)
			trace("null", Boolean.toString(obj));
		else
			trace(tag, Boolean.toString(obj));
	}

	public void warning(String tag, boolean obj) {

		initTraceLevel(WARNING);

		if (tag == null)
			trace("null", Boolean.toString(obj));
		else
			trace(tag, Boolean.toString(obj));
	}

	public void error(String tag, boolean obj) {

		initTraceLevel(ERROR);

		if (tag == null)
			trace("null", Boolean.toString(obj));
		else
			trace(tag, Boolean.toString(obj));
	}

	/**
	 * A null value is written as the text "null", and so is a null tag, so trace never receives
	 * null from these callers.
	 */
	public void debug(String tag, String obj) {

		initTraceLevel(DEBUG);

		if (obj == null) {
			if (tag == null)
				trace("null", "null");
			else
				trace(tag, "null");
		} else {
			if (tag == null)
				trace("null", obj);
			else
				trace(tag, obj);
		}
	}

	public void verbose(String tag, String obj) {

		initTraceLevel(VERBOSE);

		if (obj == null) {
			if (tag == null)
				trace("null", "null");
			else
				trace(tag, "null");
		} else {
			if (tag == null)
				trace("null", obj);
			else
				trace(tag, obj);
		}
	}

	public void info(String tag, String obj) {

		initTraceLevel(INFO);

		if (obj == null) {
			if (tag == null)
				trace("null", "null");
			else
				trace(tag, "null");
		} else {
			if (tag == null)
				trace("null", obj);
			else
				trace(tag, obj);
		}
	}

	public void warning(String tag, String obj) {

		initTraceLevel(WARNING);

		if (obj == null) {
			if (tag == null)
				trace("null", "null");
			else
				trace(tag, "null");
		} else {
			if (tag == null)
				trace("null", obj);
			else
				trace(tag, obj);
		}
	}

	public void error(String tag, String obj) {

		initTraceLevel(ERROR);

		if (obj == null) {
			if (tag == null)
				trace("null", "null");
			else
				trace(tag, "null");
		} else {
			if (tag == null)
				trace("null", obj);
			else
				trace(tag, obj);
		}
	}

	/**
	 * Writes the header with the tag, then an indented "[Object]:" line with the value, then a
	 * blank line; logcat gets "tag:value" on a single line. Locking and reopening follow the same
	 * protocol as trace(String).
	 */
	private void trace(String tag, String obj) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();
		if (fileOutputEnabled == true) {
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			String year = timestamp.substring(0, 4);
			String month = timestamp.substring(5, 7);
			String day = timestamp.substring(8, 10);
			String hour = timestamp.substring(11, 13);

			boolean needspin = false;
			try {
				fileLock.readLock().lock();

				if (latesthour.equals(hour) == false
						|| lastLevel != traceLevel) {
					needspin = true;
				} else {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-["
									+ timestamp + "]: " + tag;

							synchronized (writeLock) {
								printos.println(line);
								line = "        [Object]:" + obj;
								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch (Exception ex) {
						}
					}
				}
			} finally {
				fileLock.readLock().unlock();
			}

			if (needspin == true) {
				setLogFile(year, month, day, hour);
				try {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-["
									+ timestamp + "]: " + tag;

							synchronized (writeLock) {
								printos.println(line);
								line = "        [Object]:" + obj;
								printos.println(line);
								printos.println();
								printos.flush();
							}
						} catch (Exception ex) {
						}
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}

		if (logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(logcatTag, tag + ":" + obj);
				} else if (traceLevel == VERBOSE) {
					Log.v(logcatTag, tag + ":" + obj);
				} else if (traceLevel == INFO) {
					Log.i(logcatTag, tag + ":" + obj);
				} else if (traceLevel == WARNING) {
					Log.w(logcatTag, tag + ":" + obj);
				} else if (traceLevel == ERROR) {
					Log.e(logcatTag, tag + ":" + obj);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * A null throwable is logged as the plain message "exception-null" through trace(String), so
	 * no class or stack lines appear.
	 */
	public void debug(Throwable ex) {

		initTraceLevel(DEBUG);

		if (ex == null)
			trace("exception-null");
		else
			trace(ex);
	}

	public void verbose(Throwable ex) {

		initTraceLevel(VERBOSE);

		if (ex == null)
			trace("exception-null");
		else
			trace(ex);
	}

	public void info(Throwable ex) {

		initTraceLevel(INFO);

		if (ex == null)
			trace("exception-null");
		else
			trace(ex);
	}

	public void warning(Throwable ex) {

		initTraceLevel(WARNING);

		if (ex == null)
			trace("exception-null");
		else
			trace(ex);
	}

	public void error(Throwable ex) {

		initTraceLevel(ERROR);

		if (ex == null)
			trace("exception-null");
		else
			trace(ex);
	}

	/**
	 * Writes the header with the throwable's class name and message (the message can print as
	 * "null"), then one indented line per stack frame, then a blank line. For logcat, the
	 * throwable is passed to the Log call instead.
	 */
	private void trace(Throwable ex) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();

		if (fileOutputEnabled == true) {
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());
			String year = timestamp.substring(0, 4);
			String month = timestamp.substring(5, 7);
			String day = timestamp.substring(8, 10);
			String hour = timestamp.substring(11, 13);

			boolean needspin = false;
			try {
				fileLock.readLock().lock();

				if (latesthour.equals(hour) == false
						|| lastLevel != traceLevel) {
					needspin = true;
				} else {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-["
									+ timestamp + "]-["
									+ ex.getClass().getName() + "]: "
									+ ex.getMessage();

							synchronized (writeLock) {
								printos.println(line);

								StackTraceElement exStackTrace[] = ex
										.getStackTrace();
								// Only this throwable's own frames are written to file; causes are
								// not walked.
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        "
											+ exStackTrace[i].toString();
									printos.println(line);
								}

								printos.println();
								printos.flush();
							}
						} catch (Exception xex) {
						}
					}
				}
			} finally {
				fileLock.readLock().unlock();
			}

			if (needspin == true) {
				setLogFile(year, month, day, hour);
				try {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-["
									+ timestamp + "]-["
									+ ex.getClass().getName() + "]: "
									+ ex.getMessage();

							synchronized (writeLock) {

								printos.println(line);

								StackTraceElement exStackTrace[] = ex
										.getStackTrace();
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        "
											+ exStackTrace[i].toString();
									printos.println(line);

								}

								printos.println();
								printos.flush();
							}
						} catch (Exception xex) {
						}
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}

		if (logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == VERBOSE) {
					Log.v(logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == INFO) {
					Log.i(logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == WARNING) {
					Log.w(logcatTag, ex.getMessage(), ex);
				} else if (traceLevel == ERROR) {
					Log.e(logcatTag, ex.getMessage(), ex);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Picks an overload from which arguments are null. Without a throwable, tag and object merge
	 * into one header: tag "net", object 5 gives trace("[net]-[5]", "exception-null"), so the file
	 * shows that header and then "[Object]:exception-null". A null object with a throwable becomes
	 * the text "null". The other four levels repeat this routing.
	 */
	public void debug(String tag, Object obj, Throwable ex) {

		initTraceLevel(DEBUG);

		if (tag == null) {
			if (obj == null) {
				if (ex == null)
					trace("null", "exception-null");
				else
					trace("null", "null", ex);
			} else {
				if (ex == null)
					trace("[null]-[" + obj + "]", "exception-null");
				else
					trace("null", obj, ex);
			}
		} else {
			if (obj == null) {
				if (ex == null)
					trace(tag, "exception-null");
				else
					trace(tag, "null", ex);
			} else {
				if (ex == null)
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				else
					trace(tag, obj, ex);
			}
		}
	}

	public void verbose(String tag, Object obj, Throwable ex) {

		initTraceLevel(VERBOSE);

		if (tag == null) {
			if (obj == null) {
				if (ex == null)
					trace("null", "exception-null");
				else
					trace("null", "null", ex);
			} else {
				if (ex == null)
					trace("[null]-[" + obj + "]", "exception-null");
				else
					trace("null", obj, ex);
			}
		} else {
			if (obj == null) {
				if (ex == null)
					trace(tag, "exception-null");
				else
					trace(tag, "null", ex);
			} else {
				if (ex == null)
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				else
					trace(tag, obj, ex);
			}
		}
	}

	public void info(String tag, Object obj, Throwable ex) {

		initTraceLevel(INFO);

		if (tag == null) {
			if (obj == null) {
				if (ex == null)
					trace("null", "exception-null");
				else
					trace("null", "null", ex);
			} else {
				if (ex == null)
					trace("[null]-[" + obj + "]", "exception-null");
				else
					trace("null", obj, ex);
			}
		} else {
			if (obj == null) {
				if (ex == null)
					trace(tag, "exception-null");
				else
					trace(tag, "null", ex);
			} else {
				if (ex == null)
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				else
					trace(tag, obj, ex);
			}
		}
	}

	public void warning(String tag, Object obj, Throwable ex) {

		initTraceLevel(WARNING);

		if (tag == null) {
			if (obj == null) {
				if (ex == null)
					trace("null", "exception-null");
				else
					trace("null", "null", ex);
			} else {
				if (ex == null)
					trace("[null]-[" + obj + "]", "exception-null");
				else
					trace("null", obj, ex);
			}
		} else {
			if (obj == null) {
				if (ex == null)
					trace(tag, "exception-null");
				else
					trace(tag, "null", ex);
			} else {
				if (ex == null)
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				else
					trace(tag, obj, ex);
			}
		}
	}

	public void error(String tag, Object obj, Throwable ex) {

		initTraceLevel(ERROR);

		if (tag == null) {
			if (obj == null) {
				if (ex == null)
					trace("null", "exception-null");
				else
					trace("null", "null", ex);
			} else {
				if (ex == null)
					trace("[null]-[" + obj + "]", "exception-null");
				else
					trace("null", obj, ex);
			}
		} else {
			if (obj == null) {
				if (ex == null)
					trace(tag, "exception-null");
				else
					trace(tag, "null", ex);
			} else {
				if (ex == null)
					trace("[" + tag + "]-[" + obj + "]", "exception-null");
				else
					trace(tag, obj, ex);
			}
		}
	}

	/**
	 * Writes the header with the tag, an indented "[Object]:" line, an indented line with the
	 * exception class and message, one indented line per frame, and a blank line. The object is
	 * turned into text by string concatenation.
	 */
	private void trace(String tag, Object obj, Throwable ex) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();

		if (fileOutputEnabled == true) {
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());

			String year = timestamp.substring(0, 4);
			String month = timestamp.substring(5, 7);
			String day = timestamp.substring(8, 10);
			String hour = timestamp.substring(11, 13);

			boolean needspin = false;
			try {
				fileLock.readLock().lock();

				if (latesthour.equals(hour) == false
						|| lastLevel != traceLevel) {
					needspin = true;
				} else {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-["
									+ timestamp + "]: " + tag;

							synchronized (writeLock) {

								printos.println(line);

								line = "        [Object]:" + obj;
								printos.println(line);

								line = "        [" + ex.getClass().getName()
										+ "] " + ex.getMessage();
								printos.println(line);

								StackTraceElement exStackTrace[] = ex
										.getStackTrace();
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        "
											+ exStackTrace[i].toString();
									printos.println(line);
								}

								printos.println();
								printos.flush();
							}
						} catch (Exception xex) {
						}
					}
				}
			} finally {
				fileLock.readLock().unlock();
			}

			if (needspin == true) {
				setLogFile(year, month, day, hour);
				try {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-["
									+ timestamp + "]: " + tag;

							synchronized (writeLock) {
								printos.println(line);

								line = "        [Object]:" + obj;
								printos.println(line);

								line = "        [" + ex.getClass().getName()
										+ "] " + ex.getMessage();
								printos.println(line);

								StackTraceElement exStackTrace[] = ex
										.getStackTrace();
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        "
											+ exStackTrace[i].toString();
									printos.println(line);

								}

								printos.println();
								printos.flush();
							}
						} catch (Exception xex) {
						}
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}

		if (logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == VERBOSE) {
					Log.v(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == INFO) {
					Log.i(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == WARNING) {
					Log.w(logcatTag, tag + ":" + obj, ex);
				} else if (traceLevel == ERROR) {
					Log.e(logcatTag, tag + ":" + obj, ex);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Without a throwable, the call goes to the two-string trace, so the file gets an
	 * "[Object]:exception-null" line under the message.
	 */
	public void debug(String str, Throwable ex) {

		initTraceLevel(DEBUG);

		if (str == null) {
			if (ex == null)
				trace("null", "exception-null");
			else
				trace("null", ex);
		} else {
			if (ex == null)
				trace(str, "exception-null");
			else
				trace(str, ex);
		}
	}

	public void verbose(String str, Throwable ex) {

		initTraceLevel(VERBOSE);

		if (str == null) {
			if (ex == null)
				trace("null", "exception-null");
			else
				trace("null", ex);
		} else {
			if (ex == null)
				trace(str, "exception-null");
			else
				trace(str, ex);
		}
	}

	public void info(String str, Throwable ex) {

		initTraceLevel(INFO);

		if (str == null) {
			if (ex == null)
				trace("null", "exception-null");
			else
				trace("null", ex);
		} else {
			if (ex == null)
				trace(str, "exception-null");
			else
				trace(str, ex);
		}
	}

	public void warning(String str, Throwable ex) {

		initTraceLevel(WARNING);

		if (str == null) {
			if (ex == null)
				trace("null", "exception-null");
			else
				trace("null", ex);
		} else {
			if (ex == null)
				trace(str, "exception-null");
			else
				trace(str, ex);
		}
	}

	public void error(String str, Throwable ex) {

		initTraceLevel(ERROR);

		if (str == null) {
			if (ex == null)
				trace("null", "exception-null");
			else
				trace("null", ex);
		} else {
			if (ex == null)
				trace(str, "exception-null");
			else
				trace(str, ex);
		}
	}

	/**
	 * Same layout as trace(String, Object, Throwable) without the object line: a header with the
	 * message, the exception class and message, the frames, then a blank line. Logcat gets the
	 * message together with the throwable.
	 */
	private void trace(String str, Throwable ex) {
		int traceLevel = callLevel.get();
		String traceLevelStr = callLevelStr.get();

		if (fileOutputEnabled == true) {
			Calendar calendar = Calendar.getInstance();
			String timestamp = ((SimpleDateFormat) sdf.clone()).format(calendar.getTime());

			String year = timestamp.substring(0, 4);
			String month = timestamp.substring(5, 7);
			String day = timestamp.substring(8, 10);
			String hour = timestamp.substring(11, 13);

			boolean needspin = false;
			try {
				fileLock.readLock().lock();

				if (latesthour.equals(hour) == false
						|| lastLevel != traceLevel) {
					needspin = true;
				} else {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-["
									+ timestamp + "]: " + str;

							synchronized (writeLock) {

								printos.println(line);
								line = "        [" + ex.getClass().getName()
										+ "] " + ex.getMessage();
								printos.println(line);

								StackTraceElement exStackTrace[] = ex
										.getStackTrace();
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        "
											+ exStackTrace[i].toString();

									printos.println(line);

								}

								printos.println();
								printos.flush();
							}
						} catch (Exception xex) {
						}
					}
				}
			} finally {
				fileLock.readLock().unlock();
			}

			if (needspin == true) {
				setLogFile(year, month, day, hour);
				try {
					if (printos != null) {
						try {
							String line = "[" + traceLevelStr + "]-["
									+ timestamp + "]: " + str;

							synchronized (writeLock) {
								printos.println(line);
								line = "        [" + ex.getClass().getName()
										+ "] " + ex.getMessage();
								printos.println(line);

								StackTraceElement exStackTrace[] = ex
										.getStackTrace();
								for (int i = 0; i < exStackTrace.length; i++) {
									line = "        "
											+ exStackTrace[i].toString();

									printos.println(line);

								}

								printos.println();
								printos.flush();
							}
						} catch (Exception xex) {
						}
					}
				} finally {
					fileLock.readLock().unlock();
				}
			}
		}

		if (logcatOutputEnabled) {
			try {
				if (traceLevel == DEBUG) {
					Log.d(logcatTag, str, ex);
				} else if (traceLevel == VERBOSE) {
					Log.v(logcatTag, str, ex);
				} else if (traceLevel == INFO) {
					Log.i(logcatTag, str, ex);
				} else if (traceLevel == WARNING) {
					Log.w(logcatTag, str, ex);
				} else if (traceLevel == ERROR) {
					Log.e(logcatTag, str, ex);
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Keeps only today's year and month, and recent days within the month, beneath dir. The layout
	 * assumed is the one setLogFile builds. dir must have been set through setTraceFile.
	 */
	public void clearWithoutKeep() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				Locale.getDefault());
		String strtime = sdf.format(Calendar.getInstance().getTime());
		// If today's date text comes out empty, the cleanup stops before anything is listed or
		// handed to Util.deleteDir.
		if (strtime == null || strtime.trim().length() <= 0) {
			return;
		}

		File logfile = new File(dir);
		File[] files = logfile.listFiles();
		if (files == null || files.length == 0)
			return;

		if (isSeparation) {
			for (File fdir : files) {
				// With separation on, each top-level entry is taken as a level directory, and its
				// own year tree is pruned.
				File[] subfiles = fdir.listFiles();
				deletesub(subfiles, fdir.getAbsolutePath(), strtime);
			}
		} else {
			deletesub(files, dir, strtime);
		}
	}

	/**
	 * Works in three passes. First, every entry not named after the current year goes to
	 * Util.deleteDir. Next, every month under the current year other than the current one. Last,
	 * under the current month, day directories older than the keepDay window, and any day holding
	 * a file over the size limit.
	 */
	private void deletesub(File[] files, String logPath, String strtime) {
		// "yyyy-MM-dd" splits on '-' into exactly three parts: year, month and day.
		String[] strsplits = strtime.split("\\-");
		String stryear = strsplits[0];
		String strmonth = strsplits[1];
		String strday = strsplits[2];
		for (File dir : files) {
			String dirName = dir.getName();
			if (!dirName.equals(stryear)) {
				Util.deleteDir(dir);
			}
		}

		// The path is joined with "/" rather than File.separator, matching the layout on Android.
		File mFile = new File(logPath + "/" + stryear);
		files = mFile.listFiles();
		if (files == null || files.length == 0)
			return;

		for (File dir : files) {
			String dirName = dir.getName();
			if (!dirName.equals(strmonth)) {
				Util.deleteDir(dir);
			}
		}

		int initday=0;
		try {
			// The two-digit day parses as a number, so "07" becomes 7.
			initday = Integer.parseInt(strday);
		} catch (Exception e) {
			error(e);
		}

		File dFile = new File(logPath + "/" + stryear + "/" + strmonth);
		files = dFile.listFiles();
		if (files == null || files.length == 0)
			return;
		for (File dir : files) {
			String dirName = dir.getName();
			// A name that is not a number leaves 0, and the NumberFormatException is written as an
			// ERROR entry through this same logger.
			int initdir = 0;
			try {
				initdir = Integer.parseInt(dirName);
			} catch (Exception e) {
				error(e);
			}
			// With today as day 10 and keepDay 3, days 1 to 6 go to Util.deleteDir and days 7 to
			// 10 stay, since 7 < 10 - 3 is false. With keepDay 0, every earlier day goes.
			if (initdir != initday && initdir < (initday - keepDay)) {
				Util.deleteDir(dir);
			} else {
				// Kept days, today included, are checked file by file against the size limit.
				File[] sfiles = dir.listFiles();
				for (File rt : sfiles) {
					long fileLength = rt.length();
					// a day directory holding a file over 300 MB is removed
					if (fileLength > 1024 * 1024) {
						// Bytes are turned into megabytes as a double: 314,572,801 bytes gives
						// just over 300.0 and passes, while exactly 314,572,800 does not.
						if (fileLength / (1024.0 * 1024) > 300.0) {
							Util.deleteDir(dir);
						}
					}
				}
			}
		}
	}

}
