package com.huawei.android.pushagent.ui;

import com.huawei.android.pushagent.ui.common.LogUtil;

/**
 * Logs an uncaught exception while the socket info list is open, then hands it to the default
 * handler that was set before (such as the agent's crash handler).
 */
public class SocketInfoExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previous;

    public SocketInfoExceptionHandler(SocketInfoListActivity activity) {
        // Captured at construction, so a handler set later is not called.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // A reopened list must not chain onto the handler of the list before it.
        this.previous = handler instanceof SocketInfoExceptionHandler ? ((SocketInfoExceptionHandler) handler).previous : handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable th) {
        LogUtil.error("PushLogUi", "uncaught exception in " + thread.getName(), th);
        // With no earlier handler, the exception is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, th);
        }
    }
}
