/*
 * Two paths meet here. The pull path reads a task through CampaignStore, parses the campaignInfo
 * JSON stored on it, and passes a chain of gates; it then posts a request and parses the reply,
 * and saveMaterials replaces the campaign's stored materials. The display path reads those
 * materials back with getMaterials and builds a CampaignInfo entity. buildCampaignEntity writes
 * sub, time and pull into the campaign JSON in place, and that JSON is then serialized into the
 * notification intent. pullSticky sets pullInProgress before queuing a StickyPullTask, and only
 * that task clears it.
 */
package com.huawei.android.pushselfshow.campaign;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.push.base.device.NetworkUtils;
import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.common.core.util.ByteEncoder;
import com.huawei.android.common.core.util.ControlFlagUtil;
import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.platform.PendingIntentResolver;
import com.huawei.android.pushagent.utils.NetworkType;
import com.huawei.android.pushagent.utils.ObjectUtils;
import com.huawei.android.pushagent.utils.common.AlarmHelper;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignMaterialInfo;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignTaskInfo;
import com.huawei.android.pushselfshow.entity.CampaignInfo;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.entity.StickyMaterial;
import com.huawei.android.pushselfshow.http.HttpClientFactory;
import com.huawei.android.pushselfshow.icon.StickyNotifier;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps sticky (pinned) campaign materials up to date: it decides when to pull them from the
 * server, stores them, and hands them to StickyNotifier for display. All methods are static, and
 * one flag allows only a single pull at a time.
 */
public class StickyCampaignManager {
    /**
     * Set by pullSticky before a StickyPullTask is queued and cleared in that task's finally
     * block; while it is true, further pullSticky calls are dropped, not queued.
     */
    static AtomicBoolean pullInProgress;

    static {
        CLoaderbase.load();
        StickyCampaignManager.pullInProgress = new AtomicBoolean(false);
    }

    public StickyCampaignManager() {
        super();
    }

    public static int getStyle(JSONObject campaignInfo) {
        int defaultStyle = 1;
        if(campaignInfo == null) {
            return defaultStyle;
        }

        try {
            // A campaignInfo without a sticky object throws and falls back to 1, and a sticky
            // object without style also gives 1; style 0 makes getMaterials read a single row.
            return campaignInfo.getJSONObject("sticky").optInt("style", 1);
        }
        catch(JSONException e) {
            PushLog.logWarnWithCause("getStyle is empty.", e);
        }

        return defaultStyle;
    }

    private static int getPullInterval(JSONObject campaignInfo) {
        int minuteMillis = 60000;
        if(campaignInfo == null) {
            return 10 * minuteMillis;
        }

        // The interval is configured in minutes. A missing or zero pullCampaignInterval gives the
        // 10-minute default of 600000 ms, and e.g. 30 gives 1800000 ms.
        int intervalMinutes = campaignInfo.optInt("pullCampaignInterval");
        if(intervalMinutes == 0) {
            return 10 * minuteMillis;
        }

        return intervalMinutes * minuteMillis;
    }

    public static int getMaxMaterialCount(JSONObject campaignInfo) {
        if(campaignInfo == null) {
            return 2;
        }

        try {
            // A missing num gives 2, and the result is kept in 1..3, so 0 or -4 becomes 2 and 5
            // becomes 3.
            int num = campaignInfo.getJSONObject("sticky").optInt("num", 2);
            if(num <= 0) {
                num = 2;
            }
            else {
                num = Math.min(num, 3);
            }

            return num;
        }
        catch(JSONException e) {
            PushLog.logWarnWithCause("sticky is empty.", e);
            return 2;
        }
    }

