package com.huawei.android.pushselfshow.util;

import android.content.Context;
import android.os.PowerManager;

import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.utils.common.PushLog;

/**
 * Keeps the CPU awake while pushed work is being processed or queued. The wake lock is not
 * reference counted: any release ends the hold, and a release without a hold does nothing. Each
 * hold also ends by itself after MAX_HOLD_MILLIS.
 */
public abstract class ScopeGuard {
    private static final long MAX_HOLD_MILLIS = 60000L;

    private static PowerManager.WakeLock wakeLock;

    public static synchronized void acquire() {
        try {
            // Created once and reused, so every acquire and release acts on the same lock.
            if (wakeLock == null) {
                PowerManager pm = (PowerManager) PushApplication.getContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PushAgent:ScopeGuard");
                // Must be set before the first acquire to take effect for the lock's lifetime.
                wakeLock.setReferenceCounted(false);
            }
            // Each call restarts the 60 s limit of the hold.
            wakeLock.acquire(MAX_HOLD_MILLIS);
        } catch (Exception e) {
            // On failure, work goes on without a hold.
            PushLog.logWarn("acquire wake lock failed: " + e.getClass().getSimpleName());
        }
    }

    public static synchronized void release() {
        // The hold may already have ended by its timeout, so release only runs while it is held.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
