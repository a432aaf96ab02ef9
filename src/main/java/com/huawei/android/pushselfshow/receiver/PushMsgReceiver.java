/*
 * Turns push broadcasts into notification actions. processPushMessage flattens a nested click
 * bundle, works out an event id, and queues work by "notifyType". Type 0 goes to processNormalMsg
 * on the task executor, and any other type goes to processNotifyType on the IO executor; both hold
 * ScopeGuard for the whole run. A parsed SelfShowMessage with no event id is a new message to
 * validate and display. With an event id, it is an event on an existing notification, handled in
 * processMsgByEvent and always followed by a result report.
 */
package com.huawei.android.pushselfshow.receiver;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.common.core.command.CommandValidator;
import com.huawei.android.common.core.task.TaskExecutor;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.cleanup.MessageCleaner;
import com.huawei.android.pushselfshow.click.NotifyLauncher;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.fastmessage.helper.FastNotificationSaver;
import com.huawei.android.pushselfshow.form.FormMsgHandler;
import com.huawei.android.pushselfshow.liveactivity.LiveActivityHandler;
import com.huawei.android.pushselfshow.notify.NotificationHelper;
import com.huawei.android.pushselfshow.notify.NotificationShower;
import com.huawei.android.pushselfshow.notify.NotificationSoundPlayer;
import com.huawei.android.pushselfshow.notify.PushDisplayHandler;
import com.huawei.android.pushselfshow.notify.sticky.StickyDisplayManager;
import com.huawei.android.pushselfshow.report.CampaignHandler;
import com.huawei.android.pushselfshow.report.EventReporter;
import com.huawei.android.pushselfshow.ui.HandleFormActivity;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.util.BadgeHelper;
import com.huawei.android.pushselfshow.util.ScopeGuard;
import com.huawei.secure.android.common.intent.SafeBroadcastReceiver;

import org.json.JSONArray;

public class PushMsgReceiver extends SafeBroadcastReceiver {
    /**
     * Public and static, so it also serves callers outside this receiver. A null intent returns at
     * once.
     */
    public static void processPushMessage(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        String errMsg = "NC receiver push message cause exception.";

        try {
            // A "notificationClickedEvt" bundle is copied into the top-level extras and then
            // removed, so the rest of the code reads a click event like any other push intent.
            if (intent.getExtras() != null && intent.getExtras().containsKey("notificationClickedEvt")) {
                PushLog.logDebug("receive notification clicked event.");
                intent.putExtras(intent.getExtras().getBundle("notificationClickedEvt"));
                intent.removeExtra("notificationClickedEvt");
            }

            int notifyType = intent.getIntExtra("notifyType", 0);
            int reason = intent.getIntExtra("removed_reason", 0);
            String eventId;
            // The revoke flag takes precedence over removed_reason. A revoke gives "-99", a
            // removed_reason of 1 gives "-98", and only otherwise is "selfshow_event_id" used,
            // which is null when that extra is absent.
            if (intent.getBooleanExtra("is_revoke_event", false)) {
                eventId = "-99";
            } else if (reason == 1) {
                eventId = "-98";
            } else {
                eventId = intent.getStringExtra("selfshow_event_id");
            }

            int notifyId = intent.getIntExtra("selfshow_notify_id", 0);
            PushLog.logWarn("NC receive a push message, action:" + intent.getAction() + ", eventId:" + eventId + ", notifyId:" + notifyId + ", notifyType:" + notifyType);
            if (notifyType == 0) {
                // A copy is taken so the lambda captures an effectively final value, because
                // eventId is assigned in several branches.
                String finalEventId = eventId;
                TaskExecutor.runTask(() -> {
                    dispatchNormalMsg(context, intent, finalEventId, notifyId);
                });
            } else {
                TaskExecutor.runIoTask(() -> {
                    dispatchNotifyType(context, intent, notifyType);
                });
            }
            return;
        } catch (RuntimeException e) {
            errMsg = "NC receiver push message cause RuntimeException.";
        } catch (Exception e) {
        }

        PushLog.logNotice(errMsg);
    }

