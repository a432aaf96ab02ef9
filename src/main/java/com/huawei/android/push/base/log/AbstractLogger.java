/*
 * Base for loggers that send a message to logcat and optionally to a log file. writeLog formats
 * the message once under the class lock and prints it when the fixed "hwpush" tag is loggable at
 * that level. It then hands a copy prefixed with the process name to the shared file writer, which
 * setFileLogging creates or shuts down. The buffer and the file writer are static and shared by
 * all instances, while tag and context belong to each instance.
 */
package com.huawei.android.push.base.log;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.android.push.base.util.ProcessInfo;
import com.huawei.android.push.base.util.StackTraces;

public abstract class AbstractLogger {
    private String tag = "hwpush";

    private static LogTaskRunner fileLogger;

    private Context context;
    private static StringBuilder buffer = new StringBuilder(512);

    protected void setContext(Context context) {
        this.context = context;
    }

    protected void setTag(String tag) {
        if (!TextUtils.isEmpty(tag)) {
            this.tag = tag;
        }
    }

    protected void writeLog(boolean writeToFile, int level, String msg, Throwable t) {
        // The class lock guards the shared static buffer, which is cleared and refilled on each
        // call, and the file logger reference that setFileLogging swaps.
        synchronized (AbstractLogger.class) {
            try {
                boolean isLoggable = isLoggable(level);
                // Nothing is built when the level is not loggable and the caller did not ask for
                // file output.
                if (isLoggable || writeToFile) {
                    buffer.setLength(0);
                    Thread thread = Thread.currentThread();
                    buffer.append("[").append(thread.getName()).append("-").append(thread.getId()).append("]")
                        .append(msg);

                    if (t != null) {
                        buffer.append(System.lineSeparator())
                            .append(StackTraces.getStackTrace(t));
                    }

                    String message = buffer.toString();
                    if (isLoggable) {
                        Log.println(level, tag, message);
                    }

                    if (writeToFile && fileLogger != null) {
                        // The buffer is reused for the file line only after message has been
                        // copied out, so the logcat text is unaffected.
                        buffer.setLength(0);
                        buffer.append(ProcessInfo.getProcessName()).append(" -> ").append(tag)
                            .append(" ").append(message).append(System.lineSeparator());
                        fileLogger.writeLogAsync(context, buffer.toString(), tag);
                    }
                }
            } catch (Exception e) {
                Log.e(tag, "call writeLog cause:"+e.toString(), e);
            }
        }
    }

    private static boolean isLoggable(int level) {
        // Loggability is checked against the fixed tag, not the instance tag, so setTag does not
        // change which levels print.
        return Log.isLoggable("hwpush", level);
    }

    /**
     * A null config ignores both enabling and disabling. Enabling while a file logger exists keeps
     * the existing one and its config. It holds the class lock of writeLog.
     */
    protected void setFileLogging(boolean enable, LogConfig config) {
        if (config == null) {
            return;
        }

        synchronized (AbstractLogger.class) {
            if (enable && fileLogger == null) {
                fileLogger = new LogTaskRunner(FileLogger.create());
                fileLogger.initLogger(context, config);
            }

            if (!enable && fileLogger != null) {
                fileLogger.flushAndClose();
                fileLogger = null;
            }
        }
    }

    public abstract void log(int level, String msg, Throwable t);
}
