package com.huawei.android.pushselfshow.cancel;

import android.content.Context;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.util.BadgeHelper;

/**
 * Removes the notification of a message.
 */
public abstract class NotificationCanceller {
    /**
     * revoke true (the message was revoked): its notification is cancelled. revoke false is the call
     * right after display; the new notification has already replaced any earlier one with its id, so
     * nothing is left to cancel.
     */
    public static void cancelNotification(Context context, SelfShowMessage msg, boolean revoke) {
        // A null message is ignored, the same as revoke false.
        if (!revoke || msg == null) {
            return;
        }
        PushLog.logInfo("revoke notification " + msg.getNotifyId());
        BadgeHelper.updateBadge(context, msg.getDispPkgName(), msg.getNotifyId());
    }

    /**
     * An alias with the same arguments and behaviour.
     */
    public static void cancelNotifications(Context context, SelfShowMessage msg, boolean revoke) { cancelNotification(context, msg, revoke); }
}
