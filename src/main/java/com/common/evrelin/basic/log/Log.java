package com.common.evrelin.basic.log;

// ////////////////////////////////////////////////////////////////////////////
// Log class

public class Log {
    /**
     * There is one logger for the whole process. Until it is set, every method below does nothing.
     */
    private static ILog logger;

    /**
     * 设置使用的Logger类
     *
     * @param aLogger {@link ILog}子类对象
     */
    public static void setLogger(ILog aLogger) {
        // This replaces any earlier logger without closing it. Call close first if the old one
        // holds files.
        logger = aLogger;
    }

    /**
     * 返回当前使用的Logger类
     *
     * @return {@link ILog}子类对象
     */
    protected static ILog getLogger() {
        // Returns null when no logger is set. LoggerTrace relies on that null to decide whether to
        // build one.
        return logger != null ? logger : null;
    }

    /**
     * 以Debug级别记录一条消息
     *
     * @param msg 要记录的消息
     */
    public static void debug(String msg) {
        // The null check runs on every call, so messages logged before setup, or after close, are
        // silently dropped.
        if (logger != null)
            logger.debug(msg);
    }

    /**
     * 以Verbose级别记录一条消息
     *
     * @param msg 要记录的消息
     */
    public static void verbose(String msg) {
        if (logger != null)
            logger.verbose(msg);
    }

    /**
     * 以Information级别记录一条消息
     *
     * @param msg 要记录的消息
     */
    public static void info(String msg) {
        if (logger != null)
            logger.info(msg);
    }

    /**
     * 以Warning级别记录一条消息
     *
     * @param msg 要记录的消息
     */
    public static void warning(String msg) {
        if (logger != null)
            logger.warning(msg);
    }

    /**
     * 以Error级别记录一条消息
     *
     * @param msg 要记录的消息
     */
    public static void error(String msg) {
        if (logger != null)
            logger.error(msg);
    }

    /**
     * 以Debug级别记录Double型的值
     *
     * @param key    记录的键值
     * @param value  记录的Double型数据
     */
    public static void debug(String key, double value) {
        // int, long, float and char arguments widen to double, so they all reach this overload. A
        // null Integer or Double would throw NullPointerException at the call site during
        // unboxing.
        if (logger != null)
            logger.debug(key, value);
    }

    /**
     * 以Verbose级别记录Double型的值
     *
     * @param key    记录的键值
     * @param value  记录的Double型数据
     */
    public static void verbose(String key, double value) {
        if (logger != null)
            logger.verbose(key, value);
    }

    /**
     * 以Information级别记录Double型的值
     *
     * @param key    记录的键值
     * @param value  记录的Double型数据
     */
    public static void info(String key, double value) {
        if (logger != null)
            logger.info(key, value);
    }

    /**
     * 以Warning级别记录Double型的值
     *
     * @param key    记录的键值
     * @param value  记录的Double型数据
     */
    public static void warning(String key, double value) {
        if (logger != null)
            logger.warning(key, value);
    }

    /**
     * 以Error级别记录Double型的值
     *
     * @param key    记录的键值
     * @param value  记录的Double型数据
     */
    public static void error(String key, double value) {
        if (logger != null)
            logger.error(key, value);
    }

    /**
     * 以Debug级别记录Boolean型的值
     *
     * @param key    记录的键值
     * @param value  记录的Boolean型数据
     */
    public static void debug(String key, boolean value) {
        // A Boolean object unboxes to this overload, and a null Boolean throws at the call site.
        if (logger != null)
            logger.debug(key, value);
    }

    /**
     * 以Verbose级别记录Boolean型的值
     *
     * @param key    记录的键值
     * @param value  记录的Boolean型数据
     */
    public static void verbose(String key, boolean value) {
        if (logger != null)
            logger.verbose(key, value);
    }

    /**
     * 以Information级别记录Boolean型的值
     *
     * @param key    记录的键值
     * @param value  记录的Boolean型数据
     */
    public static void info(String key, boolean value) {
        if (logger != null)
            logger.info(key, value);
    }

    /**
     * 以Warning级别记录Boolean型的值
     *
     * @param key    记录的键值
     * @param value  记录的Boolean型数据
     */
    public static void warning(String key, boolean value) {
        if (logger != null)
            logger.warning(key, value);
    }

    /**
     * 以Error级别记录Boolean型的值
     *
     * @param key    记录的键值
     * @param value  记录的Boolean型数据
     */
    public static void error(String key, boolean value) {
        if (logger != null)
            logger.error(key, value);
    }

    /**
     * 以Debug级别记录String型的值
     *
     * @param key    记录的键值
     * @param value  记录的String型数据
     */
    public static void debug(String key, String value) {
        // Passing a null literal as the second argument is ambiguous between this overload and
        // debug(String, Throwable), so it does not compile without a cast.
        if (logger != null)
            logger.debug(key, value);
    }

    /**
     * 以Verbose级别记录String型的值
     *
     * @param key    记录的键值
     * @param value  记录的String型数据
     */
    public static void verbose(String key, String value) {
        if (logger != null)
            logger.verbose(key, value);
    }

    /**
     * 以Information级别记录String型的值
     *
     * @param key    记录的键值
     * @param value  记录的String型数据
     */
    public static void info(String key, String value) {
        if (logger != null)
            logger.info(key, value);
    }

