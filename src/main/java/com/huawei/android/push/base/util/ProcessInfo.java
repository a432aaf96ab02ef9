package com.huawei.android.push.base.util;

import android.app.Application;
import android.os.Build;
import android.os.Process;

public final class ProcessInfo {
    private ProcessInfo() {
    }

    /**
     * Name of the running process, as the log lines show it; before API 28 its pid.
     */
    public static String getProcessName() {
        // Application.getProcessName exists only from API 28, so older versions log the pid.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        return String.valueOf(Process.myPid());
    }
}
