package com.huawei.wisesecurity.ucs.credential.outer;

import android.content.Context;

/**
 * Stand-in for the credential SDK's hook for its analytics events.
 */
public interface HACapability {
    void onEvent(Context context, String eventId, com.huawei.wisesecurity.a.c.a.b event);
}
