/*
 * Wraps one FileLogger and runs each operation as a task on TaskExecutor, with init and
 * flush-and-close through execute and writes through executeAsync. The tasks reach the logger
 * through the runner's package-visible field.
 */
package com.huawei.android.push.base.log;

import android.content.Context;

import com.huawei.android.common.core.task.TaskExecutor;

public class LogTaskRunner {
    final FileLogger fileLogger;

    public LogTaskRunner(FileLogger fileLogger) {
        this.fileLogger = fileLogger;
    }

    public void flushAndClose() {
        TaskExecutor.execute(new FlushTask(this));
    }

    public void initLogger(Context context, LogConfig config) {
        TaskExecutor.execute(new InitTask(this, context, config));
    }

    public void writeLogAsync(Context context, String eventStr, String tag) {
        TaskExecutor.executeAsync(new WriteTask(this, context, eventStr, tag));
    }
}