    /**
     * originCampaignInfo must be non-null because its fields are read without a check. Returns
     * null when campaignInfo or its sticky object is missing, or when a JSON step fails.
     */
    public static CampaignInfo buildCampaignEntity(CampaignTaskInfo originCampaignInfo, List<CampaignMaterialInfo> list, JSONObject campaignInfo) {
        if(campaignInfo == null) {
            return null;
        }

        JSONObject sticky = campaignInfo.optJSONObject("sticky");
        if(sticky == null) {
            return null;
        }

        try {
            CampaignInfo entity = new CampaignInfo();
            entity.setCampaignId(originCampaignInfo.getCampaignId());
            entity.setCampaignType(campaignInfo.optInt("campaignType"));
            entity.setIconUrl(campaignInfo.optString("iconUrl"));
            entity.setMsgType(campaignInfo.optInt("msgType"));
            entity.setPicSize(campaignInfo.optInt("picSize"));
            entity.setTitleColor(campaignInfo.optString("titleColor"));
            entity.setBodyColor(campaignInfo.optString("bodyColor"));
            entity.setTimeColor(campaignInfo.optString("timeColor"));
            entity.setAdvanceStyle(campaignInfo.optJSONObject("advanceStyle"));
            entity.setData(campaignInfo.optString("data"));
            // These puts go into the sticky object that campaignInfo itself holds, so the caller's
            // campaignInfo is changed in place; a later campaignInfo.toString() therefore carries
            // sub, time and pull into the notification intent.
            sticky.put("sub", StickyCampaignManager.buildSubMaterials(list));
            // time holds a single entry {id, st, ed} for this task's time unit.
            sticky.put("time", StickyCampaignManager.buildTimeRange(originCampaignInfo.getTimeUnitId(), originCampaignInfo.getStartTime(), originCampaignInfo.getEndTime()));
            // pull is the task's remaining availablePullCount, and -1 is passed unchanged.
            sticky.put("pull", originCampaignInfo.getAvailablePullCount());
            campaignInfo.put("sticky", sticky);
            entity.setMaterialInfo(new StickyMaterial(sticky, true));
            entity.setDisplayCloseIcon(campaignInfo.optBoolean("isDisplayCloseIcon"));
            return entity;
        }
        catch(JSONException e) {
            PushLog.logWarnWithCause("trans campaign info failed.", e);
        }

        return null;
    }

    private static String buildRequestBody(String campaignId, String timeUnitId, String checkId)
            throws JSONException {
        // The body carries the campaign and time unit keys, the checkId from campaignInfo, a fixed
        // client version string, and the device type passed through ByteEncoder.encode.
        JSONObject body = new JSONObject();
        body.put("campaignId", campaignId);
        body.put("timeUnitId", timeUnitId);
        body.put("checkId", checkId);
        body.put("version", "11.1.24.301");
        body.put("hardWare", ByteEncoder.encode(Integer.valueOf(NetworkUtils.getDeviceType(PushApplication.getContext()))));
        return body.toString();
    }

    private static String requestMaterials(String pullUrl, String campaignId, String timeUnitId, String checkId) {
        String result = "";
        String failureMsg = "assemble reqContent occur JSONException.";
        try {
            // The pull path is appended to the campaignMaterialUrl from the campaign JSON, and the
            // body is posted as UTF-8 JSON.
            Call call = HttpClientFactory.getClient().newCall(new Request.Builder().url(pullUrl + "/v1/hmscore/push/store/sticky/pull").post(RequestBody.create(MediaType.parse("application/json; charset=UTF-8"), StickyCampaignManager.buildRequestBody(campaignId, timeUnitId, checkId))).build());
            Response response = null;
            // Makes up to three attempts and stops at the first 200. If all three fail, the last
            // response's body is still returned when present, and handlePullResponse then judges
            // it by its code field.
            for(int i = 0; i < 3; i++) {
                // the failed response before a retry is closed, only the last one is read
                if(response != null) {
                    response.close();
                }
                // a call can only be executed once, so each attempt runs a fresh copy
                response = call.clone().execute();
                if(response != null && (response.code() == 200)) {
                    break;
                }

                PushLog.logTrace("retry pull material failed in " + i + " times");
            }

            if(response != null && (response.body() != null)) {
                // An empty string from this method means no usable response, and
                // handlePullResponse ignores it.
                return response.body().string();
            }

            PushLog.logFault("pull material response is empty.");
            return "";
        }
        catch(IOException e) {
            PushLog.logErrorWithCause("pull material with IOException: ", e);
            return result;
        }
        catch(GeneralSecurityException e) {
            failureMsg = "pull material with GeneralSecurityException.";
        }
        catch(JSONException e) {
            // the default message already describes this failure
        }

        // GeneralSecurityException and JSONException end here with the empty result; the
        // JSONException comes from building the request body.
        PushLog.logNotice(failureMsg);
        return result;
    }

    private static JSONArray buildTimeRange(String timeUnitId, long startTime, long endTime) throws JSONException {
        JSONArray timeRange = new JSONArray();
        JSONObject item = new JSONObject();
        item.put("id", timeUnitId);
        item.put("st", startTime);
        item.put("ed", endTime);
        timeRange.put(item);
        return timeRange;
    }

