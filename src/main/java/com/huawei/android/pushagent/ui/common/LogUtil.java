package com.huawei.android.pushagent.ui.common;

import com.huawei.android.pushagent.utils.common.PushLog;

/**
 * Log lines of the debug screens, written through the agent's PushLog with the tag in front.
 */
public class LogUtil {
    public static void debug(String tag, String msg) {
        // Tag and message become one text, for example "PushLogUi: click row".
        PushLog.logDebug(tag + ": " + msg);
    }

    public static void warn(String tag, String msg) {
        PushLog.logWarn(tag + ": " + msg);
    }

    public static void error(String tag, String msg, Throwable th) {
        PushLog.logError(tag + ": " + msg, th);
    }
}
