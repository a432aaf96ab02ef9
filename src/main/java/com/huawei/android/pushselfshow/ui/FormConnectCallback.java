/*
 * Listens for the form-service connection that HandleFormActivity.connectFormClient creates. On
 * connect it registers the activity's add-form receiver, hands the form-detail request to
 * TaskExecutor and unbinds the client. On disconnect it reports failure event "117" and closes the
 * activity.
 */
package com.huawei.android.pushselfshow.ui;

import android.content.Context;

import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.form.ag.core.api.CoreServiceApi;

class FormConnectCallback implements CoreServiceApi.ConnectionListener {
    final HandleFormActivity activity;
    final Context context;

    FormConnectCallback(HandleFormActivity activity, Context context) {
        this.activity = activity;
        this.context = context;
    }

    /**
     * Passes the context given at construction, not the callback's activity, to requestFormDetail
     * for its reports.
     */
    private void requestDetailAfterConnect(Context context) {
        this.activity.requestFormDetail(context);
    }

    @Override
    public void onConnected() {
        PushLog.logDebug("onConnected");
        this.activity.registerFormReceiver();
        TaskExecutor.execute(() -> requestDetailAfterConnect(this.context));
        this.activity.formClient.unbind();
    }

    @Override
    public void onDisconnected() {
        this.activity.reportFailure(this.context, "117", "connection failed");
        this.activity.finish();
    }
}