    private static JSONArray buildSubMaterials(List<CampaignMaterialInfo> materialInfos) throws JSONException {
        JSONArray subMaterials = new JSONArray();
        for(CampaignMaterialInfo materialInfo : materialInfos) {
            // Each stored detailInfo string is parsed back to JSON; one malformed entry throws,
            // which makes buildCampaignEntity return null.
            subMaterials.put(new JSONObject(materialInfo.getDetailInfo()));
        }

        return subMaterials;
    }

    public static JSONObject parseCampaignInfo(CampaignTaskInfo originCampaignInfo) {
        if(originCampaignInfo == null) {
            return null;
        }

        // Returns null for a null task and when the stored campaignInfo text is not valid JSON.
        String campaignInfoStr = originCampaignInfo.getCampaignInfo();
        JSONObject campaignInfo = null;
        try {
            campaignInfo = new JSONObject(campaignInfoStr);
            return campaignInfo;
        }
        catch(JSONException e) {
            PushLog.logFault("transform campaignInfo to json failed.");
            return campaignInfo;
        }
    }

    static void refreshMaterials(CampaignTaskInfo originCampaignInfo, JSONObject campaignInfo) {
        // Re-shows stored materials without fetching anything, only when flag 3 of sticky.ctrl is
        // set; the display is then marked with pullType 1.
        if(StickyCampaignManager.isRefreshAllowed(campaignInfo)) {
            StickyCampaignManager.refreshAndShow(originCampaignInfo, campaignInfo, 1);
            return;
        }

        PushLog.logDebug("not support refresh materials during drop down.");
    }

    /**
     * Nothing is shown unless the task has base info, at least one stored material, and a
     * buildable entity. The pullType is passed through to the display call a.
     */
    private static void refreshAndShow(CampaignTaskInfo originCampaignInfo, JSONObject campaignInfo, int pullType) {
        String baseInfo = originCampaignInfo.getBaseInfo();
        if(TextUtils.isEmpty(baseInfo)) {
            return;
        }

        // The row limit and style come from the campaign JSON through getMaxMaterialCount and
        // getStyle, so the number of rows read follows that configuration.
        List<CampaignMaterialInfo> materials = CampaignStore.getMaterials(originCampaignInfo.getCampaignId(), StickyCampaignManager.getMaxMaterialCount(campaignInfo), StickyCampaignManager.getStyle(campaignInfo));
        if(ObjectUtils.isEmpty(materials)) {
            PushLog.logDebug("no material available for presentation.");
            return;
        }

        CampaignInfo entity = StickyCampaignManager.buildCampaignEntity(originCampaignInfo, materials, campaignInfo);
        if(entity == null) {
            return;
        }

        // campaignInfo.toString() is taken after buildCampaignEntity has added sub, time and pull,
        // so the intent and the parsed message both contain them.
        StickyCampaignManager.a(entity, originCampaignInfo, pullType, baseInfo, campaignInfo.toString());
    }

    public static void showCampaign(CampaignTaskInfo originCampaignInfo, JSONObject campaignInfo, List<CampaignMaterialInfo> materials, int pullType) {
        // Uses the caller's material list instead of reading the database; any null or empty
        // argument makes this do nothing.
        if((originCampaignInfo != null) && (campaignInfo != null) && (materials != null) && !materials.isEmpty()) {
            String baseInfo = originCampaignInfo.getBaseInfo();
            if(TextUtils.isEmpty(baseInfo)) {
                return;
            }

            CampaignInfo entity = StickyCampaignManager.buildCampaignEntity(originCampaignInfo, materials, campaignInfo);
            if(entity == null) {
                return;
            }

            StickyCampaignManager.a(entity, originCampaignInfo, pullType, baseInfo, campaignInfo.toString());
        }
    }

    /**
     * Shows the entity as the sticky notification of the task's time unit, with the intent a
     * scheduled start would carry (see StickyDisplayManager.scheduleCampaignTask); the pullType
     * becomes sticky_display_status (0 first display, 1 refresh).
     */
    private static void a(CampaignInfo campaign, CampaignTaskInfo taskInfo, int pullType, String baseInfo, String campaignInfo) {
        // A baseInfo that is not valid JSON yields null, and nothing is shown.
        SelfShowMessage message = StickyCampaignManager.parseCampaignEntity(baseInfo, campaignInfo);
        if(message == null) {
            return;
        }

        Context context = PushApplication.getContext();
        // setPackage limits the broadcast intent to this app's own package.
        Intent intent = new Intent("com.huawei.intent.action.PUSH_DELAY_NOTIFY").setPackage(context.getPackageName());
        intent.putExtra("notifyType", 2).putExtra("campaignInfo", campaignInfo).putExtra("notifyMsgInfo", baseInfo)
            .putExtra("campaignId", taskInfo.getCampaignId()).putExtra("timeUnitId", taskInfo.getTimeUnitId())
            .putExtra("startTime", taskInfo.getStartTime()).putExtra("endTime", taskInfo.getEndTime())
            .putExtra("sticky_display_status", pullType);
        StickyNotifier.showStickyNotification(context, message, campaign, intent);
    }

