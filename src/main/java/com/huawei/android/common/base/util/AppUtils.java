package com.huawei.android.common.base.util;

public abstract class AppUtils {
    /**
     * Whether the platform supports opening inbox messages directly. Every Android version the agent
     * runs on (API 26 and later) does.
     */
    public static boolean isSupportedVersion() {
        // Always true, so callers' unsupported-version branches never run.
        return true;
    }
}
