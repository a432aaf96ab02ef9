/*
 * Static entry point that forwards info, warn and error calls to the one logger set through
 * setLogger. Until a logger is set, each call only prints a fixed error to logcat and drops the
 * message.
 */
package com.huawei.android.push.base.log;

import android.util.Log;

public final class LogFacade {
    private static AbstractLogger logger;

    public static void setLogger(AbstractLogger logger) {
        LogFacade.logger = logger;
    }

    public static void info(String msg) {
        if (logger == null) {
            Log.e("hwpush", "hwpush logger is null");
            return;
        }

        logger.log(Log.INFO, msg, null);
    }

    public static void error(String msg, Throwable t) {
        if (logger == null) {
            Log.e("hwpush", "hwpush logger is null");
            return;
        }

        logger.log(Log.ERROR, msg, t);
    }

    public static void warn(String msg) {
        if (logger == null) {
            Log.e("hwpush", "hwpush logger is null");
            return;
        }
        logger.log(Log.WARN, msg, null);
    }
}
