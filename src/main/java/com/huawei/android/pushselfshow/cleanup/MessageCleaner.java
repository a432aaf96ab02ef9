/*
 * Removes a self-show push message from the device. cleanupMessage cancels the message's
 * notification, and when the message can be opened directly it also deletes the stored business
 * record through deleteBusinessMessage. revokeStickyMessage withdraws a sticky notification. It
 * updates the badge first, then looks up the campaign for the notify id. If there is one, it
 * cancels that campaign's delayed-notify alarms, deletes its materials and tasks from the store,
 * and asks the sticky display manager to dispatch the remaining campaign tasks. All methods are
 * static and keep no state of their own.
 */
package com.huawei.android.pushselfshow.cleanup;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.pushagent.platform.PendingIntentResolver;
import com.huawei.android.pushagent.utils.common.AlarmHelper;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.campaign.CampaignStore;
import com.huawei.android.pushselfshow.cancel.NotificationCanceller;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.fastmessage.helper.FastNotificationDao;
import com.huawei.android.pushselfshow.notify.NotificationHelper;
import com.huawei.android.pushselfshow.notify.sticky.StickyDisplayManager;

public abstract class MessageCleaner {

    /**
     * 取消通知，可直接打开的消息同时删除业务数据
     */
    public static void cleanupMessage(Context context, SelfShowMessage messageRef) {
        NotificationCanceller.cancelNotification(context, messageRef, true);

        // Only directly openable messages have their business record deleted; other messages only
        // lose their notification.
        if (messageRef.canOpenDirectly()) {
            deleteBusinessMessage(messageRef.getSelfShowMsgId());
        }
    }

    /**
     * 撤回常驻消息
     *
     * @param context
     * @param packageName 包名
     * @param notifyId 通知栏id
     */
    public static void revokeStickyMessage(Context context, String packageName, int notifyId) {
        PushLog.logInfo("now will revoke sticky msg, notify id " + notifyId);
        // An empty package name or a notify id of -1 makes the whole call a no-op, and that
        // includes the badge update.
        if (!TextUtils.isEmpty(packageName) && notifyId != -1) {
            NotificationHelper.updateBadge(context, packageName, notifyId);
            String campaignId = CampaignStore.getCampaignIdByNotifyId(notifyId);
            // The badge has already been updated at this point, so a notify id with no campaign
            // still gets its badge changed but nothing else.
            if (TextUtils.isEmpty(campaignId)) {
                PushLog.logDebug("can not search campaign id from db.");
                return;
            }
            // The delayed-notify pending intent under code 3 is cancelled without checking which
            // campaign it belongs to; the one under code 4 is checked below before it is
            // cancelled.
            AlarmHelper.cancelPendingIntent(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 3);
            CampaignStore.deleteMaterialsByCampaign(campaignId);
            CampaignStore.deleteTasksByCampaign(campaignId);
            PendingIntent existLoadPendingIntent = AlarmHelper.getPendingIntent(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 4);
            // If a code-4 alarm exists, it is cancelled only when its resolved intent carries this
            // campaign id. For another campaign, or for an intent that cannot be resolved, the
            // method returns before dispatching and leaves that alarm armed. With no code-4 alarm
            // at all, dispatch runs.
            if (existLoadPendingIntent != null) {
                Intent delayIntent = PendingIntentResolver.getInstance().resolve(existLoadPendingIntent);
                if (delayIntent != null &&
                        campaignId.equals(delayIntent.getStringExtra("campaignId"))) {
                    AlarmHelper.cancelPendingIntent(context, "com.huawei.intent.action.PUSH_DELAY_NOTIFY", 4);
                } else {
                    PushLog.logError("campaign id not equals, return.");
                    return;
                }
            }

            StickyDisplayManager.dispatchCampaignTasks(context);
        }
    }

    /**
     * 删除数据库中携带的业务数据
     *
     * @param msgId 消息id
     */
    public static void deleteBusinessMessage(String msgId) {
        PushLog.logInfo("will delete business msg " + msgId);
        // A null or empty id is logged and ignored, so no delete is issued.
        if (TextUtils.isEmpty(msgId)) {
            return;
        }
        FastNotificationDao.deleteByMsgId(msgId);
    }

}
