/*
 * Turns a message's button list into notification actions. filterButtons examines the first three
 * entries and keeps those with a name, an action type from 0 to 4 and, for types 0 and 1, an
 * activity that resolves. addNotificationButtons then builds a PendingIntent per kept button
 * through createButtonIntent, which tags the intent with per-type event extras via
 * putButtonExtras. Types 0, 1, 2 and 4 open the click-handling activity in the caller's package,
 * while type 3 is sent as a broadcast. Buttons are numbered from 1, and that number is added to
 * seeds[3] to give each PendingIntent its own request code.
 */
package com.huawei.android.pushselfshow.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.push.base.util.BuildInfo;
import com.huawei.android.pushagent.PushApplication;
import com.huawei.android.pushagent.utils.ObjectUtils;
import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.ButtonInfo;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.util.IntentResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public final class NotificationActionBuilder {
    /**
     * Returns null when putButtonExtras rejects the button. seeds needs at least four entries. For
     * example seeds[3] = 100 gives request codes 101, 102 and 103 for three buttons, so their
     * PendingIntents stay separate; intents that differ only in extras count as equal.
     */
    public static PendingIntent createButtonIntent(ButtonInfo button, SelfShowMessage msg, int btnNo, int totalCount,
            int[] seeds) {
        Intent intent = new Intent();
        if (!putButtonExtras(intent, button)) {
            return null;
        }
        Context ctx = PushApplication.getContext();
        boolean isSupport = isSupportedActionType(button.getActionType());
        if (isSupport) {
            intent.setComponent(new ComponentName(ctx.getPackageName(),
                    "com.huawei.android.pushselfshow.ui.HandleClickEventActivity"));
            putStartType(intent, 0);
        } else {
            intent.setAction("com.huawei.intent.action.PUSH_DELAY_NOTIFY");
        }

        NotificationHelper.putNotifyExtras(ctx, intent, msg, 268435456);
        intent.putExtra("selfshow_btn_no", btnNo).putExtra("selfshow_btn_num", totalCount);
        if (isSupport) {
            return PendingIntent.getActivity(ctx, seeds[3] + btnNo, intent, AppResourceUtil.getPendingIntentFlags());
        }
        return PendingIntent.getBroadcast(ctx, seeds[3] + btnNo, intent, AppResourceUtil.getPendingIntentFlags());
    }

    public static List<ButtonInfo> filterButtons(Context ctx, List<ButtonInfo> buttons, String pkgName) {
        if (ObjectUtils.isEmpty(buttons)) {
            PushLog.logInfo("there is no button");
            return Collections.emptyList();
        }
        List<ButtonInfo> btns = new ArrayList<>();
        // The cap applies to entries examined, not entries kept: with five buttons where the
        // second is null, only indexes 0 to 2 are checked and at most two survive.
        int totalBtnSize = Math.min(buttons.size(), 3);

        for (int i = 0; i < totalBtnSize; ++i) {
            ButtonInfo b = buttons.get(i);
            if (b == null) {
                PushLog.logFault("button is null, no display");
            } else if (!TextUtils.isEmpty(b.getName()) && !TextUtils.isEmpty(b.getName().trim())) {
                // Types 2, 3 and 4 are kept without a resolve check; only types 0 and 1 must open
                // an activity.
                if (b.getActionType() <= 4 && b.getActionType() >= 0) {
                    if ((b.getActionType() != 0 && b.getActionType() != 1) || canStartActivity(ctx, b, pkgName)) {
                        btns.add(b);
                    } else {
                        PushLog.logFault("button can't start activity, no display");
                    }
                } else {
                    PushLog.logFault("button action type is illegal");
                }
            } else {
                PushLog.logFault("button name is empty, no display");
            }
        }

        return btns;
    }

    public static void addNotificationButtons(Context ctx, SelfShowMessage message, android.app.Notification.Builder builder,
            int[] seeds) {
        // No buttons are added when BuildInfo reports actions unsupported, or when a style is
        // supported, enabled on the message and named.
        if (!BuildInfo.isActionSupported()) {
            return;
        }

        if (BuildInfo.isStyleSupported() && message.isStyleEnabled() && !TextUtils.isEmpty(message.getStyleName())) {
            return;
        }

        List<ButtonInfo> buttons = filterButtons(ctx, message.getButtons(), message.getAppPackageName());
        if (ObjectUtils.isEmpty(buttons)) {
            PushLog.logInfo("there is no valid button");
            return;
        }

        // btnNo grows only when an action is added, so numbers stay contiguous even if an intent
        // comes back null. The total passed along is the filtered count.
        int btnNo = 1;
        for (ButtonInfo button : buttons) {
            PendingIntent intent = createButtonIntent(button, message, btnNo, buttons.size(), seeds);
            if (intent == null) {
                continue;
            }

            // use no icon here
            builder.addAction(new Notification.Action.Builder(null, button.getName(), intent).build());
            btnNo++;
        }
    }

    /**
     * Stores the start type as JSON under push_data, replacing any push_data extra already on the
     * intent; for example 0 gives {"start_type":0}.
     */
    public static void putStartType(Intent intent, int startType) {
        JSONObject data = new JSONObject();
        AppResourceUtil.putJsonValue(data, "start_type", Integer.valueOf(startType));
        intent.putExtra("push_data", data.toString());
    }

    /**
     * True for 0, 1, 2 and 4. Type 3, the only other value filterButtons keeps, is sent as a
     * broadcast.
     */
    private static boolean isSupportedActionType(int actionType) {
        if (actionType != 0 && actionType != 1
                && actionType != 2 && actionType != 4) {
            return false;
        }
        return true;
    }

    /**
     * Type 0 checks the package's launch intent, and type 1 checks the button's intent string,
     * parsed with the flag intentType == 0. Any other type yields false.
     */
    private static boolean canStartActivity(Context ctx, ButtonInfo b, String pkgName) {
        Intent intent = null;
        if (b.getActionType() == 0) {
            intent = IntentResolver.getLaunchIntent(ctx, pkgName);
        } else if (b.getActionType() == 1) {
            intent = IntentResolver.buildIntent(ctx, b.getIntent(), b.getIntentType() == 0, pkgName);
        } else {
            PushLog.logInfo("other action type, no handle");
        }
        return intent != null && IntentResolver.canResolve(ctx, intent);
    }

    /**
     * Maps action types 0 to 4 to event ids "18" to "22", and type 1 also records its intent type.
     * It then adds the button's intent and action data. A null argument or unknown type returns
     * false and adds none of these extras.
     */
    public static boolean putButtonExtras(Intent intent, ButtonInfo buttonInfo) {
        if (intent == null || buttonInfo == null) {
            return false;
        }
        switch (buttonInfo.getActionType()) {
            case 0:
                intent.putExtra("selfshow_event_id", "18");
                break;
            case 1:
                intent.putExtra("selfshow_event_id", "19").putExtra("selfshow_intent_type", buttonInfo.getIntentType());
                break;
            case 2:
                intent.putExtra("selfshow_event_id", "20");
                break;
            case 3:
                intent.putExtra("selfshow_event_id", "21");
                break;
            case 4:
                intent.putExtra("selfshow_event_id", "22");
                break;
            default:
                PushLog.logFault("unknown action type, no display");
                return false;
        }

        intent.putExtra("selfshow_intent", buttonInfo.getIntent()).putExtra("selfshow_action_data", buttonInfo.getActionData());
        return true;
    }

    /**
     * These three methods only delegate to createButtonIntent, addNotificationButtons and
     * putStartType.
     */
    public static PendingIntent buildButtonIntent(ButtonInfo button, SelfShowMessage msg, int btnNo, int totalCount, int[] seeds) { return createButtonIntent(button, msg, btnNo, totalCount, seeds); }

    public static void addButtons(Context ctx, SelfShowMessage message, Notification.Builder builder, int[] seeds) { addNotificationButtons(ctx, message, builder, seeds); }

    public static void addActionFlags(Intent intent, int startType) { putStartType(intent, startType); }
}