    public static void showByCampaignId(String campaignId, int pullType) {
        if(TextUtils.isEmpty(campaignId)) {
            return;
        }

        // The campaign's earliest task is used, so its timeUnitId is the one that ends up in the
        // intent.
        CampaignTaskInfo taskInfo = CampaignStore.a(campaignId);
        if(taskInfo == null) {
            return;
        }

        JSONObject campaignInfo = StickyCampaignManager.parseCampaignInfo(taskInfo);
        if(campaignInfo == null) {
            return;
        }

        StickyCampaignManager.refreshAndShow(taskInfo, campaignInfo, pullType);
    }

    private static boolean isValidPullCount(int pullCount) {
        // A count of -1 passes, as does any positive count; 0 and other negatives stop pulling.
        // decrementPullCount keeps -1 unchanged, so such a task is never used up.
        return pullCount > 0 || pullCount == -1;
    }

    private static boolean isPullIntervalExpired(long lastPullTime, JSONObject campaignInfo) {
        // Example: with the default 600000 ms interval, a task last pulled 9 minutes ago is not
        // due and one pulled 11 minutes ago is.
        return ((System.currentTimeMillis()) - lastPullTime) > StickyCampaignManager.getPullInterval(campaignInfo);
    }

    public static void pullSticky(String campaignId, String timeUnitId, int pullType) {
        if((TextUtils.isEmpty(campaignId)) || (TextUtils.isEmpty(timeUnitId))) {
            PushLog.logFault("pull sticky, required parameters is empty.");
            return;
        }

        // The flag is cleared only in StickyPullTask.run's finally block; the empty-argument
        // return above happens before it is set.
        if(StickyCampaignManager.pullInProgress.get()) {
            PushLog.logDebug("pull sticky msg is executing.");
            return;
        }

        StickyCampaignManager.pullInProgress.set(true);
        // The work runs on TaskExecutor, and pullType selects the path in StickyPullTask.run: 1
        // pulls, 2 refreshes, 3 does both.
        TaskExecutor.execute(new StickyPullTask(campaignId, pullType, timeUnitId));
    }

    private static void saveMaterials(String campaignId, JSONArray materialsToSave, JSONObject actionInfo) throws JSONException {
        CampaignMaterialInfo materialInfo;
        // History ids are read once, before the loop, and compared by material id.
        List<String> historyIds = CampaignStore.getHistoryMaterialIds(campaignId);
        List<CampaignMaterialInfo> newMaterials = new ArrayList<>();
        // Only the ac object inside actionInfo is used as the shared action; a null actionInfo, as
        // passed by saveCommonMaterials, supplies none.
        if(actionInfo != null) {
            actionInfo = actionInfo.optJSONObject("ac");
        }
        else {
            actionInfo = null;
        }

        int length = materialsToSave.length();
        int i = 0;
        while(i < length) {
            JSONObject material = materialsToSave.getJSONObject(i);
            // Ids still in unexpired history are skipped without a log. A new entry needs an id
            // and either tl or body.
            if(!historyIds.contains(material.optString("id"))) {
                if((!TextUtils.isEmpty(material.optString("id")) && (!TextUtils.isEmpty(material.optString("tl")) || !TextUtils.isEmpty(material.optString("body"))))) {
                    materialInfo = new CampaignMaterialInfo();
                    materialInfo.setCampaignId(campaignId);
                    materialInfo.setMaterialId(material.optString("id"));
                    // Example: of three entries, if one id is in history and one has neither tl
                    // nor body, one new material is kept.
                    materialInfo.setCreateTime(System.currentTimeMillis());
                    StickyCampaignManager.fillActionInfo(actionInfo, material);
                    materialInfo.setDetailInfo(material.toString());
                    // wt is the weight getMaterials sorts by, ascending; a missing wt gives 0.
                    materialInfo.setWeight(material.optInt("wt"));
                    newMaterials.add(materialInfo);
                }
                else {
                    PushLog.logDebug("missing required fields.");
                }
            }

            ++i;
        }

        // If nothing new passes, the stored set is kept; otherwise the whole set is replaced, not
        // merged with the old rows.
        if(newMaterials.size() == 0) {
            return;
        }

        CampaignStore.deleteMaterialsByCampaign(campaignId);
        CampaignStore.saveMaterialInfos(newMaterials);
    }

