package com.huawei.hianalytics.core.log;

/**
 * interface LogSink
 */
public interface LogSink {

    /**
     * Called when there is a need to print a log.
     */
    void logTagged(int level, String tag, String msg);

    /**
     * Called when there is a need to print a log.
     */
    void logMessage(int level, String msg);

    /**
     * Checks whether a log needs to be printed.
     */
    boolean isLoggable(int level);

}
