/*
 * Carries out the action behind a custom notification button, chosen by the event id passed in.
 * process first updates the badge when the message auto-cancels. It then switches on the event id
 * to open the app home page, open a page named in the click intent, update the badge, open a web
 * URL or share text. Page and home-page launches go through startApp, which checks start
 * permission, clears the selector, adds push extras and action data, and launches through
 * IntentResolver with the click intent. A page that cannot be resolved, or a URL that is not a web
 * address, falls back to the home page.
 */
package com.huawei.android.pushselfshow.click;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.notify.NotificationHelper;
import com.huawei.android.pushselfshow.util.AppResourceUtil;
import com.huawei.android.pushselfshow.util.BadgeHelper;
import com.huawei.android.pushselfshow.util.IntentResolver;

/**
 * 处理用户自定义的各类点击操作
 */
public class CustomActionProcessor extends BaseClickProcessor {

    /**
     * Notify id of the clicked notification; it goes into the launch extras and is used for badge
     * updates.
     */
    private int notifyId;
    private Intent intent;
    /**
     * Event id string that picks the branch in process; for example "19" opens a page and "22"
     * shares text.
     */
    private String eventId;

    public CustomActionProcessor(Context context, SelfShowMessage message, int notifyId, Intent intent, String eventId) {
        super(context, message);
        this.notifyId = notifyId;
        this.intent = intent;
        this.eventId = eventId;
    }

    private void startApp(Context context, Intent activityIntent, SelfShowMessage selfShowMessage, int notifyId,
            String selfshowActionData) {
        try {
            PushLog.logDebug("startApp: appPackageName = " + selfShowMessage.getAppPackageName());
            if (activityIntent == null) {
                return;
            }
            // The permission check runs on the intent as resolved, before its selector is cleared
            // and the extras are added.
            if (!IntentResolver.hasStartPermission(context, activityIntent)) {
                PushLog.logFault("startApp: has no permission to start app");
                return;
            }
            activityIntent.setSelector(null);
            // These extras tell the launched activity which push message and which notification
            // started it.
            activityIntent.putExtra("_push_msgid", selfShowMessage.getMsgId());
            activityIntent.putExtra("_push_notifyid", notifyId);
            activityIntent.putExtra("_hw_from", selfShowMessage.getSource());
            activityIntent.putExtra("analyticInfo", selfShowMessage.getAnalyticInfo());

            // The JSON action data from the click intent and the message's analysis fields are
            // added after the fixed extras.
            NotificationHelper.putJsonExtras(activityIntent, selfshowActionData);
            NotificationHelper.putAnalysisExtras(activityIntent, selfShowMessage);

            IntentResolver.launchIntent(context, this.intent, activityIntent);
        } catch (ActivityNotFoundException e) {
            PushLog.logFault("startApp ActivityNotFoundException");
        } catch (Exception e) {
            PushLog.logWarnWithCause("startApp Exception ", e);
        }
    }

    private boolean updateBadgeOnAutoCancel(Context context) {
        boolean status = false;
        // Returns true only when autoCancel is 1, which lets event "21" skip a second badge
        // update.
        if (this.message.getAutoCancel() == 1) {
            BadgeHelper.updateBadge(context, this.message.getDispPkgName(), this.notifyId);
            status = true;
        }
        return status;
    }

    private void startAppHomePage() {
        Intent homeIntent = IntentResolver.resolveLaunchIntent(context, this.message.getAppPackageName());
        // The home page starts only when the launch intent resolves and hasHomePage accepts it;
        // otherwise nothing is launched.
        if (homeIntent != null && IntentResolver.hasHomePage(context, this.message.getAppPackageName(), homeIntent)) {
            // setFlags replaces any flags the resolver set with these three.
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startApp(this.context, homeIntent, this.message, this.notifyId,
                    this.intent.getStringExtra("selfshow_action_data"));
        } else {
            PushLog.logFault("startAppHomePage: app home page isn't exist");
        }
    }

    private void startAppPage() {
        // A missing type extra reads as -1, so only an explicit 0 counts as an activity intent.
        // That flag changes both how the intent string is resolved and which launch flags are
        // applied.
        boolean isActivity = this.intent.getIntExtra("selfshow_intent_type", -1) == 0;
        Intent intentPage = IntentResolver.resolveActivityIntent(this.context,
                this.intent.getStringExtra("selfshow_intent"), isActivity, this.message.getAppPackageName());
        // An unresolvable page falls back to the home page rather than doing nothing.
        if (intentPage == null) {
            PushLog.logFault("app page isn't exist, start app home page");
            startAppHomePage();
            return;
        }
        if (isActivity) {
            // Activity intents keep the flags the resolver set and gain NEW_TASK. Other intents
            // have their flags replaced, the same way as for the home page.
            intentPage.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intentPage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP
                    | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }

        startApp(this.context, intentPage, this.message, this.notifyId,
                this.intent.getStringExtra("selfshow_action_data"));
    }

    public void process() {
        String url;
        // Without the click intent there is no action data or target, so nothing runs, not even
        // the badge update.
        if (this.intent == null) {
            PushLog.logInfo("CustomActionClickProcessor: intent is null");
            return;
        } else {
            // This runs before the switch, so an auto-cancel message updates its badge for every
            // event id, including unknown ones.
            boolean isBadgeUpdated = updateBadgeOnAutoCancel(this.context);

            switch (this.eventId) {
                case "18":
                    // Home-page and page launches need the app to be installed; otherwise the
                    // click has only its badge effect.
                    if (AppResourceUtil.isAppInstalled(this.context, this.message.getAppPackageName())) {
                        startAppHomePage();
                    }
                    break;
                case "19":
                    if (AppResourceUtil.isAppInstalled(this.context, this.message.getAppPackageName())) {
                        startAppPage();
                    }
                    break;
                case "21":
                    if (!isBadgeUpdated) {
                        BadgeHelper.updateBadge(this.context, this.message.getDispPkgName(), this.notifyId);
                    }
                    break;
                case "20":
                    url = intent.getStringExtra("selfshow_intent");
                    // A null, empty or non-web string, such as a custom-scheme URI, opens the app
                    // home page instead of a browser page.
                    if (TextUtils.isEmpty(url) || !Patterns.WEB_URL.matcher(url).matches()) {
                        // 不是网页地址时打开应用首页
                        startAppHomePage();
                        break;
                    }
                    IntentResolver
                            .openUrl(this.context, this.intent.getStringExtra("selfshow_intent"), this.message,
                                    this.notifyId, null);
                    break;
                case "22":
                    NotificationHelper
                            .shareText(this.context, this.intent.getStringExtra("selfshow_action_data"));
                    break;
                default:
                    // Unknown event ids only log; any badge update from auto-cancel has already
                    // happened.
                    PushLog.logInfo("CustomActionClickProcessor: unknown event id " + this.eventId);
                    return;
            }
        }
    }

}
