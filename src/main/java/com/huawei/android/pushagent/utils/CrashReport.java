package com.huawei.android.pushagent.utils;

import android.content.Context;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.utils.common.PushLog;

public abstract class CrashReport {
    static {
        CLoaderbase.load();
    }

    /**
     * Logs an uncaught exception; CrashHandler then passes it to the handler that was set before.
     */
    static void b(Thread thread, Throwable th) {
        PushLog.logErrorWithCause("uncaught exception in thread " + thread.getName(), th);
    }

    private static native void c(Thread thread, Throwable th);

    /**
     * Installs CrashHandler as the default uncaught-exception handler, once.
     */
    public static void a(Context context) {
        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        }
    }
}