    private static void saveLeaderBoard(String campaignId, JSONObject response) throws JSONException {
        // Leaderboard replies carry their materials in leaderBoard.subUnit and a shared action in
        // leaderBoard.unit.
        JSONObject leaderBoard = response.optJSONObject("leaderBoard");
        if(leaderBoard == null) {
            PushLog.logFault("sticky leader board is empty.");
            return;
        }

        JSONArray subUnit = leaderBoard.optJSONArray("subUnit");
        if(subUnit != null && (subUnit.length() != 0)) {
            StickyCampaignManager.saveMaterials(campaignId, subUnit, leaderBoard.optJSONObject("unit"));
            return;
        }

        PushLog.logFault("sticky sub unit is empty.");
    }

    private static void saveCommonMaterials(String campaignId, JSONObject response) throws JSONException {
        // Common replies carry their materials in a top-level common array with no shared action.
        JSONArray common = response.optJSONArray("common");
        if(common == null || (common.length() == 0)) {
            PushLog.logFault("sticky common is empty.");
            return;
        }

        StickyCampaignManager.saveMaterials(campaignId, common, null);
    }

    private static void fillActionInfo(JSONObject commonAction, JSONObject subMaterial) {
        try {
            // A material's own ac is kept. A material without one gets a new ac built from the
            // shared action's type, intent, action and url, and gets none if there is no shared
            // action.
            if(subMaterial.optJSONObject("ac") == null) {
                if(commonAction == null) {
                    return;
                }

                JSONObject action = new JSONObject();
                action.put("type", commonAction.optInt("type"));
                action.put("intent", commonAction.optString("intent"));
                action.put("action", commonAction.optString("action"));
                action.put("url", commonAction.optString("url"));
                subMaterial.put("ac", action);
            }

            return;
        }
        catch(JSONException e) {
            PushLog.logFault("assemble sub material action failed.");
        }
    }

    public static boolean hasEnoughMaterial(CampaignInfo cloudCampaignInfo) {
        int style = cloudCampaignInfo.getMaterialInfo().getStyle();
        // The read uses the cloud entity's own style and material count. Style 1 needs at least
        // that many rows; any other style is satisfied by one row. Example: count 3, style 1 and 2
        // rows give false; style 0 with 1 row gives true.
        List<CampaignMaterialInfo> materials = CampaignStore.getMaterials(cloudCampaignInfo.getCampaignId(), cloudCampaignInfo.getMaterialInfo().getMaterialCount(), style);
        String message;
        if(ObjectUtils.isEmpty(materials)) {
            message = "no material info in db.";
        }
        else {
            if(materials.size() >= cloudCampaignInfo.getMaterialInfo().getMaterialCount() || style != 1) {
                return true;
            }

            message = "material info size less than num.";
        }

        PushLog.logDebug(message);
        return false;
    }

