package com.huawei.android.pushagent.utils.report;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.liveactivity.LiveActivityEntity;
import com.huawei.hianalytics.process.HiAnalyticsInstance;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class LiveReporter {
    static {
        CLoaderbase.load();
    }

    /**
     * A zero-length array used only as a monitor object.
     */
    private static final Object lock = new byte[0];
    private static volatile LiveReporter instance;

    // The control_type 5 extra that carries one event as the JSON ReportEvent(String) reads
    private static final String REPORT_EVENT_EXTRA = "reportEvent";

    private native String d(String str);

    private native String c(String str);

    // Gets or makes the analytics instance that sends to the collector at url under tag
    private HiAnalyticsInstance c(Context context, String tag, String url) {
        return HiAnalyticsInstance.getInstance(context, tag, url);
    }

    /**
     * Hands the event to the analytics instance on the IO executor. Without a tag or a collector
     * URL ("-1" is the storage id used when none is given), it goes to the default collector, the
     * one sendLiveReport uses.
     */
    private void send(Context context, String tag, String url, String eventId, LinkedHashMap<String, String> map) {
        boolean isDefault = TextUtils.isEmpty(tag) || "-1".equals(tag) || TextUtils.isEmpty(url);
        String reportTag = isDefault ? "PushAPK1" : tag;
        String reportUrl = isDefault ? new ReportEvent().c() : url;
        TaskExecutor.execute(() -> c(context, reportTag, reportUrl).onEvent(0, eventId, map));
    }

    private native boolean a(String str);

    private native boolean b(String str);

    private void putButtonInfo(Intent intent, LinkedHashMap<String, String> map) {
        if (intent != null && map != null) {
            // When the intent has no button extras, the map gets "btnNo" = "-1" and "btnNum" =
            // "0".
            int btnNo = intent.getIntExtra("selfshow_btn_no", -1);
            int btnNum = intent.getIntExtra("selfshow_btn_num", 0);
            map.put("btnNo", String.valueOf(btnNo));
            map.put("btnNum", String.valueOf(btnNum));
        }
    }

    private native void a(String str, SelfShowMessage selfShowMessage, int i, String str2);

    private void a(ReportEvent reportEvent) {
        send(PushApplication.getContext(), reportEvent.d(), reportEvent.c(), reportEvent.b(), reportEvent.toMap());
    }

    public static LiveReporter a() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new LiveReporter();
                }
            }
        }
        return instance;
    }

    public static LiveReporter getInstance() { return a(); }

    public native void b();

    // control_type 5: the intent carries one event to report
    public void a(Context context, Intent intent) {
        String event = intent.getStringExtra(REPORT_EVENT_EXTRA);
        if (TextUtils.isEmpty(event)) {
            PushLog.logDebug("no report event in intent");
            return;
        }
        a(new ReportEvent(event));
    }

    public void handleIntent(Context context, Intent intent) { a(context, intent); }

    // An event of the agent itself, such as the fast-message feature "346"
    public void a(Context context, String eventId) {
        a(new ReportEvent().a(eventId));
    }

    public void reportAction(Context context, String eventId) { a(context, eventId); }

    /**
     * Reports an event of a message to the message's collector (haStorageId, biUrl), with the
     * message and campaign fields, the notify id and the button that was used, if any.
     */
    public void a(Context context, String eventId, Intent intent, SelfShowMessage selfShowMessage, int notifyId) {
        if (selfShowMessage == null) {
            PushLog.logDebug("report message is null");
            return;
        }
        LinkedHashMap<String, String> map = new ReportEvent().a(eventId).toMap();
        map.put("msgId", selfShowMessage.getMsgId());
        map.put("mcMsgId", selfShowMessage.getSelfShowMsgId());
        map.put("pkgName", selfShowMessage.getDispPkgName());
        map.put("notifyId", String.valueOf(notifyId));
        JSONObject campaignInfo = selfShowMessage.getCampaignInfo();
        if (campaignInfo != null) {
            map.put("campaignId", campaignInfo.optString("campaignId"));
            map.put("campaignData", campaignInfo.optString("campaignData"));
        }
        if (!TextUtils.isEmpty(selfShowMessage.getExtraPayload())) {
            map.put("extraPayload", selfShowMessage.getExtraPayload());
        }
        putButtonInfo(intent, map);
        send(context, selfShowMessage.getHaStorageId(), selfShowMessage.getBiUrl(), eventId, map);
    }

    public void report(Context context, String eventId, Intent intent, SelfShowMessage selfShowMessage, int notifyId) { a(context, eventId, intent, selfShowMessage, notifyId); }

    // The result of sending count receipts or events, such as "110" with "success"
    public void a(Context context, String eventId, String result, int count) {
        ReportEvent reportEvent = new ReportEvent().a(eventId);
        reportEvent.toMap().put("result", result);
        reportEvent.toMap().put("count", String.valueOf(count));
        a(reportEvent);
    }

    public void reportCode(Context context, String eventId, String result, int count) { a(context, eventId, result, count); }

    // Uploads what the instance for tag and collector url still holds
    public void a(Context context, String tag, String url) {
        c(context, tag, url).onReport(0);
    }

    public void reportCustom(Context context, String tag, String url) { a(context, tag, url); }

    public native void a(Context context, String str, SelfShowMessage selfShowMessage, String str2, String str3);

    public native void b(Context context, String str, String str2);

    /**
     * The launch info the push service answers to a check-launch broadcast: ext is the
     * campaignExt that CampaignHandler.sendCheckLaunchBroadcast sent, launchTime the launch time.
     */
    public void a(Context context, String url, String ext, String launchTime) {
        try {
            JSONObject campaignExt = new JSONObject(ext);
            LinkedHashMap<String, String> map = new ReportEvent().b(ext).toMap();
            map.put("launchTime", launchTime);
            send(context, campaignExt.optString("haStorageId"), url, campaignExt.optString("eventId"), map);
        } catch (Exception e) {
            PushLog.e("report launch info occurs exception: ", e);
        }
    }

    public void reportExtra(Context context, String url, String ext, String launchTime) { a(context, url, ext, launchTime); }

    // A live activity event ("100", "99", "2" or a click) with the entity's fields
    public void a(Context context, String eventId, LiveActivityEntity liveActivityEntity) {
        LinkedHashMap<String, String> map = new ReportEvent().a(eventId).toMap();
        map.put("pkgName", liveActivityEntity.getPkgName());
        map.put("mcMsgId", liveActivityEntity.getMsgId());
        map.put("notifyId", String.valueOf(liveActivityEntity.getNotifyId()));
        map.put("clientMsgId", liveActivityEntity.getClientMsgId());
        map.put("operation", String.valueOf(liveActivityEntity.getOperation()));
        map.put("templateType", String.valueOf(liveActivityEntity.getTemplateType()));
        map.put("extendType", String.valueOf(liveActivityEntity.getExtendType()));
        map.put("capsuleType", String.valueOf(liveActivityEntity.getCapsuleType()));
        map.put("externalType", String.valueOf(liveActivityEntity.getExternalType()));
        map.put("liveVersion", String.valueOf(liveActivityEntity.getLiveVersion()));
        map.put("liveEvent", liveActivityEntity.getEvent());
        map.put("errorMsg", liveActivityEntity.getErrorMessage());
        send(context, liveActivityEntity.getStorageId(), liveActivityEntity.getBiUrl(), eventId, map);
    }

    public void reportLive(Context context, String eventId, LiveActivityEntity liveActivityEntity) { a(context, eventId, liveActivityEntity); }

    public void report(Context context, String eventId, LiveActivityEntity liveActivityEntity) { a(context, eventId, liveActivityEntity); }

    public native void a(String str, String str2);

    public native void a(Context context, String str, SelfShowMessage selfShowMessage);

    public void sendLiveReport(Context context, String eventId, LinkedHashMap<String, String> map) {
        try {
            // A missing "biUrls" entry or bad JSON makes the call throw, and the catch below logs
            // it, so no event is sent.
            c(context, "PushAPK1", new JSONObject(new SharedPrefs(context, "push_BI_report").b("biUrls")).optString("1")).onEvent(0, eventId, map);
        } catch (Exception e) {
            PushLog.e("send live report info occurs exception: ", e);
        }
    }

    private LiveReporter() {
    }
}
