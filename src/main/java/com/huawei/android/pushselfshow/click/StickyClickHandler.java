/*
 * Handles events on sticky campaign notifications. dispatchClickAction reads the ExtendedAction
 * from the click_action extra and branches on the event id: 1 either runs a click-only path or
 * launches the action through ClickActionLauncher, 115 shows the campaign again, and 2 may update
 * a badge count. Every event then reaches reportClickResult, except a 115 event without a
 * timeUnitId. Clicks also adjust the sticky content through updateStickyDisplay, report through
 * EventReporter and the broadcast built by reportStickyEvent, and store campaign data on the
 * message.
 */
package com.huawei.android.pushselfshow.click;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.push.base.device.NetworkUtils;
import com.huawei.android.common.core.util.ControlFlagUtil;
import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.campaign.StickyCampaignManager;
import com.huawei.android.pushselfshow.entity.CampaignInfo;
import com.huawei.android.pushselfshow.entity.ExtendedAction;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.util.BadgeHelper;
import com.huawei.android.pushselfshow.report.EventReporter;
import com.huawei.android.pushselfshow.util.AppResourceUtil;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class StickyClickHandler {
    /**
     * Status 2 in the intent, or material that lacks control flag 2 or enough material, only
     * updates the badge count. Otherwise the campaign is shown again at once when flag 3 is
     * absent. With flag 3 it is shown again only while the display is younger than the material's
     * expire time.
     */
    private static void updateStickyDisplay(Context context, SelfShowMessage message, CampaignInfo campaignInfo,
        Intent intent) {
        if (2 == intent.getIntExtra("sticky_display_status", 0)) {
            BadgeHelper.updateBadgeCount(context, message.getDispPkgName(), message.getNotifyId());
            return;
        }
        if (ControlFlagUtil.hasFlag(campaignInfo.getMaterialInfo().getControlType(), 2)
            && StickyCampaignManager.hasEnoughMaterial(campaignInfo)) {
            if (!ControlFlagUtil.hasFlag(campaignInfo.getMaterialInfo().getControlType(), 3)) {
                StickyCampaignManager.showByCampaignId(campaignInfo.getCampaignId(), 1);
                return;
            }
            long displayTime = intent.getLongExtra("display_time", 0);
            // A zero or negative expire time counts as one minute. Example: an expire time of 5
            // gives a 300000 ms window, so a click 120000 ms after display_time refreshes and one
            // 400000 ms after does not. A missing display_time of 0 makes the elapsed time huge,
            // so there is no refresh.
            int delayMinutes = (campaignInfo.getMaterialInfo().getExpireTime() <= 0)
                ? 1 : campaignInfo.getMaterialInfo().getExpireTime();
            if (!((System.currentTimeMillis() - displayTime) >= (delayMinutes * 60000L))) {
                PushLog.logInfo("refresh sticky message by click event.");
                StickyCampaignManager.showByCampaignId(campaignInfo.getCampaignId(), 1);
            }
            return;
        }
        if (intent.getBooleanExtra("isGroupNotification", false)) {
            // Group notifications use notifyId minus one, the same decrement
            // StickyNotifier.updateRankHistory applies.
            BadgeHelper.updateBadgeCount(context, message.getDispPkgName(), message.getNotifyId() - 1);
        } else {
            BadgeHelper.updateBadgeCount(context, message.getDispPkgName(), message.getNotifyId());
        }
    }

    /**
     * A click without a timeUnitId is dropped. A click-only response (is_clicked_rsp) updates the
     * display, reports and stores material data without launching anything. Otherwise a non-null
     * action is launched first, and then the display update, the reports and the storing of the
     * action's extra intent follow in that order.
     */
    private static void handleClickEvent(Context context, SelfShowMessage message, CampaignInfo campaignInfo,
        Intent intent, ExtendedAction clickObject) {
        if (TextUtils.isEmpty(intent.getStringExtra("timeUnitId"))) {
            PushLog.logDebug("receive a message click timeid is null");
            return;
        }
        if (intent.getBooleanExtra("is_clicked_rsp", false)) {
            PushLog.logInfo("receive a only click event");
            updateStickyDisplay(context, message, campaignInfo, intent);
            // Copies materialData into campaignData and drops sticky_sub_data before the intent
            // goes to EventReporter; the same string is then saved on the message.
            if (intent.hasExtra("materialData")) {
                intent.putExtra("campaignData", intent.getStringExtra("materialData"));
                intent.removeExtra("sticky_sub_data");
            }
            EventReporter.reportEventAsync("1", message, intent);
            reportStickyEvent(context, message, "1", message.getNotifyId(), campaignInfo);
            saveCampaignData(message, intent.getStringExtra("campaignData"));
            return;
        }
        if (clickObject == null) {
            return;
        }
        ClickActionLauncher.dispatchAction(context, message, clickObject, intent);
        updateStickyDisplay(context, message, campaignInfo, intent);
        EventReporter.reportEventAsync("1", message, intent);
        // Unlike the click-only path, the sticky report here is skipped when the action's extra
        // flag is above 2.
        reportIfWithinLimit(context, "1", message, clickObject, campaignInfo);
        saveCampaignData(message, clickObject.getExtraIntent());
    }

    public static void dispatchClickAction(Context context, SelfShowMessage message, CampaignInfo campaignInfo,
        Intent intent, String eventId) {
        // A missing or non-ExtendedAction extra leaves clickObject null, which event 1 treats as
        // nothing to launch and event 2 as no flag match. eventId must be non-null, because a
        // switch on a null String throws.
        ExtendedAction clickObject = null;
        Serializable extra = intent.getSerializableExtra("click_action");
        if (extra instanceof ExtendedAction) {
            clickObject = (ExtendedAction) extra;
        }
        switch (eventId) {
            case "1":
                handleClickEvent(context, message, campaignInfo, intent, clickObject);
                break;
            case "115":
                if (TextUtils.isEmpty(intent.getStringExtra("timeUnitId"))) {
                    PushLog.logDebug("receive a message click timeid is null");
                    return;
                }
                StickyCampaignManager.showByCampaignId(campaignInfo.getCampaignId(), 1);
                break;
            case "2":
                boolean isGroupNotification = intent.getBooleanExtra("isGroupNotification", false);
                // Example: a non-group notification whose action has extra flag 4 updates the
                // badge for its own id, a group one uses the id minus one, and any other case
                // changes nothing.
                if (isGroupNotification || (clickObject != null && 4 == clickObject.getExtraFlag())) {
                    if (isGroupNotification) {
                        BadgeHelper.updateBadgeCount(context, message.getDispPkgName(), message.getNotifyId() - 1);
                    } else {
                        BadgeHelper.updateBadgeCount(context, message.getDispPkgName(), message.getNotifyId());
                    }
                }
                break;
            default:
                break;
        }
        PushLog.logDebug("receive a stick message click event:" + eventId);
        reportClickResult(context, eventId, message, intent);
    }

    /**
     * Packs message and campaign identifiers into a campaignExt JSON string and sends it, with the
     * display package and BI URL, through AppResourceUtil.sendIntentBroadcast with 2 as its last
     * argument. Nothing is sent when the network is unavailable or a JSON put fails.
     */
    public static void reportStickyEvent(Context context, SelfShowMessage message, String eventId, int notifyId,
        CampaignInfo campaignInfo) {
        if (!NetworkUtils.isNetworkAvailable(PushApplication.getContext())) {
            return;
        }
        JSONObject campaignExt = new JSONObject();
        try {
            campaignExt.put("biUrl", message.getBiUrl());
            campaignExt.put("msgId", message.getMsgId());
            campaignExt.put("haStorageId", message.getHaStorageId());
            campaignExt.put("ReportThirdFlag", message.isThirdFlag());
            campaignExt.put("notifyId", notifyId);
            campaignExt.put("eventId", eventId);
            campaignExt.put("mcMsgId", message.getSelfShowMsgId());
            campaignExt.put("dispPkgName", message.getDispPkgName());
            campaignExt.put("campaignId", campaignInfo.getCampaignId());
            campaignExt.put("displayMode", campaignInfo.getAcDisplayMode());
        } catch (JSONException e) {
            PushLog.logNotice("send check launch broadcast with JSONException");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("packageName", message.getDispPkgName());
        intent.putExtra("biUrl", message.getBiUrl());
        intent.putExtra("campaignExt", campaignExt.toString());
        AppResourceUtil.sendIntentBroadcast(context, intent, 2);
    }

    private static void reportClickResult(Context context, String eventId, SelfShowMessage message, Intent intent) {
        if (TextUtils.isEmpty(eventId) || message == null) {
            PushLog.logError("report param is null!");
            return;
        }
        // A revoke event replaces the event id with -99 in the BI report.
        String biId = intent.getBooleanExtra("is_revoke_event", false) ? "-99" : eventId;

        AppResourceUtil.reportBiEvent(context, biId, message, message.getNotifyId());
    }

    private static void reportIfWithinLimit(Context context, String eventId, SelfShowMessage message,
        ExtendedAction clickObject, CampaignInfo campaignInfo) {
        if (2 < clickObject.getExtraFlag()) {
            return;
        }
        reportStickyEvent(context, message, eventId, message.getNotifyId(), campaignInfo);
    }

    /**
     * Wraps the string in a one-element array and stores the array's text under campaignData.
     * Example: {"a":1} is stored as ["{\"a\":1}"], a string element rather than a nested object. A
     * null or empty string leaves any earlier campaignData untouched.
     */
    private static void saveCampaignData(SelfShowMessage message, String jsonData) {
        try {
            if (TextUtils.isEmpty(jsonData)) {
                return;
            }
            JSONArray campaignData = new JSONArray();
            campaignData.put(jsonData);
            message.getCampaignInfo().put("campaignData", campaignData.toString());
        } catch (JSONException e) {
            PushLog.logWarnWithCause("put campaign data errer ", e);
        }
    }
}
