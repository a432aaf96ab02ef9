package com.huawei.hianalytics.core.log;

import android.util.Log;

public class Logger {

    public static int cacheLevel = Log.ERROR;

    public static String cacheInfo = "";

    public static LogSink delegate;

    public static boolean pendingDelivery;

    /**
     * Set the delegate, then replay the cached log if one is pending
     */
    public static void setDelegate(LogSink log) {
        // Only the first non-null delegate sticks; later calls never replace it.
        if (delegate == null) {
            delegate = log;
        }

        // Replays only the most recent cached message, not a history of earlier ones.
        if (pendingDelivery) {
            Logger.log(cacheLevel, cacheInfo);
        }
    }

    /**
     * Caches the message and forwards it to the delegate
     */
    public static void log(int level, String info) {
        // The flag is set even with no delegate, so a later setDelegate can deliver this message.
        pendingDelivery = true;
        cacheLevel = level;
        cacheInfo = info;
        if (delegate != null) {
            delegate.logMessage(level, info);
        }
    }

    /**
     * Debug
     */
    public static void debug(String tag, String msg) {
        if (isDebugEnabled() && tag != null && msg != null) {
            delegate.logTagged(Log.DEBUG, tag, msg);
        }
    }

    /**
     * Info
     */
    public static void info(String tag, String msg) {
        if (isLoggable(Log.INFO) && tag != null && msg != null) {
            delegate.logTagged(Log.INFO, tag, msg);
        }
    }

    /**
     * Info; once a log has been cached, only written if ERROR is loggable
     */
    public static void infoFull(String tag, String msg) {
        if (!isReady(tag, msg)) {
            return;
        }
        // After any log call, INFO output here needs ERROR to be loggable.
        if (pendingDelivery && !isLoggable(Log.ERROR)) {
            return;
        }
        delegate.logTagged(Log.INFO, tag, msg);
    }

    /**
     * Warn
     */
    public static void warn(String tag, String msg) {
        if (isLoggable(Log.WARN) && tag != null && msg != null) {
            delegate.logTagged(Log.WARN, tag, msg);
        }
    }

    /**
     * Warn; once a log has been cached, only written if ASSERT is loggable
     */
    public static void warnFull(String tag, String msg) {
        if (!isReady(tag, msg)) {
            return;
        }
        // After any log call, WARN output here needs ASSERT to be loggable.
        if (pendingDelivery && !isLoggable(Log.ASSERT)) {
            return;
        }
        delegate.logTagged(Log.WARN, tag, msg);
    }

    /**
     * Error
     */
    public static void error(String tag, String msg) {
        // Unlike the other levels, this skips the delegate's isLoggable check.
        if (isReady(tag, msg)) {
            delegate.logTagged(Log.ERROR, tag, msg);
        }
    }

    /**
     * Determines whether the debugging condition is met
     */
    public static boolean isDebugEnabled() {
        return isLoggable(Log.DEBUG);
    }

    /**
     * Determines whether the logging condition is met
     */
    public static boolean isLoggable(int level) {
        // With no delegate every level reports false, which keeps the tagged writers from
        // dereferencing null.
        return delegate != null && Logger.delegate.isLoggable(level);
    }

    /**
     * Determines whether a delegate is set and both arguments are non-null
     */
    public static boolean isReady(String tag, String msg) {
        return delegate != null && tag != null && msg != null;
    }

}