    /**
     * 以Warning级别记录String型的值
     *
     * @param key    记录的键值
     * @param value  记录的String型数据
     */
    public static void warning(String key, String value) {
        if (logger != null)
            logger.warning(key, value);
    }

    /**
     * 以Error级别记录String型的值
     *
     * @param key    记录的键值
     * @param value  记录的String型数据
     */
    public static void error(String key, String value) {
        if (logger != null)
            logger.error(key, value);
    }

    /**
     * 以Debug级别记录异常信息
     *
     * @param ex  {@link Throwable}异常信息对象
     */
    public static void debug(Throwable ex) {
        // Only the Throwable is forwarded. Use debug(String, Throwable) to attach a name.
        if (logger != null)
            logger.debug(ex);
    }

    /**
     * 以Verbose级别记录异常信息
     *
     * @param ex  {@link Throwable}异常信息对象
     */
    public static void verbose(Throwable ex) {
        if (logger != null)
            logger.verbose(ex);
    }

    /**
     * 以Information级别记录异常信息
     *
     * @param ex  {@link Throwable}异常信息对象
     */
    public static void info(Throwable ex) {
        if (logger != null)
            logger.info(ex);
    }

    /**
     * 以Warning级别记录异常信息
     *
     * @param ex  {@link Throwable}异常信息对象
     */
    public static void warning(Throwable ex) {
        if (logger != null)
            logger.warning(ex);
    }

    /**
     * 以Error级别记录异常信息
     *
     * @param ex  {@link Throwable}异常信息对象
     */
    public static void error(Throwable ex) {
        if (logger != null)
            logger.error(ex);
    }

    /**
     * 以Debug级别结合异常信息记录值
     *
     * @param key    记录的键值
     * @param info   异常信息所对应的需要记录的数据
     * @param ex     {@link Throwable}异常信息对象
     */
    public static void debug(String key, Object info, Throwable ex) {
        // info can be any object. It is forwarded unchanged alongside the exception.
        if (logger != null)
            logger.debug(key, info, ex);
    }

    /**
     * 以Verbose级别结合异常信息记录值
     * @param key    记录的键值
     * @param info   异常信息所对应的需要记录的数据
     * @param ex     {@link Throwable}异常信息对象
     */
    public static void verbose(String key, Object info, Throwable ex) {
        if (logger != null)
            logger.verbose(key, info, ex);
    }

    /**
     * 以Information级别结合异常信息记录值
     *
     * @param key    记录的键值
     * @param info   异常信息所对应的需要记录的数据
     * @param ex     {@link Throwable}异常信息对象
     */
    public static void info(String key, Object info, Throwable ex) {
        if (logger != null)
            logger.info(key, info, ex);
    }

    /**
     * 以Warning级别结合异常信息记录值
     *
     * @param key    记录的键值
     * @param info   异常信息所对应的需要记录的数据
     * @param ex     {@link Throwable}异常信息对象
     */
    public static void warning(String key, Object info, Throwable ex) {
        if (logger != null)
            logger.warning(key, info, ex);
    }

    /**
     * 以Error级别结合异常信息记录值
     *
     * @param key    记录的键值
     * @param info   异常信息所对应的需要记录的数据
     * @param ex     {@link Throwable}异常信息对象
     */
    public static void error(String key, Object info, Throwable ex) {
        if (logger != null)
            logger.error(key, info, ex);
    }
    /**
     * 以Debug级别记录异常信息
     *
     * @param key   需要记录的内容的名称(不能为null)
     * @param ex    {@link Throwable}异常信息对象
     */
    public static void debug(String key, Throwable ex) {
        // The key is documented as non-null, but this class does not check it. The handling of
        // null is left to the installed logger.
        if (logger != null)
            logger.debug(key, ex);
    }

    /**
     * 以Verbose级别记录异常信息
     *
     * @param key   需要记录的内容的名称(不能为null)
     * @param ex    {@link Throwable}异常信息对象
     */
    public static void verbose(String key, Throwable ex) {
        if (logger != null)
            logger.verbose(key, ex);
    }

    /**
     * 以Information级别记录异常信息
     *
     * @param key   需要记录的内容的名称(不能为null)
     * @param ex    {@link Throwable}异常信息对象
     */
    public static void info(String key, Throwable ex) {
        if (logger != null)
            logger.info(key, ex);
    }

    /**
     * 以Warning级别记录异常信息
     *
     * @param key   需要记录的内容的名称(不能为null)
     * @param ex    {@link Throwable}异常信息对象
     */
    public static void warning(String key, Throwable ex) {
        if (logger != null)
            logger.warning(key, ex);
    }

    /**
     * 以Error级别记录异常信息
     *
     * @param key   需要记录的内容的名称(不能为null)
     * @param ex    {@link Throwable}异常信息对象
     */
    public static void error(String key, Throwable ex) {
        if (logger != null)
            logger.error(key, ex);
    }

    /**
     * 清除日志记录
     */
    public static void clearWithoutKeep() {
        // LoggerTrace calls this once after installing a logger.
        if (logger != null)
            logger.clearWithoutKeep();
    }

    /**
     * 关闭当前Logger并释放
     */
    public static void close() {
        // Closing and then nulling the field lets a later LoggerTrace.LogSetting call install a
        // fresh logger.
        if (logger != null)
            logger.close();
        // The field is cleared even when no logger was set, so close is safe to call repeatedly.
        logger = null;
    }
}
