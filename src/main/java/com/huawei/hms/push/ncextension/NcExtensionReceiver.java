/*
 * Accepts broadcasts whose action is the NC_EXTENSION push intent, logs and drops every other
 * action, and passes accepted intents to AppConfigUpdater.updateAppConfig through a TaskExecutor
 * task.
 */
package com.huawei.hms.push.ncextension;

import android.content.Context;
import android.content.Intent;

import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.hms.push.ncextension.appconfig.AppConfigUpdater;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

public class NcExtensionReceiver extends SafeBroadcastReceiver {
    private static void handleNcExtension(Context context, Intent intent) {
        AppConfigUpdater.updateAppConfig(context, intent);
    }

    @Override
    public void onReceiveMsg(final Context context, final Intent intent) {
        PushLog.logDebug("nc extension receiver is called");
        if (!"com.huawei.android.push.intent.NC_EXTENSION".equals(intent.getAction())) {
            PushLog.logError("action is not nc extension");
            return;
        }
        // The lambda captures context and intent, so the update runs whenever the executor runs
        // the task with these same objects.
        TaskExecutor.execute(() -> handleNcExtension(context, intent));
    }
}
