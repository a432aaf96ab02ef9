package com.huawei.android.pushagent;

import android.app.PendingIntent;
import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * The host's part of PendingIntent: the system hands a system app (the agent is one) the Intent inside a
 * PendingIntent through the hidden getIntent(); Robolectric's own shadow has no such call, so it would answer
 * null. Registered for all tests and the start in robolectric.properties.
 */
@Implements(PendingIntent.class)
public class HostPendingIntent extends ShadowPendingIntent {
    @Implementation
    protected Intent getIntent() {
        Intent saved = getSavedIntent();
        // Hands back a copy, so a caller that changes the returned Intent leaves the saved one as
        // it was; no saved Intent gives null.
        return saved == null ? null : new Intent(saved);
    }
}
