/*
 * Runnable that carries a context and a config to the runner's file logger and calls init with
 * them when it runs.
 */
package com.huawei.android.push.base.log;

import android.content.Context;

class InitTask implements Runnable {
    final LogTaskRunner runner;
    final Context context;
    final LogConfig config;

    InitTask(LogTaskRunner runner, Context context, LogConfig config) {
        this.runner = runner;
        this.context = context;
        this.config = config;
    }

    @Override
    public void run() {
        runner.fileLogger.init(context, config);
    }
}