    /**
     * Types 1 to 6 each go to one handler. Any other value does no work but still takes and
     * releases the guard.
     */
    private static void processNotifyType(Context context, Intent intent, int notifyType) {
        try {
            ScopeGuard.acquire();
            if (notifyType == 1) {
                CampaignHandler.handleSubType(context, intent);
            } else if (notifyType == 3) {
                FormMsgHandler.handleFormIntent(context, intent);
            } else if (notifyType == 4) {
                FormMsgHandler.updateVisibleForms(context, intent);
            } else if (notifyType == 2) {
                StickyDisplayManager.handleStickyIntent(context, intent);
            } else if (notifyType == 5) {
                LiveActivityHandler.dispatch(context, intent);
            } else if (notifyType == 6) {
                LiveActivityHandler.reportEvent(context, intent);
            }
        } catch (Exception e) {
            PushLog.logErrorWithCause("NC process msg exception.", e);
        } finally {
            // The release sits in finally, so the guard is freed even when a handler throws.
            ScopeGuard.release();
        }
    }

    private static void processNormalMsg(Context context, Intent intent, String eventId, int notifyId) {
        try {
            ScopeGuard.acquire();
            SelfShowMessage message = new SelfShowMessage(intent);
            // With no event id, the message is new and goes to processMsg. Otherwise it is an
            // event on an earlier notification.
            if (message.parseMessage()) {
                PushLog.logWarn("NC receive the msgId:[" + message.getMsgId() + "],cmd:[" + message.getCmd() + "],eventId:[" + eventId + "],mcMsgId:" + message.getSelfShowMsgId() + ",notifyId:" + message.getNotifyId());
                if (eventId == null) {
                    processMsg(context, message, notifyId);
                } else {
                    processMsgByEvent(context, intent, eventId, message, notifyId);
                }

                return;
            }

            PushLog.logNotice("parse message failed.");
            // A parse failure is reported with result "6" and notify id -1.
            AppResourceUtil.reportMsgResult(context, "6", message, -1);
        } catch (Exception e) {
            PushLog.logErrorWithCause("NC process normal msg exception.", e);
            // This return still runs the finally block, so the guard is released on this path too.
            return;
        } finally {
            ScopeGuard.release();
        }

    }

    /**
     * For every event, max-priority messages have their sound stopped, and grouped messages have
     * their group count cleared under the key "dispPkgName|group". A click response is only
     * reported. Any other event is mapped to an action below and then reported.
     */
    private static void processMsgByEvent(Context context, Intent intent, String eventId, SelfShowMessage message, int notifyId) {
        if (message.isPriorityMax()) {
            NotificationSoundPlayer.getInstance().stop();
        }

        if (!TextUtils.isEmpty(message.getGroup())) {
            String key = message.getDispPkgName() + "|" + message.getGroup();
            PushLog.logInfo("groupMap key is " + key);
            NotificationShower.clearGroupCount(key);
        }

        if (intent.getBooleanExtra("is_clicked_rsp", false)) {
            PushLog.logInfo("only report click event");
            EventReporter.reportEvent(eventId, message);
            AppResourceUtil.reportEventResult(context, eventId, intent, message, notifyId);
            NotificationHelper.sendNotifyInfoBroadcast(context, message, 2, notifyId);
        } else {
            byte eventType = -1;
            // The case labels are String.hashCode values of the literals; for example, "1" hashes
            // to 49 and "-1" to 1444. The equals check inside each case guards against other
            // strings that share a hash. Any id not listed, such as "-98", leaves eventType at -1.
            switch(eventId.hashCode()) {
                case 49:
                    if (eventId.equals("1")) {
                        eventType = 1;
                    }
                    break;
                case 50:
                    if (eventId.equals("2")) {
                        eventType = 8;
                    }
                    break;
                case 1444:
                    if (eventId.equals("-1")) {
                        eventType = 0;
                    }
                    break;
                case 1575:
                    if (eventId.equals("18")) {
                        eventType = 2;
                    }
                    break;
                case 1576:
                    if (eventId.equals("19")) {
                        eventType = 3;
                    }
                    break;
                case 1598:
                    if (eventId.equals("20")) {
                        eventType = 4;
                    }
                    break;
                case 1599:
                    if (eventId.equals("21")) {
                        eventType = 5;
                    }
                    break;
                case 1600:
                    if (eventId.equals("22")) {
                        eventType = 6;
                    }
                    break;
                case 45069:
                    if (eventId.equals("-99")) {
                        eventType = 7;
                    }
            }

            // Value 0 (from "-1") updates the badge, 1 (from "1") handles a click, 2 to 6 (from
            // "18" to "22") handle a button, and 7 (from "-99") cleans up the message. Other
            // values, including -1 and the 8 set for "2", run no action here but still reach
            // reportEventResult below.
            switch(eventType) {
                case 0:
                    BadgeHelper.updateBadge(context, message.getDispPkgName(), notifyId);
                    break;
                case 1:
                    showNotification(context, intent, eventId, message, notifyId);
                    break;
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                    handleNotificationButton(context, intent, eventId, message, notifyId);
                    break;
                case 7:
                    MessageCleaner.cleanupMessage(context, message);
            }

            AppResourceUtil.reportEventResult(context, eventId, intent, message, notifyId);
        }

    }

