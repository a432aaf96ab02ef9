package com.huawei.android.base.common.util;

/**
 * Facts about the system the agent runs on. Both answers are those of stock Android.
 */
public abstract class SystemInfo {
    /**
     * The push service expects the notify-info (check-launch) reply after a campaign click.
     */
    public static boolean isNotifyBroadcastNeeded() {
        // Callers that test this always take the reply path, because it never returns false.
        return true;
    }

    /**
     * A restricted system (a reduced vendor mode without big pictures) is never the case here.
     */
    public static boolean isRestrictedSystem() {
        return false;
    }
}
