/*
 * Posts a sticky campaign as one or more system notifications and keeps the related history in
 * step. showStickyNotification builds the notifications, records the rank state, posts them under
 * consecutive ids, and then updateStickyHistory reports the campaign, schedules or refreshes its
 * end, and moves the shown sub materials from the material store into CampaignHistory. The
 * sticky_display_status extra steers each step: 2 is the status the end alarm carries, 0 also
 * cleans repeated stickies and clears a stale rank entry, and other values take the new-display
 * path without that extra work.
 */
package com.huawei.android.pushselfshow.icon;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.nllvm.nllvm.CLoaderbase;

import com.huawei.android.pushagent.utils.AppState;
import com.huawei.android.pushagent.utils.common.AlarmHelper;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushagent.utils.common.SharedPrefs;
import com.huawei.android.pushagent.database.dao.topcampaign.CampaignHistory;
import com.huawei.android.pushselfshow.campaign.CampaignStore;
import com.huawei.android.pushselfshow.entity.CampaignInfo;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.entity.StickySubMaterialInfo;
import com.huawei.android.pushselfshow.notify.sticky.StickyDisplayManager;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.util.BadgeHelper;
import com.huawei.android.pushselfshow.notify.NotificationHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class StickyNotifier {
    static {
        CLoaderbase.load();
    }

    // How long a shown material stays in CampaignHistory, so a pull does not bring it back: a plain
    // choice, the real period is not known
    private static final long HISTORY_RETENTION_MS = 24 * 60 * 60 * 1000L;

    /**
     * Arms an alarm for this package whose intent copies these extras with sticky_display_status
     * 2, event id 114, the campaign id and the control type. Nothing is set without a campaign,
     * material info, a timeUnitId or a nonzero endTime.
     */
    private static void scheduleEndAlarm(Context context, Intent intent, CampaignInfo campaignInfo) {
        if ((campaignInfo == null) || (campaignInfo.getMaterialInfo() == null)) {
            PushLog.logDebug("set end alarm campaignInfo or sticky is null");
            return;
        }
        String timeUnitId = intent.getStringExtra("timeUnitId");
        long timeEnd = intent.getLongExtra("endTime", 0);
        if (TextUtils.isEmpty(timeUnitId) || 0 == timeEnd) {
            PushLog.logDebug("set end alarm timeId is null or endTime is null");
            return;
        }
        long now = System.currentTimeMillis();
        // An endTime already past is moved one minute later. Example: with now at 1000000 and
        // endTime at 990000, the new end is 1050000, a 50000 ms delay for AlarmHelper.
        if (timeEnd <= now) {
            timeEnd = timeEnd + 60000;
        }

        Intent alarmIntent = new Intent();
        // putExtras copies every incoming extra first, so the explicit puts after it override
        // those keys.
        alarmIntent.putExtras(intent.getExtras()).setAction("com.huawei.intent.action.PUSH_DELAY_NOTIFY")
            .putExtra("sticky_display_status", 2).putExtra("campaignId", campaignInfo.getCampaignId())
            .putExtra("timeUnitId", timeUnitId).putExtra("selfshow_event_id", "114")
            .putExtra("stickyMsgCtrl", campaignInfo.getMaterialInfo().getControlType())
            .setPackage(context.getPackageName());
        AlarmHelper.setAlarm(context, alarmIntent, timeEnd - now, 4);
    }

    /**
     * After the reporting and scheduling, each sub material is written to CampaignHistory and then
     * deleted from the store by id; an empty sub material list returns before either step. The
     * history is saved before the deletion, so each material is recorded before it leaves the
     * store.
     */
    private static void updateStickyHistory(Context context, Intent intent, CampaignInfo campaignInfo,
        SelfShowMessage message) {
        int displayMode = intent.getIntExtra("sticky_display_status", 0);
        if (displayMode != 2) {
            scheduleEndAlarm(context, intent, campaignInfo);
            reportCampaignData(context, false, message, campaignInfo);
        } else {
            reportCampaignData(context, true, message, campaignInfo);
            StickyDisplayManager.refreshCampaign(context, campaignInfo.getCampaignId(),
                intent.getStringExtra("timeUnitId"));
        }

        if ((displayMode == 0)) {
            StickyDisplayManager.cleanRepeatSticky(context);
        }

        List<CampaignHistory> hisList = new ArrayList<>();
        List<String> deleteMaterials = new ArrayList<>();
        List<StickySubMaterialInfo> deleteList = campaignInfo.getMaterialInfo().getSubMaterials();
        if (deleteList.size() == 0) {
            return;
        }
        for (StickySubMaterialInfo subInfo : deleteList) {
            deleteMaterials.add(subInfo.getId());
            hisList.add(a(campaignInfo.getCampaignId(), subInfo));
        }
        CampaignStore.saveHistory(hisList);
        CampaignStore.deleteMaterials(campaignInfo.getCampaignId(), deleteMaterials);
    }

    /**
     * Keeps one sticky notify id per display package in the push_sticky_his preferences. Status 2
     * stores the id, minus one for group notifications. Status 0 compares the stored id with the
     * new one and, when they differ, updates the badge for the old id and removes the entry.
     * Example: stored 5 and new 7 give a badge update for 5; a stored 0 means no entry, so nothing
     * happens.
     */
    private static void updateRankHistory(Context context, SelfShowMessage message, Intent intent) {
        int displayMode = intent.getIntExtra("sticky_display_status", 0);
        int notifyId = message.getNotifyId();
        if (intent.getBooleanExtra("isGroupNotification", false)) {
            notifyId--;
        }
        SharedPrefs rankhisPrefs = new SharedPrefs(context, "push_sticky_his");
        if ((displayMode == 0)) {
            String packageName = message.getDispPkgName();
            int curNotifyId = rankhisPrefs.getInt(packageName, 0);
            if ((0 != curNotifyId) && (curNotifyId != notifyId)) {
                BadgeHelper.updateBadgeCount(context, packageName, curNotifyId);
                // delete stick msg notifyId
                rankhisPrefs.remove(packageName);
            }
        } else if ((displayMode == 2)) {
            rankhisPrefs.putInt(message.getDispPkgName(), notifyId);
        } else {
            PushLog.logInfo("No need deal rank stick msg.");
        }
    }

    /**
     * An end report sends the campaign's own data as event 114, and a start report sends the data
     * of every sub material as event 100. The array text overwrites campaignData on the message
     * before the message is passed to reportBiEvent.
     */
    private static void reportCampaignData(Context context, boolean isEnd, SelfShowMessage message,
        CampaignInfo campaignInfo) {
        JSONArray campaignData = new JSONArray();
        try {
            String eventId;
            int notifyId = message.getNotifyId();
            if (isEnd) {
                campaignData.put(campaignInfo.getData());
                eventId = "114";
            } else {
                for (StickySubMaterialInfo subMaterial : campaignInfo.getMaterialInfo().getSubMaterials()) {
                    campaignData.put(subMaterial.getData());
                }
                eventId = "100";
            }
            message.getCampaignInfo().put("campaignData", campaignData.toString());
            AppResourceUtil.reportBiEvent(context, eventId, message, notifyId);
        } catch (JSONException ex) {
            PushLog.logWarnWithCause("put campaign data error ", ex);
        }
    }

    /**
     * Returns false for null inputs, when nothing is built or there is no NotificationManager, and
     * after any exception, which is also reported as BI event 99. The rank history is updated
     * before posting, and the campaign history only after every notification is posted.
     */
    public static boolean showStickyNotification(Context context, SelfShowMessage message, CampaignInfo campaignInfo,
        Intent intent) {
        if ((message == null) || (campaignInfo == null) || (intent == null)) {
            return false;
        }
        List<Notification> notifications;
        try {
            notifications = NotificationBuilder.buildNotifications(context, message, campaignInfo, intent);
            NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

            if ((null == notificationManager) || (null == notifications) || notifications.isEmpty()) {
                PushLog.logTrace("notification or notificationManager is null, mc msg id: "
                    + message.getSelfShowMsgId());
                return false;
            }
            updateRankHistory(context, message, intent);
            int index = 0;
            for (Notification notification : notifications) {
                // Ids run upward from the message's notify id: three notifications starting at id
                // 10 use 10, 11 and 12.
                int notifyId = message.getNotifyId() + index;
                notificationManager.notify(notifyId, notification);
                index++;
                PushLog.logWarn("send sticky msg to systemUI success, notifyId=" + notifyId);
            }
            updateStickyHistory(context, intent, campaignInfo, message);

            if (NotificationHelper.recordBiUrl(context, message.getHaStorageId(), message.getBiUrl())) {
                AppState.start(context.getApplicationContext());
                AppState.stop(context.getApplicationContext());
            }
            return true;
        } catch (Exception ex) {
            PushLog.logErrorWithCause("display sticky msg error ", ex);
            AppResourceUtil.reportBiEvent(context, "99", message, message.getNotifyId());
        }
        return false;
    }

    public static boolean show(Context context, SelfShowMessage message, CampaignInfo campaignInfo, Intent intent) { return showStickyNotification(context, message, campaignInfo, intent); }

    // Builds the history entry for a displayed sub material.
    private static CampaignHistory a(String campaignId, StickySubMaterialInfo materialInfo) {
        // Each entry expires HISTORY_RETENTION_MS after the moment it is built, which is 86400000
        // ms later.
        CampaignHistory history = new CampaignHistory();
        history.setCampaignId(campaignId);
        history.setMaterialId(materialInfo.getId());
        history.setExpirationTime(System.currentTimeMillis() + HISTORY_RETENTION_MS);
        return history;
    }
}
