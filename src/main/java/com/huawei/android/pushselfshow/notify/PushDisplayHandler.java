/*
 * Decides whether a push message may be displayed and, if it passes, hands it to
 * NotificationShower.showNotification. The checks run in a fixed order, and each failure is
 * reported through AppResourceUtil.report with its own code: a campaign refusal "119", empty
 * content and title "6", a "cosa" command whose app is not installed "4", and a "cosa" activity
 * that cannot be started "17". Any exception is logged at verbose level and swallowed, so the
 * caller never sees a failure.
 */
package com.huawei.android.pushselfshow.notify;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.report.CampaignHandler;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.util.IntentResolver;

public abstract class PushDisplayHandler {
    /**
     * The first failing check wins and only its code is reported. For example, a message with no
     * content or title whose app is also missing reports only "6".
     */
    public static void displayNotification(Context context, SelfShowMessage msg) {
        PushLog.debug("handle to display push notification.");
        try {
            if (!CampaignHandler.canDisplay(context, msg)) {
                AppResourceUtil.report(context, "119", msg, -1);
            } else if (TextUtils.isEmpty(msg.getContent()) && TextUtils.isEmpty(msg.getNotifyTitle())) {
                AppResourceUtil.report(context, "6", msg, -1);
            } else if ("cosa".equals(msg.getCmd()) && !AppResourceUtil.isAppInstalled(context, msg.getAppPackageName())) {
                PushLog.error("display push message failed because of application not exists or parameter error.");
                AppResourceUtil.report(context, "4", msg, -1);
            } else if (isPermissionDenied(context, msg)) {
                PushLog.error("display push message failed because of no permission.");
                AppResourceUtil.report(context, "17", msg, -1);
            } else {
                NotificationShower.showNotification(context, msg);
            }
        } catch (Exception e) {
            PushLog.verbose("display push message Exception.", e);
        }

    }

    /**
     * A null message counts as denied. Only "cosa" commands that CampaignHandler does not exempt
     * are checked. The intent is built from the intent URI when one is present, and from the
     * action otherwise. Access is denied when no intent can be built or no activity can start it,
     * and every other command passes.
     */
    private static boolean isPermissionDenied(Context context, SelfShowMessage msg) {
        if (msg == null) {
            PushLog.verbose("message is null");
            return true;
        } else if ("cosa".equals(msg.getCmd()) && !CampaignHandler.skipsPermissionCheck(msg)) {
            Intent intent;
            if (!TextUtils.isEmpty(msg.getIntentUri())) {
                intent = IntentResolver.buildIntent(context, msg.getIntentUri(), true, msg.getAppPackageName());
            } else {
                intent = IntentResolver.buildIntent(context, msg.getAction(), false, msg.getAppPackageName());
            }

            if (intent != null && IntentResolver.canStartActivity(context, intent)) {
                return false;
            } else {
                PushLog.info("no permission to start activity, " + AppResourceUtil.intentToString(intent));
                return true;
            }
        } else {
            return false;
        }
    }
}
