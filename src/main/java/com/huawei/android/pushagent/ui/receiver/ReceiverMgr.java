/*
 * Routes broadcasts to handler objects by action string. A static initializer runs once when the
 * class loads and builds a table from each action to the handlers whose getActions lists it.
 * onReceive then looks up the incoming action and calls handle on each listed handler in
 * registration order.
 */
package com.huawei.android.pushagent.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.huawei.android.pushagent.ui.common.LogUtil;
import com.huawei.android.pushagent.ui.receiver.handlers.FirstActionReceiver;
import com.huawei.android.pushagent.ui.receiver.handlers.FourthActionReceiver;
import com.huawei.android.pushagent.ui.receiver.handlers.SecondActionReceiver;
import com.huawei.android.pushagent.ui.receiver.handlers.ThirdActionReceiver;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public class ReceiverMgr extends BroadcastReceiver {
    /**
     * Shared by all instances; it is filled only in the static block and only read afterwards.
     */
    static HashMap receiverMap = new HashMap();

    // maps every action to the receivers that handle it
    static {
        LinkedList receiverList = new LinkedList();
        receiverList.add(new FirstActionReceiver());
        receiverList.add(new SecondActionReceiver());
        receiverList.add(new ThirdActionReceiver());
        receiverList.add(new FourthActionReceiver());
        Iterator iterator = receiverList.iterator();
        while (iterator.hasNext()) {
            ActionReceiver r = (ActionReceiver) iterator.next();
            Iterator it = r.getActions().iterator();
            while (it.hasNext()) {
                String s = (String) it.next();
                // A handler that lists the same action twice is added twice and runs twice for
                // that action.
                LinkedList cacheReceiverList = (LinkedList) receiverMap.get(s);
                if (cacheReceiverList == null) {
                    cacheReceiverList = new LinkedList();
                    receiverMap.put(s, cacheReceiverList);
                }
                cacheReceiverList.add(r);
                LogUtil.debug("PushLogUi", "act:" + s + " map " + r);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String actionStr = intent.getAction();
        LogUtil.debug("PushLogUi", "enter ReceiverMgr(" + intent + ") receiverSize:" + receiverMap.size());
        LinkedList receiverList = (LinkedList) receiverMap.get(actionStr);
        // Unknown actions are dropped with a warning, and so is a null action unless some handler
        // declared null.
        if (receiverList == null || receiverList.size() == 0) {
            LogUtil.warn("PushLogUi", "no receiver need depos " + actionStr);
            return;
        }
        LogUtil.debug("PushLogUi", "have " + receiverList.size() + " to depose it");
        Iterator iterator = receiverList.iterator();
        while (iterator.hasNext()) {
            ActionReceiver receiver = (ActionReceiver) iterator.next();
            LogUtil.debug("PushLogUi", "receiver:" + receiver + " will to depose it");
            // Handlers run one after another on the calling thread, so an exception from one skips
            // the rest and leaves onReceive.
            receiver.handle(context, intent);
        }
    }
}
