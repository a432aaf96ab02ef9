package com.huawei.android.pushagent.platform;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.UserManager;

import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.utils.common.PushLog;

/**
 * Platform calls the agent makes as a system app: reading back the Intent inside a PendingIntent
 * (the hidden PendingIntent.getIntent(), allowed for system apps only) and the current user.
 */
public class PendingIntentResolver {
    private static final PendingIntentResolver INSTANCE = new PendingIntentResolver();

    public static PendingIntentResolver getInstance() {
        return INSTANCE;
    }

    /**
     * The Intent the PendingIntent was made with; null when there is none or the platform refuses.
     */
    public Intent resolve(PendingIntent pendingIntent) {
        if (pendingIntent == null) {
            return null;
        }
        try {
            // Throws for a caller without the system privilege; the catch turns that into null.
            return pendingIntent.getIntent();
        } catch (Exception e) {
            // Only the exception's class name is logged.
            PushLog.logWarn("get intent of pending intent failed: " + e.getClass().getSimpleName());
            return null;
        }
    }

    /**
     * Both aliases behave exactly like resolve.
     */
    public Intent resolveIntent(PendingIntent pendingIntent) { return resolve(pendingIntent); }

    public Intent getIntent(PendingIntent pendingIntent) { return resolve(pendingIntent); }

    public boolean isSystemUser() {
        // Needs PushApplication.onCreate to have set the context first.
        UserManager userManager = (UserManager) PushApplication.getContext().getSystemService(Context.USER_SERVICE);
        // False when the service is missing; otherwise true only for the system user.
        return userManager != null && userManager.isSystemUser();
    }
}
