package com.huawei.android.pushagent.ui.receiver;

import android.content.Context;
import android.content.Intent;

import java.util.Collection;

/**
 * One handler of ReceiverMgr: the actions it takes, and what it does with a broadcast of one of them.
 */
public abstract class ActionReceiver {
    /**
     * An empty collection means the handler never receives a broadcast.
     */
    public abstract Collection<String> getActions();

    public abstract void handle(Context context, Intent intent);
}