    private static boolean isNotifyStale(String campaignId, String timeUnitId) {
        Intent intent;
        // Fetches the pending PUSH_DELAY_NOTIFY broadcast via AlarmHelper.getPendingIntent with 4.
        // Returns true, which blocks the pull, when none exists or when it names another campaign
        // or time unit with at least a minute left. Returns false when its intent cannot be
        // resolved, ends within 60000 ms, or matches this campaignId and timeUnitId.
        PendingIntent broadcast = AlarmHelper.getPendingIntent(PushApplication.getContext(), "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 4);
        if(broadcast == null) {
            return true;
        }

        intent = PendingIntentResolver.getInstance().resolveIntent(broadcast);
        if(intent == null) {
            return false;
        }

        // Example: an endTime 30 s away gives false whatever campaign the intent names; a missing
        // endTime reads as 0 and also gives false.
        if((intent.getLongExtra("endTime", 0L) - (System.currentTimeMillis())) < 60000L) {
            return false;
        }

        String notifyCampaignId = intent.getStringExtra("campaignId");
        String notifyTimeUnitId = intent.getStringExtra("timeUnitId");
        if((campaignId.equals(notifyCampaignId)) && (timeUnitId.equals(notifyTimeUnitId))) {
            return false;
        }

        return true;
    }

    private static boolean isNetworkAvailable() {
        // For this check, -1 from NetworkType.getNetworkType() counts as no network.
        return NetworkType.getNetworkType() != -1;
    }

    private static int decrementPullCount(int originPullCount) {
        if(originPullCount != -1) {
            return originPullCount - 1;
        }

        return -1;
    }

    // Counts this pull against the task before the request is made
    private static void b(CampaignTaskInfo taskInfo) {
        // lastPullTime and the reduced count are stored even if the request then fails, so a
        // failed pull still uses up an attempt and restarts the interval.
        taskInfo.setLastPullTime(System.currentTimeMillis());
        taskInfo.setAvailablePullCount(StickyCampaignManager.decrementPullCount(taskInfo.getAvailablePullCount()));
        CampaignStore.a(taskInfo);
    }

    /**
     * A pull needs all of the following: a checkId, a material URL, remaining pull count, an
     * expired interval, a network, and no blocking notify. The b call runs before the
     * request is made.
     */
    static void handleCampaignPull(CampaignTaskInfo originCampaignInfo, JSONObject campaignInfo, String campaignId, String timeUnitId) {
        // Both values come from the task's stored campaignInfo. The checks below run left to right
        // and stop at the first false, so isNotifyStale is consulted only when a network is
        // available.
        String checkId = campaignInfo.optString("checkId");
        String materialUrl = campaignInfo.optString("campaignMaterialUrl");
        if(!TextUtils.isEmpty(checkId) && !TextUtils.isEmpty(materialUrl)
                && StickyCampaignManager.isValidPullCount(originCampaignInfo.getAvailablePullCount())
                && StickyCampaignManager.isPullIntervalExpired(originCampaignInfo.getLastPullTime(), campaignInfo)
                && StickyCampaignManager.isNetworkAvailable() && !StickyCampaignManager.isNotifyStale(campaignId, timeUnitId)) {
            StickyCampaignManager.b(originCampaignInfo);
            // The request runs on the thread that called this method; its reply only updates the
            // stored materials and shows nothing.
            StickyCampaignManager.handlePullResponse(StickyCampaignManager.requestMaterials(materialUrl, campaignId, timeUnitId, checkId), campaignId);
        }
    }

    private static void handlePullResponse(String pullData, String campaignId) {
        if(TextUtils.isEmpty(pullData)) {
            return;
        }

        try {
            JSONObject response = new JSONObject(pullData);
            // A non-zero code stops here; if message is missing, getString throws, and that
            // JSONException is logged below.
            if(response.optInt("code") != 0) {
                PushLog.logNotice("pull material error, response msg:" + response.getString("message"));
                return;
            }

            // data is itself a JSON string, so it is parsed a second time.
            pullData = response.optString("data");
            if(TextUtils.isEmpty(pullData)) {
                PushLog.logFault("sticky response data is empty.");
                return;
            }

            response = new JSONObject(pullData);
            pullData = response.optString("campaignId");
            // The reply's campaignId must equal the requested one before anything is stored.
            if((!TextUtils.isEmpty(pullData)) && (pullData.equals(campaignId))) {
                // displayStyle 1 stores the leaderboard and 0 the common list; a missing
                // displayStyle reads as 0.
                int displayStyle = response.optInt("displayStyle");
                if(displayStyle == 1) {
                    StickyCampaignManager.saveLeaderBoard(campaignId, response);
                    return;
                }

                if(displayStyle == 0) {
                    StickyCampaignManager.saveCommonMaterials(campaignId, response);
                    return;
                }

                PushLog.logFault("illegal sticky style.");
                return;
            }

            PushLog.logFault("rsp campaignId is error.");
        }
        catch(JSONException e) {
            PushLog.logNotice("parse server response to json failed.");
        }
    }

    private static SelfShowMessage parseCampaignEntity(String baseInfo, String campaignInfo) {
        SelfShowMessage message = null;
        try {
            JSONObject baseJson = new JSONObject(baseInfo);
            message = new SelfShowMessage(baseJson, campaignInfo);
            message.parseMessage();
        }
        catch(JSONException e) {
            PushLog.logFault("trans campaign info str to json failed.");
            return message;
        }

        return message;
    }

    private static boolean isRefreshAllowed(JSONObject campaignInfo) {
        try {
            // A campaignInfo without a sticky object counts as refresh not allowed.
            return ControlFlagUtil.isFlagSet(campaignInfo.getJSONObject("sticky").optInt("ctrl"), 3);
        }
        catch(JSONException e) {
            PushLog.logFault("get sticky json failed.");
            return false;
        }
    }
}
