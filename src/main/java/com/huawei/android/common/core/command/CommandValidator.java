package com.huawei.android.common.core.command;

/**
 * The click commands a push message may carry: open an app, open an activity (cosa) or a URL.
 */
public abstract class CommandValidator {
    /**
     * Matches exactly and case-sensitively; null and every other value are invalid.
     */
    public static boolean isValidCmd(String cmd) {
        return "app".equals(cmd) || "cosa".equals(cmd) || "url".equals(cmd);
    }
}
