// Stand-in for the secure SDK's SafeBroadcastReceiver (com.huawei.secure.android.common.intent):
// a BroadcastReceiver base that ignores a call without a context or intent and hands every other
// broadcast to onReceiveMsg.
package com.huawei.secure.android.common.intent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SafeBroadcastReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        onReceiveMsg(context, intent);
    }

    public abstract void onReceiveMsg(Context context, Intent intent);
}
