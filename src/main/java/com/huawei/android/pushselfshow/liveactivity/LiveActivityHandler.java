/*
 * Routes live-activity intents. dispatch either parses and shows a new live notification or
 * handles a follow-up event, then reports the outcome through LiveReporter. For a follow-up event
 * the entity is built only from intent extras, and any error that a click handler records in it is
 * carried into the report. handleClickAction turns a stored click action into an intent for an
 * installed package, checks permission and launches it. reportEvent sends a separate report built
 * straight from intent extras.
 */
package com.huawei.android.pushselfshow.liveactivity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.huawei.android.pushagent.config.ConfigPrefs;
import com.huawei.android.pushagent.security.Crypto;
import com.huawei.android.pushagent.utils.report.LiveReporter;
import com.huawei.android.pushselfshow.notify.NotificationShower;
import com.huawei.android.pushselfshow.notify.NotificationHelper;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.util.BadgeHelper;
import com.huawei.android.pushselfshow.util.IntentResolver;

import java.util.LinkedHashMap;

import org.json.JSONObject;

public class LiveActivityHandler {
    /**
     * With no event id, the intent carries a new message: a successful parse shows the
     * notification and returns without reporting. Every other path, including a failed parse, ends
     * in reportLive with the event id and the entity.
     */
    public static void dispatch(Context context, Intent intent) {
        String eventId = intent.getStringExtra("selfshow_event_id");
        LiveActivityEntity liveEntity = new LiveActivityEntity(intent);
        if (TextUtils.isEmpty(eventId)) {
            if (liveEntity.parseMessage(context, intent.getStringExtra("selfshow_info"))) {
                NotificationShower.showLiveNotification(context, liveEntity);
                return;
            }
            // reported as a parse failure
            eventId = "6";
        } else if ("1".equals(eventId)) {
            // A click is acted on only when the intent is not itself a click response. Both cases
            // are still reported.
            if (!intent.getBooleanExtra("is_clicked_rsp", false)) {
                dispatchLiveAction(context, intent, liveEntity);
            }
        } else if ("2".equals(eventId) && liveEntity.getSource() == 2) {
            BadgeHelper.updateBadge(context, liveEntity.getPkgName(), liveEntity.getNotifyId());
        }
        LiveReporter.getInstance().reportLive(context, eventId, liveEntity);
    }

    /**
     * Action types 0 and 1 go through the stored click action, and type 5 goes through the action
     * data extra. Any other type does nothing, so the report carries no error.
     */
    private static void dispatchLiveAction(Context context, Intent intent, LiveActivityEntity liveEntity) {
        switch (liveEntity.getActionType()) {
            case 0:
            case 1:
                handleClickAction(context, intent, liveEntity);
                return;
            case 5:
                IntentResolver.dispatchAction(context, intent, AppResourceUtil.parseActionData(intent.getStringExtra("selfshow_action_data")));
                return;
            default:
                return;
        }
    }

    /**
     * The map keeps insertion order, so the report fields go out in the order they are put. Absent
     * integer extras fall back to the defaults shown, and absent strings are put as null.
     */
    public static void reportEvent(Context context, Intent intent) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("pkgName", intent.getStringExtra("pkgName"));
        params.put("mcMsgId", intent.getStringExtra("mcMsgId"));
        params.put("notifyId", String.valueOf(intent.getIntExtra("notifyId", 0)));
        params.put("clientMsgId", intent.getStringExtra("clientMsgId"));
        params.put("reportType", String.valueOf(intent.getIntExtra("reportType", 0)));
        params.put("operation", String.valueOf(intent.getIntExtra("operation", -1)));
        params.put("externalType", String.valueOf(intent.getIntExtra("externalType", -1)));
        params.put("capsuleType", String.valueOf(intent.getIntExtra("capsuleType", 0)));
        params.put("extendType", String.valueOf(intent.getIntExtra("extendType", -1)));
        params.put("type", String.valueOf(intent.getIntExtra("type", -1)));
        params.put("version", String.valueOf(intent.getIntExtra("version", -1)));
        params.put("liveEvent", intent.getStringExtra("liveEvent"));
        params.put("resultCode", String.valueOf(intent.getIntExtra("resultCode", 0)));
        params.put("errorMsg", intent.getStringExtra("errorMsg"));
        // The device id is stored encrypted in the preferences and is decrypted only for this
        // report.
        params.put("DeviceId", Crypto.decrypt(ConfigPrefs.getInstance().getString("device_id")));
        LiveReporter.getInstance().sendLiveReport(context, "98", params);
    }

    /**
     * Failures do not throw. They are written into the entity's errorMessage, which dispatch then
     * sends with the report.
     */
    private static void handleClickAction(Context context, Intent intent, LiveActivityEntity liveEntity) {
        String clickActionStr = intent.getStringExtra("click_action");
        if (TextUtils.isEmpty(clickActionStr)) {
            liveEntity.setErrorMessage("extend click action is null");
            return;
        }
        try {
            String uri;
            JSONObject nAction = new JSONObject(clickActionStr);
            String packageName = nAction.optString("packageName");
            // The click is dropped with "<package> not installed" unless the target package is
            // installed.
            if (AppResourceUtil.isAppInstalled(context, packageName)) {
                Intent clickIntent;
                // Type 1 builds the intent from "uri" when one is present, and otherwise from
                // "action". Any other type, in practice 0, opens the package's launch intent, so
                // uri stays null.
                if (liveEntity.getActionType() == 1) {
                    uri = nAction.optString("uri");
                    if (TextUtils.isEmpty(uri)) {
                        clickIntent = IntentResolver.buildIntent(context, nAction.optString("action"), false, packageName);
                    } else {
                        clickIntent = IntentResolver.buildIntent(context, uri, true, packageName);
                    }
                } else {
                    uri = null;
                    clickIntent = IntentResolver.getLaunchIntent(context, packageName);
                }
                // A null intent and a failed permission check give the same message, "no
                // permission".
                if (clickIntent == null || !IntentResolver.hasPermission(context, clickIntent)) {
                    liveEntity.setErrorMessage("no permission");
                    return;
                }
                // Removes any selector, so that the intent resolves by its own fields alone.
                clickIntent.setSelector(null);
                // Without a uri, setFlags replaces every existing flag with the three shown. With
                // a uri, addFlags keeps the existing flags and only adds NEW_TASK.
                if (TextUtils.isEmpty(uri)) {
                    clickIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                } else {
                    clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                // The "data" string of the click action is added to the launched intent as extras.
                NotificationHelper.putJsonExtras(clickIntent, nAction.optString("data"));
                IntentResolver.launchClickIntent(context, intent, clickIntent);
                return;
            }
            liveEntity.setErrorMessage(packageName + " not installed");
        } catch (Exception e) {
            // The exception message becomes the error, and it may be null.
            liveEntity.setErrorMessage(e.getMessage());
        }
    }
}
