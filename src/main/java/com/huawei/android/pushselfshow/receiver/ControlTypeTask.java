/*
 * Runnable that holds a control type together with its receiver, context and intent. When run, it
 * passes them to dispatchControlMsg, so the type is fixed at the moment the broadcast was read.
 */
package com.huawei.android.pushselfshow.receiver;

import android.content.Context;
import android.content.Intent;

class ControlTypeTask implements Runnable {
    final Context context;
    final Intent intent;
    final ControlInfoReceiver receiver;
    final int type;

    ControlTypeTask(ControlInfoReceiver receiver, int type, Context context, Intent intent) {
        this.receiver = receiver;
        this.type = type;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        receiver.dispatchControlMsg(type, context, intent);
    }
}
