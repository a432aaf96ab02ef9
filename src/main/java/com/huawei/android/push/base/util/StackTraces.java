package com.huawei.android.push.base.util;

import android.util.Log;

public final class StackTraces {
    private StackTraces() {
    }

    /**
     * The throwable and its causes as printed text.
     */
    public static String getStackTrace(Throwable t) {
        // Returns "" for null, and also when an UnknownHostException is in the cause chain.
        return Log.getStackTraceString(t);
    }
}
