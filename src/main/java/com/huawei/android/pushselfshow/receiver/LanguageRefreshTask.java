/*
 * Runnable that holds a LanguageReceiver and a context, and calls refreshNotificationChannels when
 * the executor runs it.
 */
package com.huawei.android.pushselfshow.receiver;

import android.content.Context;

class LanguageRefreshTask implements Runnable {
    final Context context;
    final LanguageReceiver receiver;

    LanguageRefreshTask(LanguageReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    @Override
    public void run() {
        receiver.refreshNotificationChannels(context);
    }
}
