/*
 * Runnable that flushes the runner's file logger and then closes its writers, in that order.
 */
package com.huawei.android.push.base.log;

class FlushTask implements Runnable {
    final LogTaskRunner runner;

    FlushTask(LogTaskRunner runner) {
        this.runner = runner;
    }

    @Override
    public void run() {
        runner.fileLogger.flush();
        runner.fileLogger.close();
    }
}
