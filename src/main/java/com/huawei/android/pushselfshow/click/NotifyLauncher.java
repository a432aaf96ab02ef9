/*
 * Routes a notification click to a handler by launch type. "url" opens a web address, or for a
 * non-web string treats it as an intent URI for the display package. "app" and "cosa" go to
 * AppLauncher, and "notificationButton" goes to CustomActionProcessor. The three-argument
 * constructor leaves the click intent and event id null, so a button click built that way reaches
 * CustomActionProcessor with no intent and does nothing.
 */
package com.huawei.android.pushselfshow.click;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;

import com.huawei.android.pushagent.utils.common.PushLog;
import com.huawei.android.pushselfshow.entity.SelfShowMessage;
import com.huawei.android.pushselfshow.util.IntentResolver;

public class NotifyLauncher {

    private Context context;

    private SelfShowMessage message;

    private int notifyId;

    private Intent intent;

    private String eventId;

    public NotifyLauncher(Context context, SelfShowMessage message, int notifyId) {
        this.context = context;
        this.message = message;
        this.notifyId = notifyId;
    }

    public NotifyLauncher(Context context, SelfShowMessage message, int notifyId, Intent intent, String eventId) {
        this.context = context;
        this.message = message;
        this.notifyId = notifyId;
        this.intent = intent;
        this.eventId = eventId;
    }

    private void launchUrl(SelfShowMessage msg, Intent intent) {
        String url = msg.getUrl();
        if (TextUtils.isEmpty(url)) {
            PushLog.logDebug("url is null.");
        } else if (Patterns.WEB_URL.matcher(url).matches()) {
            IntentResolver.openUrl(this.context, msg.getUrl(), msg, this.notifyId, intent);
        } else {
            // A non-web URL is reused as the intent URI, and the display package becomes the
            // target package, so that launchExistApp opens that page. This changes the message
            // object the caller holds.
            msg.setIntentUri(msg.getUrl());
            msg.setAppPackageName(msg.getDispPkgName());
            new AppLauncher(this.context, msg, this.intent).launchExistApp();
        }
    }

    public void launchNotify(String launchNotifyType) {
        PushLog.logInfo("launchNotifyType = " + launchNotifyType);
        // A null context or message ends the call before any handler runs.
        if (this.context == null || this.message == null) {
            PushLog.logInfo("launchNotify context or msg is null");
            return;
        }

        switch (launchNotifyType) {
            case "url":
                launchUrl(this.message, this.intent);
                break;
            case "app":
                new AppLauncher(this.context, this.message, this.intent).launchApp();
                break;

            case "cosa":
                new AppLauncher(this.context, this.message, this.intent).launchExistApp();
                break;
            case "notificationButton":
                new CustomActionProcessor(this.context, this.message, this.notifyId, this.intent, this.eventId)
                        .process();
                break;
            default:
                PushLog.logInfo("unknown launchNotifyType");
                break;
        }
    }
}
