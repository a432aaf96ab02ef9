/*
 * Runnable that carries the receiver, context and intent of a type 1 control broadcast, and calls
 * handleTrsControl on whichever executor thread runs it.
 */
package com.huawei.android.pushselfshow.receiver;

import android.content.Context;
import android.content.Intent;

class ControlInfoTask implements Runnable {
    final Context context;
    final Intent intent;
    final ControlInfoReceiver receiver;

    ControlInfoTask(ControlInfoReceiver receiver, Context context, Intent intent) {
        this.receiver = receiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        receiver.handleTrsControl(context, intent);
    }
}
