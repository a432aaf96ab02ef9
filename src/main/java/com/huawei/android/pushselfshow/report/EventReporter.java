/*
 * Builds JSON event reports for campaign push messages, posts them to a report server, and keeps
 * failed or deferred events in a local cache for later resending. A public call such as
 * reportEventAsync runs reportEventSync on a TaskExecutor thread. That path builds the event with
 * buildReportContent, posts it through reportBillingEvent and, for event "1", may store a receipt
 * copy with saveReceiptEvent. The shared ConfigPrefs keys "report_event_urls" and
 * "has_cached_event" link the paths: the first saves the last campaign URL for reportReceipts, and
 * the second tells a later successful report to flush both caches. Cache type 0 holds ordinary
 * events and type 1 holds receipts.
 */
package com.huawei.android.pushselfshow.report;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.huawei.android.push.base.device.NetworkUtils;
import com.huawei.android.base.core.system.TimeUtils;
import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.push.base.util.SystemProperties;
import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.utils.report.LiveReporter;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushagent.database.dao.CachedEvents;
import com.huawei.android.pushselfshow.entity.ExtendedAction;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.http.HttpRequester;
import com.huawei.android.pushselfshow.style.PushVersion;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class EventReporter {
    /**
     * Adds a "cc" object of upper-cased country and language hints, only when belongId is "9" or
     * "6". Upper-casing with Locale.ENGLISH keeps the result the same whatever the device locale's
     * case rules are. Missing system properties default to "" so every value is a string.
     */
    private static void addCountryCode(JSONObject reportContent, String belongId){
        try {
            if ("9".equals(belongId)
                    || "6".equals(belongId)) {
                JSONObject cc = new JSONObject();
                Locale locale = Locale.getDefault();
                String uloc = locale.getCountry();
                String lang = locale.getLanguage();
                String ven = SystemProperties.get("ro.hw.country", "");
                String reg = SystemProperties.get("ro.product.locale.region", "");
                String loc = SystemProperties.get("ro.product.locale", "");

                String uCountry = uloc != null ? uloc.toUpperCase(Locale.ENGLISH) : "";
                cc.put("uloc", uCountry);
                cc.put("ven", ven.toUpperCase(Locale.ENGLISH));
                cc.put("sim", getSimCountry().toUpperCase(Locale.ENGLISH));
                cc.put("reg", reg.toUpperCase(Locale.ENGLISH));
                cc.put("loc", loc.toUpperCase(Locale.ENGLISH));
                cc.put("lang", lang != null ? lang.toUpperCase(Locale.ENGLISH) : "");
                reportContent.put("cc", cc);
                PushLog.logInfo("add country code info success.");
            }
        } catch (JSONException e){
            PushLog.logFault("add country code info occur JSONException.");
        }
    }
    
    /**
     * Puts the advertising id under "oaid" unless belongId is "7"; getOaid gives "" when the id
     * can't be read.
     */
    private static void addOaid(SelfShowMessage message, JSONObject reportContent){
        try {
            if ("7".equals(message.getBelongId())) {
                return;
            }
            String oaid = getOaid();
            reportContent.put("oaid", oaid);
        } catch (JSONException e) {
            PushLog.logFault("add oaid occur JSONException");
        }
    }

    /**
     * Stores a receipt copy of an already-reported event as cache type 1, to be sent later by
     * reportReceipts or reportCachedReceipts. It is skipped when the campaign already has an app
     * token, when the control level is 1 or 2, or when building the report failed (null content).
     */
    private static void saveReceiptEvent(SelfShowMessage msg, JSONObject reportContent) {
        try {
            String appToken = msg.getCampaignInfo().optString("app_token");
            if (!TextUtils.isEmpty(appToken)) {
                return;
            }
            int controlLevel = msg.getControlLevel();
            if(controlLevel == 1 || controlLevel == 2){
                return;
            }
            if (reportContent == null) {
                return;
            }
            // This rewrites the eventId of the caller's object in place, so the cached copy is
            // tagged "110", not the original id.
            reportContent.put("eventId", "110");
            String displayPkg = msg.getDispPkgName();
            String oper = msg.getSubject();
            EventCache.saveEvent(reportContent.toString(), displayPkg, oper, 1);
            PushLog.logDebug("saved receipt event. pkg: " + displayPkg);
        } catch (JSONException e) {
            PushLog.logFault("saved receipt event exception");
        }
    }

    /**
     * Returns the flat event object, or null if any JSON step fails. This includes a malformed
     * analytics string, which aborts the whole report rather than just dropping biTag.
     */
    private static JSONObject buildReportContent(String eventId, SelfShowMessage message, Intent intent) {
        try {
            JSONObject reportContent = new JSONObject();
            reportContent.put("analysisId", message.getMsgId());
            reportContent.put("mcMsgId", message.getSelfShowMsgId());
            reportContent.put("eventId", eventId);
            reportContent.put("displayPkg", message.getDispPkgName());
            reportContent.put("hardWare", NetworkUtils.getDeviceType(PushApplication.getContext()));
            reportContent.put("version", PushVersion.versionCode);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS", Locale.getDefault(Locale.Category.FORMAT));
            reportContent.put("eventTime", sdf.format(Long.valueOf(System.currentTimeMillis())));
            JSONObject campaignInfo = message.getCampaignInfo();
            if (campaignInfo != null) {
                // A missing campaignType becomes the string "-1". The other campaign fields use
                // the optX defaults ("" or 0).
                reportContent.put("campaignType", String.valueOf(campaignInfo.optInt("campaignType", -1)));
                reportContent.put("campaignId", campaignInfo.optString("campaignId"));
                reportContent.put("checkId", campaignInfo.optString("checkId"));
                reportContent.put("displayMode", campaignInfo.optInt("acDisplayMode"));
                reportContent.put("token", campaignInfo.optString("app_token"));
                reportContent.put("data", campaignInfo.optString("data"));
                reportContent.put("msgType", campaignInfo.optInt("msgType"));
                reportContent.put("control", campaignInfo.optInt("control"));
                reportContent.put("sentId", campaignInfo.optString("sentId"));
            }
            // Intent extras override the campaign "data". An ExtendedAction click action replaces
            // it only when its extra intent is non-empty. Without one, the "campaignData" extra
            // always overwrites it; on Android, putting a null value removes the key.
            if (intent != null) {
                reportContent.put("timeUnitId", intent.getStringExtra("timeUnitId"));
                String data = null;
                Serializable clickAction = intent.getSerializableExtra("click_action");
                ExtendedAction action = null;
                if (clickAction instanceof ExtendedAction) {
                    action = (ExtendedAction) clickAction;
                }
                if (action != null) {
                    if (!TextUtils.isEmpty(action.getExtraIntent())) {
                        data = action.getExtraIntent();
                        reportContent.put("data", data);
                    }
                } else {
                    data = intent.getStringExtra("campaignData");
                    reportContent.put("data", data);
                }
                String subData = intent.getStringExtra("sticky_sub_data");
                if (!TextUtils.isEmpty(subData)) {
                    reportContent.put("extData", subData);
                }
            }
            String analyticsJson = message.getAnalyticInfo();
            if (!TextUtils.isEmpty(analyticsJson)) {
                JSONObject analyticsObj = new JSONObject(analyticsJson);
                reportContent.put("biTag", analyticsObj.optString("biTag"));
            }
            addOaid(message, reportContent);
            addCountryCode(reportContent, message.getBelongId());
            reportContent.put("timeZone", TimeUtils.getTimeZone());
            reportContent.put("displayStyle", message.getReportDisplayStyle());
            if(message.getExtraJson() != null) {
                reportContent.put("form", message.getExtraJson());
            }
            return reportContent;
        } catch (JSONException e) {
            PushLog.logFault("trans ReportContent with JSONException");
        }
        return null;
    }

    /**
     * Returns "" instead of null in every failure case, so addCountryCode can upper-case the
     * result directly. "phone" is the telephony service name.
     */
    private static String getSimCountry() {
        Context context = PushApplication.getContext();
        if (context == null) {
            return "";
        }
        TelephonyManager tm = (TelephonyManager) context.getSystemService("phone");
        if (tm == null) {
            PushLog.logVerbose("telephony manager is null");
            return "";
        }

        String iso = tm.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            return "";
        }
        return iso;
    }

    /**
     * Any IOException or a null Info leaves the result as "". The lookup can block, which is why
     * reporting runs off the caller's thread.
     */
    private static String getOaid() {
        String value = "";
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(PushApplication.getContext());
            if (info != null) {
                value = info.getId();
            }
        } catch (IOException e) {
            PushLog.logFault("get oaid fail");
        }
        return value;
    }
    
    /**
     * Sends at most 100 cached receipts in one request. It is synchronized so overlapping flushes
     * from reportBillingEvent and reportReceipts don't send or delete the same rows twice.
     */
    public static synchronized void reportCachedReceipts(String reportUrl) {
        List<CachedEvents> reportTasks = EventCache.queryCachedReceipts(100);
        if (reportTasks.isEmpty()) {
            PushLog.logVerbose("No receipt cache need report");
            return;
        }
        List<String> finishedTasks = new ArrayList();
        Context context = PushApplication.getContext();
        int reportRate = ConfigPrefs.getInstance().getInt("receipt_interval", 60);
        // The interval is in minutes. With the default 60, timeLimit is now minus 3,600,000 ms, so
        // a receipt qualifies once it is an hour old even without a token.
        long timeLimit = System.currentTimeMillis() - reportRate * 60000L;
        JSONObject dataObject = new JSONObject();
        JSONArray data = new JSONArray();
        try {
            for (CachedEvents task : reportTasks) {
                JSONObject eventObj = new JSONObject(task.getEvent());
                // Recent receipts still waiting for a token are kept for a later report
                if (task.getTimeStamp() <= timeLimit || !TextUtils.isEmpty(eventObj.optString("token"))) {
                    data.put(new JSONObject(task.getEvent()));
                    finishedTasks.add(task.getId());
                }
            }
            if (data.length() == 0) {
                PushLog.logVerbose("No cached receipt need report");
                return;
            }
            dataObject.put("eventsList", data);
            // Receipts are deleted only after a successful post. On failure they remain for the
            // next flush, and the outcome is counted in either case.
            if (reportToServer(dataObject.toString(), reportUrl)) {
                EventCache.deleteEvents(finishedTasks, 1);
                LiveReporter.getInstance().reportCode(context, "110", "success", finishedTasks.size());
            } else {
                PushLog.logWarn("cache events receipt report with exception");
                LiveReporter.getInstance().reportCode(context, "110", "failed", finishedTasks.size());
            }
        } catch (JSONException e) {
            PushLog.logWarn("cache events receipt report with JSONException");
        }
    }

    /**
     * Posts to the fixed path under reportUrl. It returns true whenever the reply is JSON with an
     * integer "code", whatever that code's value is. It returns false for no response or for a
     * reply that can't be parsed.
     */
    private static boolean reportToServer(String data, String reportUrl) {
        String response = new HttpRequester(reportUrl + "/v1/hmscore/push/event/report").postJsonForString(data, null);
        if (response == null) {
            return false;
        }
        try {
            int responseCode = new JSONObject(response).getInt("code");
            PushLog.logDebug("ES report result is " + responseCode);
            return true;
        } catch (JSONException e) {
            PushLog.logWarn("report event with JSONException error");
            return false;
        }
    }

    /**
     * Drains ordinary cached events in batches of 100 until the cache is empty or a post fails.
     * The "has_cached_event" flag is cleared only when the cache is found empty, so after a
     * failure the flag stays set and a later successful report retries.
     */
    public static void reportCachedEvents(String reportUrl) {
        List<CachedEvents> cacheBeans = EventCache.queryCachedEvents(100);
        if (cacheBeans.isEmpty()) {
            PushLog.logInfo("read cached events empty");
            EventCache.clearCachedEvents();
            ConfigPrefs.getInstance().putBoolean("has_cached_event", false);
            return;
        }
        // Each successful batch is deleted before the next query. Without that step the same 100
        // rows would be re-read and the loop would never end.
        while (!cacheBeans.isEmpty()) {
            try {
                JSONObject topObject = new JSONObject();
                JSONArray data = new JSONArray();
                for (CachedEvents cacheBean : cacheBeans) {
                    JSONObject event = new JSONObject(cacheBean.getEvent());
                    data.put(event);
                }
                topObject.put("eventsList", data);
                if (reportToServer(topObject.toString(), reportUrl)) {
                    List<String> finishedTasks = new ArrayList();
                    for (CachedEvents cacheBean : cacheBeans) {
                        finishedTasks.add(cacheBean.getId());
                    }
                    EventCache.deleteEvents(finishedTasks, 0);
                    cacheBeans = EventCache.queryCachedEvents(100);
                    if (cacheBeans.isEmpty()) {
                        EventCache.clearCachedEvents();
                        ConfigPrefs.getInstance().putBoolean("has_cached_event", false);
                    }
                } else {
                    PushLog.logWarn("cache events report with exception");
                    // A failed post or malformed cached JSON stops the whole drain, leaving the
                    // current batch and the rest in the cache.
                    return;
                }
            } catch (JSONException e) {
                PushLog.logWarn("cache events report with JSONException");
                return;
            }
        }
    }

    /**
     * Sends one event immediately and returns its content for the receipt step. It returns null
     * when building fails or the campaign has no report URL. After a JSONException it may still
     * return the built content.
     */
    private static JSONObject reportBillingEvent(String eventId, SelfShowMessage message, Intent intent) {
        JSONObject reportContent = null;
        try {
            JSONObject posObject = new JSONObject();
            JSONArray eventsList = new JSONArray();
            reportContent = buildReportContent(eventId, message, intent);
            if (reportContent == null) {
                return null;
            }
            eventsList.put(reportContent);
            posObject.put("eventsList", eventsList);
            String reportUrl = message.getCampaignInfo().optString("report_event_urls");
            if (TextUtils.isEmpty(reportUrl)) {
                PushLog.logWarn("report events url is empty");
                return null;
            }
            SharedPrefs pref = ConfigPrefs.getInstance();
            // The URL is saved so reportReceipts, which has no message, can later post to the same
            // server.
            pref.putString("report_event_urls", reportUrl);
            // On failure the event is cached as type 0 under the app package and subject, and the
            // flag is set. A later success with the flag set then flushes both ordinary events and
            // receipts.
            if (!reportToServer(posObject.toString(), reportUrl)) {
                PushLog.logDebug("Report cached event with exception, cache event");
                EventCache.saveEvent(reportContent.toString(), message.getAppPackageName(), message.getSubject(), 0);
                pref.putBoolean("has_cached_event", true);
            } else if (pref.getBoolean("has_cached_event")) {
                reportCachedEvents(reportUrl);
                reportCachedReceipts(reportUrl);
            } else {
                PushLog.logDebug("No cached events, no need report.");
            }
        } catch (JSONException e) {
            PushLog.logFault("Billing msg report with JSONException");
        }
        return reportContent;
    }

    /**
     * Only event "1" also produces a cached receipt. It uses the same content object, after
     * reportBillingEvent has already sent it with the original eventId.
     */
    private static void reportEventSync(String eventId, SelfShowMessage message, Intent intent) {
        JSONObject reportContent = reportBillingEvent(eventId, message, intent);
        if (!"1".equals(eventId)) {
            return;
        }
        saveReceiptEvent(message, reportContent);
    }

    public static void reportEvent(String eventId, SelfShowMessage message) {
        reportEventAsync(eventId, message, null);
    }

    public static void report(String eventId, SelfShowMessage message) { reportEvent(eventId, message); }

    /**
     * The work is queued only for messages with a campaign id and a control level other than 1;
     * everything else is just logged. The network and advertising-id calls therefore never run on
     * the caller's thread.
     */
    public static void reportEventAsync(final String eventId, final SelfShowMessage message, final Intent intent) {
        if (message.hasCampaignId() && message.getControlLevel() != 1) {
            TaskExecutor.execute(new Runnable() {
                public void run() {
                    EventReporter.reportEventSync(eventId, message, intent);
                }
            });
        } else {
            PushLog.logDebug("Not billing msg or not need report event.");
        }
    }

    /**
     * Completes cached receipts matching sentId and sign by adding the token and posting each one
     * separately to the saved report URL. Nothing happens when no URL has been saved or no receipt
     * matches.
     */
    public static void reportReceipts(final String sentId, final String token, final String sign) {
        final Context ctx = PushApplication.getContext();
        String reportUrl = ConfigPrefs.getInstance().getString("report_event_urls");
        if (TextUtils.isEmpty(reportUrl)) {
            PushLog.logDebug("report events data url is empty");
            return;
        }
        List<CachedEvents> singleCacheBeans = EventCache.queryReceiptEvents(sentId, sign);
        if (singleCacheBeans.isEmpty()) {
            PushLog.logDebug("no need to report receipt events cache");
            return;
        }
        List<String> finishedTasks = new ArrayList();
        for (final CachedEvents singleCacheBean : singleCacheBeans) {
            try {
                String event = singleCacheBean.getEvent();
                JSONObject eventObj = new JSONObject(event);
                eventObj.put("token", token);
                JSONArray data = new JSONArray();
                JSONObject param = new JSONObject();
                data.put(eventObj);
                param.put("eventsList", data);
                // A failed post re-saves the tokened copy under the same sentId and sign. Because
                // it now has a token, reportCachedReceipts will send it regardless of age.
                if (!reportToServer(param.toString(), reportUrl)) {
                    EventCache.saveEvent(eventObj.toString(), sentId, sign, 1);
                    LiveReporter.getInstance().reportCode(ctx, "110", "failed", 1);
                } else {
                    LiveReporter.getInstance().reportCode(ctx, "110", "success", 1);
                }
                // The original row is marked finished whether the post succeeded or the copy was
                // re-saved. Only a JSON error leaves it in place.
                finishedTasks.add(singleCacheBean.getId());
            } catch (final JSONException e) {
                PushLog.logWarn("report receipt event with JSONException");
            }
        }
        // Removes the handled originals, then flushes any other receipts that are now due.
        EventCache.deleteEvents(finishedTasks, 1);
        reportCachedReceipts(reportUrl);
    }
}
