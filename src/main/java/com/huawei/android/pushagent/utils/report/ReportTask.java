/*
 * A Runnable bound to one LiveReporter, held in owner, whose run() is native.
 */
package com.huawei.android.pushagent.utils.report;

import cn.nllvm.nllvm.CLoaderbase;

class ReportTask implements Runnable {
    final LiveReporter owner;

    static {
        CLoaderbase.load();
    }

    @Override // java.lang.Runnable
    public native void run();

    ReportTask(LiveReporter owner) {
        this.owner = owner;
    }
}
