/*
 * Runnable that appends one prepared line to the runner's file logger. Any Throwable, including
 * errors, is caught and logged under the given tag, so a failed write does not escape the task.
 */
package com.huawei.android.push.base.log;

import android.content.Context;
import android.util.Log;

class WriteTask implements Runnable {
    final LogTaskRunner runner;
    final Context context;
    final String eventStr;
    final String tag;

    WriteTask(LogTaskRunner runner, Context context, String eventStr, String tag) {
        this.runner = runner;
        this.context = context;
        this.eventStr = eventStr;
        this.tag = tag;
    }

    @Override
    public void run() {
        try {
            runner.fileLogger.append(context, eventStr);
        } catch (Throwable e) {
            Log.e(tag, "recording logs exception.");
        }
    }
}
