package com.huawei.android.pushagent.ui.receiver.handlers;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.ui.receiver.ActionReceiver;

import java.util.Collection;
import java.util.Collections;

/**
 * Nothing in the agent names an action or a behaviour for this handler, so it takes no action and
 * ReceiverMgr never hands it a broadcast.
 */
public class FourthActionReceiver extends ActionReceiver {
    @Override
    public Collection<String> getActions() {
        // This list is immutable; adding to it throws.
        return Collections.emptyList();
    }

    @Override
    public void handle(Context context, Intent intent) {
    }
}
