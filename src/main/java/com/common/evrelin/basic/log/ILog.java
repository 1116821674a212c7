/*
 * Contract for a leveled logger: five levels, each with overloads for a plain message, a key with
 * a double, boolean or String value, a Throwable, a key with a Throwable, and a key with data plus
 * a Throwable, plus setters for where and how output goes. Log forwards its static calls to one
 * instance, and LoggerTrace configures one before installing it.
 */
package com.common.evrelin.basic.log;

/**
 * 自定义Log类接口
 */
public interface ILog {
    /**
     * Level numbers: ERROR is 1 and DEBUG 5, so VERBOSE at 4 sits between INFO and DEBUG.
     */
    public static final int ERROR = 1;
    public static final int WARNING = 2;
    public static final int INFO = 3;
    public static final int VERBOSE = 4;
    public static final int DEBUG = 5;

    public void debug(String msg);

    public void verbose(String msg);

    public void info(String msg);

    public void warning(String msg);

    public void error(String msg);

    public void debug(String key, double value);

    public void verbose(String key, double value);

    public void info(String key, double value);

    public void warning(String key, double value);

    public void error(String key, double value);

    public void debug(String key, boolean value);

    public void verbose(String key, boolean value);

    public void info(String key, boolean value);

    public void warning(String key, boolean value);

    public void error(String key, boolean value);

    public void debug(String key, String value);

    public void verbose(String key, String value);

    public void info(String key, String value);

    public void warning(String key, String value);

    public void error(String key, String value);

    public void debug(Throwable ex);

    public void verbose(Throwable ex);

    public void info(Throwable ex);

    public void warning(Throwable ex);

    public void error(Throwable ex);

    public void debug(String key, Object info, Throwable ex);

    public void verbose(String key, Object info, Throwable ex);

    public void info(String key, Object info, Throwable ex);

    public void warning(String key, Object info, Throwable ex);

    public void error(String key, Object info, Throwable ex);

    public void debug(String key, Throwable ex);

    public void verbose(String key, Throwable ex);

    public void info(String key, Throwable ex);

    public void warning(String key, Throwable ex);

    public void error(String key, Throwable ex);

    /**
     * LoggerTrace calls this last of the setters, passing the name with anything from its last dot
     * stripped, or trace when blank.
     */
    public void setTraceFile(String path, String name);

    public void setFileOutputEnabled(boolean enabled);

    public void setConsoleOutputEnabled(boolean enabled);

    public void close();

    /**
     * Most LoggerTrace setups call this right after installing the logger, before logging started.
     */
    public void clearWithoutKeep();

    public boolean isFileOutputEnabled();

    public boolean isConsoleOutputEnabled();

    public int getTraceLevel();

    public void setSeparation(boolean separation);

    public boolean isSeparation();

    public void setKeepDay(int keepDay);

    public void setLogCatTag(String logCatTag);

}
