/*
 * Transparent activity that opens a form detail page through a form-distribution service for a
 * push campaign and reports whether a form was added. onCreate parses the campaign from the intent
 * and binds CoreServiceApi; FormConnectCallback then registers FormAddReceiver and calls
 * requestFormDetail, which builds a ServiceInfo from the campaign's "form" JSON and sends an
 * OpenFADetailRequest. Status codes 6 and 15 start a resolution whose outcome returns in
 * onActivityResult; any other status, error or refusal reports event "117" and finishes. A form
 * added, seen by the FA_DIST broadcast or in the detail result, reports "118" and sets formAdded.
 */
package com.huawei.android.pushselfshow.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.pushagent.R;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.form.ag.core.api.ApiRequest;
import com.huawei.android.pushselfshow.form.ag.core.api.CoreServiceApi;
import com.huawei.android.pushselfshow.form.ag.core.api.StatusMessages;
import com.huawei.android.pushselfshow.form.ag.OpenDetailResult;
import com.huawei.android.pushselfshow.form.ag.ipc.data.FormIpcData;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.report.EventReporter;
import com.huawei.appgallery.agd.api.ServiceInfo;
import com.huawei.appmarket.framework.coreservice.Status;
import com.huawei.appmarket.service.externalservice.distribution.opendetail.ModuleInfo;
import com.huawei.appmarket.service.externalservice.distribution.opendetail.OpenFADetailRequest;
import com.huawei.secure.android.common.activity.SafeActivity;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandleFormActivity extends SafeActivity {
    /**
     * Reports a form added while the detail page is shown; once that succeeds, formAdded makes
     * onActivityResult finish without parsing the result.
     */
    private class FormAddReceiver extends SafeBroadcastReceiver {
        private FormAddReceiver() {
        }

        @Override
        public void onReceiveMsg(Context context, Intent intent) {
            if (intent != null && "com.huawei.appmarket.intent.action.agd.FA_DIST".equals(intent.getAction())) {
                String bundleName = intent.getStringExtra("bundleName");
                String moduleName = intent.getStringExtra("moduleName");
                String formName = intent.getStringExtra("formName");
                String dimension = intent.getStringExtra("dimension");
                PushLog.logWarn("receive add form bc");
                HandleFormActivity.this.reportFormAdded(bundleName, moduleName, formName, dimension);
            }
        }
    }

    /**
     * Set only by a successful reportFormAdded; onActivityResult checks it to skip result parsing
     * and the "no form added" report.
     */
    private boolean formAdded = false;
    private FormAddReceiver formReceiver;
    /**
     * Package-visible so FormConnectCallback can unbind it; null until connectFormClient runs.
     */
    CoreServiceApi formClient;
    private Intent intent;
    private SelfShowMessage campaign;
    private ServiceInfo serviceInfo;
    /**
     * Built on the first requestFormDetail call and reused by later retries, so the campaign is
     * parsed only once.
     */
    private ApiRequest<FormIpcData, Object> requestTask;

    private void connectFormClient(Context context) {
        this.formClient = new CoreServiceApi.Factory(context, new FormConnectCallback(this, context)).create();
        this.formClient.bind();
    }

    private void handleStatus(Context context, Status status) {
        int statusCode = status.getStatusCode();
        String statusMessage = StatusMessages.statusMessage(statusCode);
        PushLog.logDebug("onStatus: " + statusMessage);
        try {
            switch (statusCode) {
                // these codes need a user resolution, started with the code as request code
                case 6:
                case 15:
                    status.startResolution(this, statusCode);
                    break;
                // Any other code, whatever text StatusMessages gives it, ends the flow as failure
                // "117" with that text as reason.
                default:
                    reportFailure(context, "117", statusMessage);
                    finish();
                    break;
            }
        } catch (IntentSender.SendIntentException e) {
            reportFailure(context, "117", "send intent exception");
            finish();
        }
    }

    /**
     * Sends the result for the stored intent and campaign; a missing "selfshow_notify_id" extra
     * sends notify id 0.
     */
    private void reportSelfShow(Context context, String eventId) {
        AppResourceUtil.sendResult(context, eventId, this.intent, this.campaign, this.intent.getIntExtra("selfshow_notify_id", 0));
    }

    /**
     * Also carries the "118" added event, with a null reason so the campaign's extra payload is
     * left unchanged; the sending itself goes through TaskExecutor.
     */
    final void reportFailure(Context context, String eventId, String reason) {
        if (!TextUtils.isEmpty(reason)) {
            this.campaign.setExtraPayload(reason);
        }
        TaskExecutor.execute(() -> reportSelfShow(context, eventId));
    }

    /**
     * Each missing piece (campaign info, "form" object, "bn" bundle name) logs and returns,
     * leaving serviceInfo unset; details are parsed only once a ServiceInfo exists for the bundle.
     */
    private void parseCampaign(SelfShowMessage campaign) {
        JSONObject campaignInfo = campaign.getCampaignInfo();
        if (campaignInfo == null) {
            PushLog.logNotice("no campaign info");
            return;
        }
        JSONObject form = campaignInfo.optJSONObject("form");
        if (form == null) {
            PushLog.logNotice("no form");
            return;
        }
        String bundleName = form.optString("bn");
        if (TextUtils.isEmpty(bundleName)) {
            PushLog.logNotice("no bundle name");
            return;
        }
        this.serviceInfo = new ServiceInfo(bundleName);
        parseFormDetails(form.optJSONArray("fds"));
    }

    void requestFormDetail(Context context) {
        // Checked on every call, including retries from onActivityResult; a missing or unconnected
        // client ends the flow as "117".
        if (this.formClient == null || !this.formClient.isConnected()) {
            reportFailure(context, "117", "not connected");
            finish();
            return;
        }
        if (this.requestTask == null) {
            parseCampaign(this.campaign);
            OpenFADetailRequest openFADetailRequest = new OpenFADetailRequest(this.serviceInfo);
            openFADetailRequest.setAppPackage(context.getPackageName());
            this.requestTask = new ApiRequest<>(this.formClient, openFADetailRequest);
        }
        // Each call, first or retry, sends the cached request; its status reaches handleStatus
        // with this same context.
        this.requestTask.request(status -> handleStatus(context, status));
    }

    /**
     * Stores the added form as bn/mn/fn/dim extra JSON on the campaign, reports "118" through
     * EventReporter and through the self-show result, then sets formAdded. A JSON error reports
     * "117" and leaves formAdded false.
     */
    private void reportFormAdded(String bundleName, String module, String form, String dimension) {
        try {
            JSONObject extraJson = new JSONObject();
            extraJson.put("bn", bundleName);
            extraJson.put("mn", module);
            extraJson.put("fn", form);
            extraJson.put("dim", dimension);
            this.campaign.setExtraJson(extraJson);
            PushLog.logInfo("form:" + extraJson);
            EventReporter.reportEvent("118", this.campaign);
            reportFailure(this, "118", null);
            this.formAdded = true;
        } catch (JSONException e) {
            PushLog.logErrorWithCause("report form occur ex:", e);
            reportFailure(this, "117", "report form exception");
        }
    }

    /**
     * Entries without "mn" are skipped; one with "mn" but no "fn" adds only a module name, one
     * with "fn" becomes a FormInfo with its "dims". For [{"mn":"a"},{"mn":"b","fn":"f"}] the
     * result is forms [b/f], and "a" is dropped because forms take precedence over module names.
     */
    private void parseFormDetails(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            PushLog.logNotice("no form details");
            return;
        }
        int length = jsonArray.length();
        List<String> moduleNames = new ArrayList<>(length);
        List<ServiceInfo.FormInfo> formInfos = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            JSONObject detail = jsonArray.optJSONObject(i);
            if (detail != null) {
                String moduleName = detail.optString("mn");
                if (!TextUtils.isEmpty(moduleName)) {
                    String formName = detail.optString("fn");
                    if (TextUtils.isEmpty(formName)) {
                        moduleNames.add(moduleName);
                    } else {
                        List<String> dimensions = parseDimensions(detail.optJSONArray("dims"));
                        ServiceInfo.FormInfo formInfo = new ServiceInfo.FormInfo(moduleName, formName);
                        formInfo.setDimensions(dimensions);
                        formInfos.add(formInfo);
                    }
                }
            }
        }
        // Only one of the two lists is set: module names are used only when no entry named a form,
        // and that list may be empty.
        if (formInfos.size() > 0) {
            this.serviceInfo.setForms(formInfos);
        } else {
            this.serviceInfo.setModuleNames(moduleNames);
        }
    }

    /**
     * optString converts non-string elements to strings, so the list keeps the array's length and
     * order; a null or empty array gives an immutable empty list.
     */
    private List<String> parseDimensions(JSONArray jsonArray) {
        if (jsonArray == null || jsonArray.length() == 0) {
            PushLog.logInfo("no dimension");
            return Collections.emptyList();
        }
        int length = jsonArray.length();
        List<String> dimensions = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            dimensions.add(jsonArray.optString(i));
        }
        return dimensions;
    }

    final void registerFormReceiver() {
        this.formReceiver = new FormAddReceiver();
        IntentFilter intentFilter = new IntentFilter("com.huawei.appmarket.intent.action.agd.FA_DIST");
        // Only senders holding the downloadmanager permission can deliver FA_DIST broadcasts to
        // this receiver; the sender is the app market, so the receiver is exported.
        registerReceiver(this.formReceiver, intentFilter, "com.huawei.appmarket.permission.downloadmanager", null, Context.RECEIVER_EXPORTED);
    }

    /**
     * The receiver exists only after a connection, so a finish before that skips unregistering.
     */
    private void unregisterFormReceiver() {
        if (this.formReceiver != null) {
            unregisterReceiver(this.formReceiver);
        }
    }

    /**
     * Runs after the user accepts resolution 15 and reuses the cached requestTask.
     */
    private void retryRequestDetail() {
        requestFormDetail(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Any exception during setup, including SelfShowMessage parsing, is reported as "117" and
        // finishes the activity.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.hwpush_handle_form);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            this.intent = getIntent();
            if (this.intent == null) {
                reportFailure(this, "117", "intent null");
                finish();
                return;
            }
            this.campaign = new SelfShowMessage(this.intent);
            // On success the activity stays open until the connection callback, handleStatus or
            // onActivityResult finishes it.
            if (this.campaign.parseMessage()) {
                connectFormClient(this);
                return;
            } else {
                reportFailure(this, "117", "parse failed");
                finish();
                return;
            }
        } catch (Exception e) {
            PushLog.logNotice("handle form activity occur ex");
            reportFailure(this, "117", "handle form exception");
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 15, result 1001 retries the detail request through TaskExecutor and 1002
        // reports refusal; any other result leaves the activity open with no report.
        if (requestCode == 15) {
            if (resultCode == 1001) {
                TaskExecutor.execute(() -> retryRequestDetail());
            }
            if (resultCode == 1002) {
                reportFailure(this, "117", "not agree protocol");
                finish();
            }
        } else if (this.formAdded) {
            finish();
        } else {
            String reason = "result error";
            // Only non-null data for request 6 is parsed; otherwise the reason stays "result
            // error". Each added module is reported, so several modules can each send "118".
            if (!(data == null || requestCode != 6)) {
                OpenDetailResult result = new OpenDetailResult(data);
                PushLog.logDebug("result:" + result);
                List<ModuleInfo> moduleList = result.getModuleList();
                if (moduleList != null) {
                    for (ModuleInfo moduleInfo : moduleList) {
                        if (moduleInfo.isAdded()) {
                            reportFormAdded(result.getBundleName(), moduleInfo.getModuleName(), moduleInfo.getFormName(), moduleInfo.getDimension());
                        }
                    }
                    if (!this.formAdded) {
                        // The reason joins its text, load result and display result with "^", as
                        // in "no form added^<load>^<display>".
                        StringBuilder builder = new StringBuilder(32);
                        builder.append("no form added").append("^").append(result.getLoadResult()).append("^").append(result.getDisplayResult());
                        reportFailure(this, "117", builder.toString());
                    }
                    finish();
                    return;
                }
                // A result with no module list reports "module null" in the same ^-joined form.
                StringBuilder builder = new StringBuilder(32);
                builder.append("module null").append("^").append(result.getLoadResult()).append("^").append(result.getDisplayResult());
                reason = builder.toString();
            }
            reportFailure(this, "117", reason);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterFormReceiver();
        super.onDestroy();
    }
}