    /**
     * Only extras that parse as a JSON array are sent; anything else is logged and no broadcast
     * goes out. Null extras send nothing.
     */
    private static void sendClickBroadcast(Context context, SelfShowMessage message) {
        if (message.getExtras() != null) {
            try {
                JSONArray extras = new JSONArray(message.getExtras());
                Intent intent = new Intent("com.huawei.android.push.intent.CLICK");
                // FLAG_INCLUDE_STOPPED_PACKAGES, so the click still reaches the target app when it
                // is stopped.
                intent.putExtra("click", extras.toString()).setPackage(message.getDispPkgName()).setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                // The broadcast is limited to the display package and tags the message source
                // under "_hw_from".
                intent.putExtra("_hw_from", message.getSource());
                context.sendBroadcast(intent);
            } catch (Exception ex) {
                PushLog.logErrorWithCause("message.extras is not a json format", ex);
            }
        }
    }

    /**
     * An invalid command is reported with result "3" and notify id -1. A valid one is displayed
     * unless handleDuplicateCampaign returns true.
     */
    private static void processMsg(Context context, SelfShowMessage message, int notifyId) {
        if (!CommandValidator.isValidCmd(message.getCmd())) {
            AppResourceUtil.reportMsgResult(context, "3", message, -1);
        } else if (!CampaignHandler.handleDuplicateCampaign(context, message, notifyId)) {
            PushDisplayHandler.displayNotification(context, message);
        }
    }

    private static void dispatchNotifyType(Context context, Intent intent, int notifyType) {
        processNotifyType(context, intent, notifyType);
    }

    private static void dispatchNormalMsg(Context context, Intent intent, String eventId, int notifyId) {
        processNormalMsg(context, intent, eventId, notifyId);
    }

    /**
     * Campaign messages open HandleFormActivity with the original intent. Other messages are
     * launched by their command, announced by a click broadcast and a notify-info broadcast with
     * code 2, and removed from the saved fast notifications. Both paths report the event.
     */
    private static void showNotification(Context context, Intent intent, String eventId, SelfShowMessage message, int notifyId) {
        if (CampaignHandler.isCampaignMsg(message)) {
            intent.setClass(context, HandleFormActivity.class);
            // NEW_TASK is required when starting an activity from a non-activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } else {
            (new NotifyLauncher(context, message, notifyId, intent, eventId)).launchNotify(message.getCmd());
            sendClickBroadcast(context, message);
            NotificationHelper.sendNotifyInfoBroadcast(context, message, 2, notifyId);
            FastNotificationSaver.removeNotification(context, message, notifyId);
        }

        EventReporter.reportEvent(eventId, message);
    }

    /**
     * Buttons are launched with the fixed command "notificationButton" instead of the message's
     * own command. The ids "18" and "19" also send a check-launch broadcast.
     */
    private static void handleNotificationButton(Context context, Intent intent, String eventId, SelfShowMessage message, int notifyId) {
        (new NotifyLauncher(context, message, notifyId, intent, eventId)).launchNotify("notificationButton");
        FastNotificationSaver.removeNotification(context, message, notifyId);
        EventReporter.reportEvent(eventId, message);
        if (eventId.equals("18") || eventId.equals("19")) {
            CampaignHandler.sendCheckLaunchBroadcast(context, message, eventId, notifyId);
        }
    }

    @Override
    public void onReceiveMsg(Context context, Intent intent) {
        // Runs on the broadcast thread, but processPushMessage only reads extras and queues tasks
        // before it returns.
        processPushMessage(context, intent);
    }
}
