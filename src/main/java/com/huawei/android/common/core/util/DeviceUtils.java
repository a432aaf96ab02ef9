package com.huawei.android.common.core.util;

import android.os.Build;

/**
 * Capabilities of the device's notification UI. The vendor OS decides several of them itself; the
 * values here are those of stock Android.
 */
public abstract class DeviceUtils {
    /**
     * Since Android 12 an activity may not be started from a receiver or service after a
     * notification tap, so clicks go through the click-handling activity.
     */
    public static boolean isClickActivityEnabled() {
        // S is API 31; below it this returns false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    /**
     * The agent's layouts with a button row work on any Android version.
     */
    public static boolean isButtonLayoutSupported() {
        return true;
    }

    /**
     * Apps may name their own channel for a message.
     */
    public static boolean isCustomChannelSupported() {
        return true;
    }

    /**
     * Opening the target app straight from the notification is allowed (the server's control bit
     * still decides per message).
     */
    public static boolean isDirectOpenDisabled() {
        // Returning false leaves the decision to the per-message control bit.
        return false;
    }

    /**
     * The vendor's own notification style; stock Android has none.
     */
    public static boolean isSystemStyleEnabled() {
        // Callers never take the vendor-style path while this stays false.
        return false;
    }
}
