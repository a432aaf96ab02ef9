package com.huawei.android.push.base.util;

import android.os.Build;

/**
 * What the running platform supports.
 */
public final class BuildInfo {
    private BuildInfo() {
    }

    /**
     * System feature names can be read from the package manager, which Android always allows.
     */
    public static boolean isFeatureSupported() {
        return true;
    }

    /**
     * Notifications can carry action buttons.
     */
    public static boolean isActionSupported() {
        // KITKAT_WATCH is API 20.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH;
    }

    /**
     * Notifications can use custom styles.
     */
    public static boolean isStyleSupported() {
        // N is API 24.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }
}
